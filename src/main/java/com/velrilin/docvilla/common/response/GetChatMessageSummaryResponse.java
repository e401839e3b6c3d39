/*
 * Reply carrying a list of chat message summaries and a paging-state string, on top of the
 * inherited status fields.
 */
package com.velrilin.docvilla.common.response;

import com.velrilin.docvilla.common.models.messaging.ChatMessageSummary;

import java.util.ArrayList;

public class GetChatMessageSummaryResponse extends BaseResponse {

    public ArrayList<ChatMessageSummary> summaryList;

    public String pagingStateInfo;

}
