/*
 * Request for session history by clinical type, with a paging state and a session id, which are
 * all set after construction.
 */
package com.velrilin.docvilla.doctor.request;

import app.api.DownloadConfig;

import com.velrilin.docvilla.common.request.BaseRequest;

public class GetSessionHistoryHealthClinicRequest  extends BaseRequest{
    public int clinicalType;
    public String pagingStateInfo;
    public String sessionID;

    public GetSessionHistoryHealthClinicRequest(int appID, String appKey, DownloadConfig config) {
        super(appID, appKey, config);
    }

}
