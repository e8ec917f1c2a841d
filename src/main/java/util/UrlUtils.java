package util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class UrlUtils {

    private static final String MOBILE_AGENT = "Mozilla/5.0 (Linux; Android 10; Pixel 3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.162 Mobile Safari/537.36";
    private static final String DESKTOP_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.163 Safari/537.36";

    /** Typed, pasted or shared text without the spaces and line breaks around it. */
    public static String cleanUrl(String text) {
        return text.trim();
    }

    /** A playlist entry as a full link, read relative to the playlist's own link. */
    public static String resolve(String playlistUrl, String entry) throws MalformedURLException {
        return new URL(new URL(playlistUrl), entry).toString();
    }

    /** The entries of a playlist: its lines that are neither blank nor comments, trimmed. */
    public static ArrayList<String> extractUrls(String playlist) {
        ArrayList<String> entries = new ArrayList<>();
        for (String line : playlist.split("\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                entries.add(line);
            }
        }
        return entries;
    }

    /** A phone's User-Agent for "mobile", a desktop browser's for any other kind. */
    public static String getUserAgent(String kind) {
        return kind.equalsIgnoreCase("mobile") ? MOBILE_AGENT : DESKTOP_AGENT;
    }

    /** The extension of the link's file with its dot, without query or a ":large"-style suffix. */
    public static String getExtension(String url) {
        String path = url.split("[?#]")[0];
        if (path.contains("://")) {
            path = path.substring(path.indexOf("://") + 3).replaceFirst("^[^/]*", "");
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.contains(":")) {
            name = name.substring(0, name.indexOf(':'));
        }
        return name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
    }
}
