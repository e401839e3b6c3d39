/*
 * Request that names a session and patient by id and a creation time, on top of the base app id,
 * key and config.
 */
package com.velrilin.docvilla.doctor.request;

import app.api.DownloadConfig;

import com.velrilin.docvilla.common.request.BaseRequest;

public class ChangeSessionStatusRequest extends BaseRequest {
	public String sessionID;
	public String patientID;
	/**
	 * Not set by the constructor, so it stays null until a caller assigns it.
	 */
	public String notes;
	public long createTime;

	public ChangeSessionStatusRequest(int appID, String appKey, DownloadConfig config,
									  String sessionID, String patientId, long createTime) {
		super(appID, appKey, config);

		this.sessionID = sessionID;
		this.patientID = patientId;
		this.createTime = createTime;
	}
}
