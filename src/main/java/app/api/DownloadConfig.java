/*
 * Carries a username, auth token, profile account id and a download size limit, read through
 * getters. The fields are public, so callers may also set them directly.
 */
package app.api;

public class DownloadConfig {
    public DownloadConfig() {}
    public DownloadConfig(String username) {
        // The auth token and profile id stay null here, while the no-arg form keeps authToken "".
        this(username, null, null);
    }
    public DownloadConfig(String username, String authToken, String profileAccountID) {
        this.username = username;
        this.authToken = authToken;
        this.profileAccountID = profileAccountID;
    }
    public String getAuthToken () {
        return authToken;
    }
    public long getMaxSize() {
        return maxSize;
    }
    public String getProfileAccountID() {
        return profileAccountID;
    }
    public String getUsername() {
        return username;
    }

    public boolean isRetryable () { return false; }

    public String authToken = "";
    public String username = "";
    public String profileAccountID = null;
    /**
     * 50 * 1024 * 1024 is 52,428,800 bytes; no constructor changes it.
     */
    public long maxSize=50 * 1024 * 1024;
}
