/*
 * Request that names a patient, a session and a doctor by name, all assigned after construction.
 */
package com.velrilin.docvilla.doctor.request;

import app.api.DownloadConfig;

import com.velrilin.docvilla.common.request.BaseRequest;

public class RequestForPatientSessionHistoryReq extends BaseRequest {
	public String patientID;
	public String sessionID;
	public String doctorName;

	public RequestForPatientSessionHistoryReq(int appID, String appKey, DownloadConfig config) {
		super(appID, appKey, config);
	}
}
