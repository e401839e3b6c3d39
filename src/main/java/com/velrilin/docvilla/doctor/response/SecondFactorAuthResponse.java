/*
 * Reply to second-factor authentication: an auth token, two web socket URLs and the doctor's info.
 */
package com.velrilin.docvilla.doctor.response;

import com.velrilin.docvilla.common.models.doctor.DoctorInfo;
import com.velrilin.docvilla.common.response.BaseResponse;

public class SecondFactorAuthResponse extends BaseResponse {

	public String authToken;
	public String webSocketURL;
	public String webSocketPostServerURL;
	public DoctorInfo info;

}
