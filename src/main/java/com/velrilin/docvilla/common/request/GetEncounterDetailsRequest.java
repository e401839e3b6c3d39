/*
 * Request for one encounter's details, identified by id on top of the BaseRequest fields; its
 * shape matches GetDataByIDRequest.
 */
package com.velrilin.docvilla.common.request;

import app.api.DownloadConfig;

public class GetEncounterDetailsRequest extends BaseRequest {

    public String id;

    public GetEncounterDetailsRequest(int version, String country,
                                      DownloadConfig signInDownloadConfig, String id) {
        super(version, country, signInDownloadConfig);

        this.id = id;
    }
}
