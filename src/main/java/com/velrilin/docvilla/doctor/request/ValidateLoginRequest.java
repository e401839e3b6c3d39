/*
 * Login validation request that carries a password and a platform string, both given to the
 * constructor.
 */
package com.velrilin.docvilla.doctor.request;

import app.api.DownloadConfig;

import com.velrilin.docvilla.common.request.BaseRequest;

public class ValidateLoginRequest extends BaseRequest {
	public String password;
	public String platform;

	public ValidateLoginRequest(int appID, String appKey, DownloadConfig config,
								String password, String platform)
	{
		super(appID, appKey, config);

		this.password = password;
		this.platform = platform;

	}
}
