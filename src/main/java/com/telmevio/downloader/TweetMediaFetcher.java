package com.telmevio.downloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.FileUtils;

// Reads a tweet's media from the public JSON that embedded tweets use.
public class TweetMediaFetcher {

    // The tweet-result address; the tweet's id is appended. A setting.
    public static String apiUrl = "https://cdn.syndication.twimg.com/tweet-result?lang=en&id=";

    // The digits after "/status/" or "/statuses/" in a tweet link, "" for any other text.
    public static String extractStatusId(String url) {
        return FileUtils.firstMatch(url, "/status(?:es)?/(\\d+)");
    }

    // The tweet's photos, the mp4 links of its videos and GIFs, and its text; an empty list when
    // it has no media. A failed request throws.
    public ArrayList<LinkBundle> fetchMedia(String id) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl + id).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        StringBuilder body = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
        } finally {
            connection.disconnect();
        }
        JSONObject tweet = new JSONObject(body.toString());
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> videos = new ArrayList<>();
        JSONArray media = tweet.optJSONArray("mediaDetails");
        for (int i = 0; media != null && i < media.length(); i++) {
            JSONObject item = media.getJSONObject(i);
            if (item.optString("type").equals("photo")) {
                images.add(item.getString("media_url_https"));
                continue;
            }
            JSONArray variants = item.getJSONObject("video_info").getJSONArray("variants");
            for (int j = 0; j < variants.length(); j++) {
                JSONObject variant = variants.getJSONObject(j);
                if (variant.optString("content_type").equals("video/mp4")) {
                    videos.add(variant.getString("url"));
                }
            }
        }
        ArrayList<LinkBundle> bundles = new ArrayList<>();
        if (!images.isEmpty() || !videos.isEmpty()) {
            bundles.add(new LinkBundle(images, videos, tweet.optString("text")));
        }
        return bundles;
    }
}
