/*
 * Request that carries one session id alongside the base app id, key and config, all given to the
 * constructor.
 */
package com.velrilin.docvilla.doctor.request;

import app.api.DownloadConfig;

import com.velrilin.docvilla.common.request.BaseRequest;

public class GetVideoAuthorizationRequest extends BaseRequest {
	public String sessionID;

	public GetVideoAuthorizationRequest(int appID, String appKey, DownloadConfig config,
										String sessionId) {

		super(appID, appKey, config);

		this.sessionID = sessionId;
	}
}
