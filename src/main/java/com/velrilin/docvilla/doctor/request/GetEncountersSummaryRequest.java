/*
 * Request for an encounters summary: an in-person flag, a paging state and a start and end time;
 * every field keeps its default until the caller sets it.
 */
package com.velrilin.docvilla.doctor.request;

import com.google.gson.annotations.SerializedName;

import app.api.DownloadConfig;

import com.velrilin.docvilla.common.request.BaseRequest;

public class GetEncountersSummaryRequest extends BaseRequest {
	public int isInPerson;

	public String pagingStateInfo;

	/**
	 * Gson writes startDate and endDate under the names specificStartDateEpochMs and
	 * specificEndDateEpochMs instead of their field names.
	 */
	@SerializedName("specificStartDateEpochMs")
	public long startDate;
	@SerializedName("specificEndDateEpochMs")
	public long endDate;

	public GetEncountersSummaryRequest(int appID, String appKey, DownloadConfig config) {
		super(appID, appKey, config);
	}
}
