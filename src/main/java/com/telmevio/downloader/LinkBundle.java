/*
 * Holds what TweetMediaFetcher found in one tweet: its image links, its mp4 links and its text,
 * set once in the constructor and read through the getters.
 */
package com.telmevio.downloader;

import java.util.ArrayList;

// One tweet's media: its image links, its video links and its text.
public class LinkBundle {
    private final ArrayList<String> imageUrls;
    private final ArrayList<String> videoUrls;
    private final String title;

    /**
     * The lists are stored as given, so a caller that later changes them changes what the getters
     * return.
     */
    public LinkBundle(ArrayList<String> imageUrls, ArrayList<String> videoUrls, String title) {
        this.imageUrls = imageUrls;
        this.videoUrls = videoUrls;
        this.title = title;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public ArrayList<String> getVideoUrls() {
        return videoUrls;
    }

    public String getTitle() {
        return title;
    }
}
