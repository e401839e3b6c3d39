/*
 * Reply carrying a list of chat messages and a paging-state string, on top of the inherited status
 * code and description.
 */
package com.velrilin.docvilla.common.response;

import com.velrilin.docvilla.common.models.messaging.ClientChatMessage;

import java.util.ArrayList;

public class GetChatMessageDetailsResponse extends BaseResponse {

    public ArrayList<ClientChatMessage> messageList;

    public String pagingStateInfo;

}
