/*
 * Reply to a provider role change, carrying a new auth token.
 */
package com.velrilin.docvilla.doctor.response;

import com.velrilin.docvilla.common.response.BaseResponse;

public class ProviderRoleChangeResponse extends BaseResponse {

    public String newAuthToken;
}
