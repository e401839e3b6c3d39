/*
 * Request that pairs a record id with notes text, both passed to the constructor.
 */
package com.velrilin.docvilla.doctor.request;

import app.api.DownloadConfig;

import com.velrilin.docvilla.common.request.BaseRequest;

public class UpdateSessionNotesRequest extends BaseRequest {
	public String id;
	public String notes;

	public UpdateSessionNotesRequest(int appID, String appKey, DownloadConfig config,
									 String id, String notes) {
		super(appID, appKey, config);

		this.id = id;
		this.notes = notes;
	}
}
