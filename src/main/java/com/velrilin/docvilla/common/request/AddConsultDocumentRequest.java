/*
 * Request body naming an encounter and a document category code on top of the BaseRequest auth and
 * tracking fields; both values are stored as given.
 */
package com.velrilin.docvilla.common.request;

import app.api.DownloadConfig;

public class AddConsultDocumentRequest extends BaseRequest {

    public String encounterID;
    public int category;

    public AddConsultDocumentRequest(int version, String country, DownloadConfig signInDownloadConfig,
                                     String encounterID, int category) {
        super(version, country, signInDownloadConfig);

        this.encounterID = encounterID;
        this.category = category;
    }
}
