/*
 * Response carrying a list of provider role mappings beside the fields inherited from
 * BaseResponse.
 */
package com.velrilin.docvilla.doctor.response;

import com.velrilin.docvilla.common.response.BaseResponse;
import com.velrilin.docvilla.doctor.models.ProviderRoleMapping;

import java.util.ArrayList;

public class GetProviderRolesMappingResp extends BaseResponse {

    public ArrayList<ProviderRoleMapping> rolesList;
}
