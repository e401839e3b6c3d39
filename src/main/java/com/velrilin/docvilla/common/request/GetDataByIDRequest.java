/*
 * Generic request that adds a single id, stored as given, to the BaseRequest fields.
 */
package com.velrilin.docvilla.common.request;

import app.api.DownloadConfig;

public class GetDataByIDRequest extends BaseRequest {

    public String id;

    public GetDataByIDRequest(int version, String country,
                              DownloadConfig signInDownloadConfig, String id) {
        super(version, country, signInDownloadConfig);

        this.id = id;
    }
}
