/*
 * Request for the documents of one encounter; pagingStateInfo stays null until the caller sets it.
 */
package com.velrilin.docvilla.common.request;

import com.google.gson.annotations.SerializedName;
import app.api.DownloadConfig;

public class GetDocumentsListByEncounterRequest extends BaseRequest {

    /**
     * The encounter id travels under the JSON key sessionID, not encounterID.
     */
    @SerializedName("sessionID")
    public String encounterID;
    public String pagingStateInfo;

    public GetDocumentsListByEncounterRequest(int version, String country,
                                              DownloadConfig signInDownloadConfig, String encounterID) {
        super(version, country, signInDownloadConfig);

        this.encounterID = encounterID;
    }
}
