/*
 * Heartbeat request that carries a device token and an integer notifications flag, which the
 * caller sets after construction.
 */
package com.velrilin.docvilla.doctor.request;

import app.api.DownloadConfig;

import com.velrilin.docvilla.common.request.BaseRequest;

public class PerformHeartBeatRequest extends BaseRequest {
	public String deviceToken;
	public int areNotificationsEnabled;

	public PerformHeartBeatRequest(int appID, String appKey, DownloadConfig config) {
		super(appID, appKey, config);
	}
}
