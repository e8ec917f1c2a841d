package com.telmevio.downloader;

import java.util.ArrayList;

// One tweet's media: its image links, its video links and its text.
public class LinkBundle {
    private final ArrayList<String> urls;
    private final ArrayList<String> fileNames;
    private final String title;

    public LinkBundle(ArrayList<String> urls, ArrayList<String> fileNames, String title) {
        this.urls = urls;
        this.fileNames = fileNames;
        this.title = title;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public ArrayList<String> getFileNames() {
        return fileNames;
    }

    public String getTitle() {
        return title;
    }
}
