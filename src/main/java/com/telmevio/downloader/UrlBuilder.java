package com.telmevio.downloader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlBuilder {

    // The download service's address: a setting.
    public static String serviceUrl = "https://savedeo.com";

    // The service's download page for a tweet.
    public static String buildDownloadUrl(String tweetUrl) {
        try {
            return serviceUrl + "/download?url=" + URLEncoder.encode(tweetUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
