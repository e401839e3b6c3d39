/*
 * Request body for sending a chat message; it adds a recipient, the message text and an isProvider
 * flag to the common BaseRequest fields.
 */
package com.velrilin.docvilla.common.request;

import app.api.DownloadConfig;

public class AddChatMessageRequest extends BaseRequest {

    public String recipientID;
    public String message;

    public int isProvider;

    public AddChatMessageRequest(int version, String country, DownloadConfig signInDownloadConfig,
                                 String threadID, String message, int isProvider) {
        super(version, country, signInDownloadConfig);

        // The threadID argument is stored in recipientID, so the thread id is sent under that
        // field name.
        this.recipientID = threadID;
        this.message = message;
        this.isProvider = isProvider;
    }
}
