/*
 * Role change request; RoleSelectionFragment fills roleID and the placeID text from the chosen
 * role mapping.
 */
package com.velrilin.docvilla.doctor.request;

import app.api.DownloadConfig;

import com.velrilin.docvilla.common.request.BaseRequest;

public class ProviderRoleChangeRequest extends BaseRequest {
	public int roleID;
	public String placeID;

	public ProviderRoleChangeRequest(int appID, String appKey, DownloadConfig config) {
		super(appID, appKey, config);
	}
}
