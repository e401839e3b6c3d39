/*
 * Request for the list of conversation summaries. It carries only the BaseRequest fields plus
 * pagingStateInfo, which the constructor leaves null.
 */
package com.velrilin.docvilla.common.request;

import app.api.DownloadConfig;

public class GetChatMessageSummaryRequest extends BaseRequest {
    public String pagingStateInfo;

    public GetChatMessageSummaryRequest(int version, String country, DownloadConfig signInDownloadConfig) {
        super(version, country, signInDownloadConfig);

    }

}
