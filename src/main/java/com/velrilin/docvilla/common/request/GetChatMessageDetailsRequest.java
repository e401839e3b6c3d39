/*
 * Request for the messages of one chat thread. The threadID argument is sent as recipientID, and
 * pagingStateInfo stays null unless the caller sets it after construction.
 */
package com.velrilin.docvilla.common.request;

import app.api.DownloadConfig;

public class GetChatMessageDetailsRequest extends BaseRequest {

    public String recipientID;
    public int isProvider;
    public String pagingStateInfo;

    public GetChatMessageDetailsRequest(int version, String country, DownloadConfig signInDownloadConfig,
                                        String threadID, int isProvider) {
        super(version, country, signInDownloadConfig);

        this.recipientID = threadID;
        this.isProvider = isProvider;
    }
}
