/*
 * Response wrapping one HealthInformation object in info, next to the inherited BaseResponse
 * status.
 */
package com.velrilin.docvilla.doctor.response;

import com.velrilin.docvilla.common.models.health.HealthInformation;
import com.velrilin.docvilla.common.response.BaseResponse;

public class GetSessionHistoryHealthInfoResponse extends BaseResponse {

	public HealthInformation info;

}
