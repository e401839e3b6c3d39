/*
 * Request body that carries a new password together with the app id, key and config passed to
 * BaseRequest.
 */
package com.velrilin.docvilla.doctor.request;

import app.api.DownloadConfig;

import com.velrilin.docvilla.common.request.BaseRequest;

public class ChangePasswordRequest extends BaseRequest {
	public String password;

	/**
	 * The password is stored as given and is not checked here.
	 */
	public ChangePasswordRequest(int appID, String appKey, DownloadConfig config, String password) {
		super(appID, appKey, config);
		this.password = password;
	}


}
