/*
 * Reply carrying a list of encounter document entries and a paging-state string, plus the
 * inherited status code and description.
 */
package com.velrilin.docvilla.common.response;

import com.google.gson.annotations.SerializedName;

import com.velrilin.docvilla.common.models.documents.EncounterDocumentInfo;

import java.util.ArrayList;

public class GetEncounterDocumentsListResponse extends BaseResponse {

    /**
     * Gson reads and writes this field under the JSON key documentList, not under the field's own
     * name.
     */
    @SerializedName("documentList")
    public ArrayList<EncounterDocumentInfo> documentsList;

    public String pagingStateInfo;
}
