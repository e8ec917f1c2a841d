package com.telmevio.downloader;

// A video the browser screen found: its link and the title of the page it was on.
public class MediaInfo {
    private final String url;
    private final String title;

    public MediaInfo(String url, String mime, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return title;
    }

    // The page processMedia fetches when the link is no video file: the link itself.
    public String getPageUrl() {
        return url;
    }
}
