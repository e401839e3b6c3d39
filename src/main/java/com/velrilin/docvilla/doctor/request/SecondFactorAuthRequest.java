/*
 * Second-factor login request that holds a login token and an OTP, both set after construction.
 */
package com.velrilin.docvilla.doctor.request;

import app.api.DownloadConfig;

import com.velrilin.docvilla.common.request.BaseRequest;

public class SecondFactorAuthRequest extends BaseRequest {
	public String loginToken;
	public String otp;

	public SecondFactorAuthRequest (int appID, String appKey, DownloadConfig config)
	{
		super(appID, appKey, config);
	}
}
