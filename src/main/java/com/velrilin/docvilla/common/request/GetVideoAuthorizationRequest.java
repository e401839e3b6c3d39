/*
 * Requests video authorization for one session, adding only the session id to the BaseRequest
 * fields.
 */
package com.velrilin.docvilla.common.request;

import app.api.DownloadConfig;

public class GetVideoAuthorizationRequest extends BaseRequest {

    public String sessionID;

    public GetVideoAuthorizationRequest(int version, String country, DownloadConfig signInDownloadConfig,
                                        String sessionID) {
        super(version, country, signInDownloadConfig);

        this.sessionID = sessionID;
    }
}
