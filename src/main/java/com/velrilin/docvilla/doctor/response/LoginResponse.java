/*
 * Login reply with a login token and a maximum attachment size.
 */
package com.velrilin.docvilla.doctor.response;

import com.velrilin.docvilla.common.response.BaseResponse;

public class LoginResponse extends BaseResponse {

	public String loginToken;
	public long maxAttachmentSize;
}
