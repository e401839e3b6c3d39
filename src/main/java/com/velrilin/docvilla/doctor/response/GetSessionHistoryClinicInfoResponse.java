/*
 * Response wrapping one ClinicalInformation object, which ClinicInfoCategoriesActivity copies into
 * the session on success.
 */
package com.velrilin.docvilla.doctor.response;

import com.velrilin.docvilla.common.models.clinical.ClinicalInformation;
import com.velrilin.docvilla.common.response.BaseResponse;

public class GetSessionHistoryClinicInfoResponse extends BaseResponse {

	public ClinicalInformation info;

}
