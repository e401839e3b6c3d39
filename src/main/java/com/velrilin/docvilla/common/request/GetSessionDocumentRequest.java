/*
 * Request for one file attached to a session, naming the session and the file id alongside the
 * BaseRequest auth and tracking fields.
 */
package com.velrilin.docvilla.common.request;

import app.api.DownloadConfig;

public class GetSessionDocumentRequest extends BaseRequest {
    public String sessionID;
    public String fileID;

    public GetSessionDocumentRequest(int version, String country, DownloadConfig signInDownloadConfig, String sessionID, String fileID) {
        super(version, country, signInDownloadConfig);

        this.sessionID = sessionID;
        this.fileID = fileID;
    }
}
