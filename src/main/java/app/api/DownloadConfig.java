package app.api;

public class DownloadConfig {
    public DownloadConfig() {}
    public DownloadConfig(String url) {
        // The title and path stay null here, while the no-arg form keeps title "".
        this(url, null, null);
    }
    public DownloadConfig(String url, String title, String path) {
        this.url = url;
        this.title = title;
        this.path = path;
    }
    public String getTitle () {
        return title;
    }
    public long getMaxSize() {
        return maxSize;
    }
    public String getPath() {
        return path;
    }
    public String getUrl() {
        return url;
    }

    /**
     * Always false for this class.
     */
    public boolean isRetryable () { return false; }

    public String title = "";
    public String url = "";
    public String path = null;
    /**
     * The default is 50 * 1024 * 1024 = 52,428,800.
     */
    public long maxSize=50 * 1024 * 1024;
}
