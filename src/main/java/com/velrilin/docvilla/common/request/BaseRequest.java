/*
 * Common fields for each request shown here: API version, country, a per-request transactionID,
 * and the signed-in user's token, username and profile account id, all copied from a
 * DownloadConfig.
 */
package com.velrilin.docvilla.common.request;

import com.google.gson.annotations.SerializedName;
import app.api.CommonUtils;
import app.api.DownloadConfig;

public class BaseRequest {
    public int version;
    public String country;
    public String transactionID;

    /**
     * Gson writes the token under the JSON key aToken.
     */
    @SerializedName("aToken")
    public String authToken;
    public String username;
    public String profileAccountID;

    public BaseRequest(int version, String country, DownloadConfig signInDownloadConfig)
    {
        this.version = version;
        this.country = country;

        // With no sign-in config, the token, username and profile account id all stay null.
        if(signInDownloadConfig!=null) {
            authToken = signInDownloadConfig.getAuthToken();
            username = signInDownloadConfig.getUsername();

            // The username is trimmed only when CommonUtils.isNonEmpty accepts it; otherwise it is
            // kept exactly as the config returned it.
            if (CommonUtils.isNonEmpty(username))
                username = username.trim();

            profileAccountID = signInDownloadConfig.getProfileAccountID();
        }

        // A new id is drawn on each construction. Resending the same object repeats its id, while
        // building a new request draws another.
        transactionID = CommonUtils.randomShortId();
    }




}
