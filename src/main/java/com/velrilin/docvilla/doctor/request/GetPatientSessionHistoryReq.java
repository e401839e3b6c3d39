/*
 * Request for a patient's session history, naming the patient and session and carrying a paging
 * state; the caller fills these after construction.
 */
package com.velrilin.docvilla.doctor.request;

import app.api.DownloadConfig;

import com.velrilin.docvilla.common.request.BaseRequest;

public class GetPatientSessionHistoryReq extends BaseRequest {
	public String pagingStateInfo;
	public String patientID;
	public String sessionID;

	public GetPatientSessionHistoryReq(int appID, String appKey, DownloadConfig config) {
		super(appID, appKey, config);
	}
}
