/*
 * Plain JUnit tests, without Robolectric, of the static text helpers that the lookups use: regex
 * matching, config unescaping, playlist parsing, extension and media checks, user agents and the
 * download-service address.
 */
package com.telmevio.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

import util.FileUtils;
import util.ListUtils;
import util.UrlUtils;

/** The text rules that the lookups rest on. */
public class RulesTest {

    @Test
    public void matchesTakeGroupOneAndNothingWhenNoneMatch() {
        // Only group one of the first match is returned. The empty string is returned both when
        // nothing matches and when the optional group takes no part in the match, as with "ab"
        // against a(x)?b.
        assertEquals("42", FileUtils.firstMatch("a/status/42/b/status/43", "status/(\\d+)"));
        assertEquals("", FileUtils.firstMatch("no digits", "status/(\\d+)"));
        assertEquals("", FileUtils.firstMatch("ab", "a(x)?b"));
        assertEquals(Arrays.asList("42", "43"), ListUtils.findAll("a/status/42/b/status/43", "status/(\\d+)"));
        assertTrue(ListUtils.findAll("none", "status/(\\d+)").isEmpty());
        // The plural "statuses" path also yields its id, and a link without a status gives the
        // empty string.
        assertEquals("42", TweetMediaFetcher.extractStatusId("https://twitter.com/u/statuses/42?s=1"));
        assertEquals("", TweetMediaFetcher.extractStatusId("https://twitter.com/u/likes"));
    }

    @Test
    public void configValuesAndPageLinksAreUnescaped() {
        String config = "{&quot;video_url&quot;:&quot;https:\\/\\/video.twimg.com\\/v.mp4?a=1\\u0026b=2&quot;,&quot;n&quot;:3}";
        assertEquals("https://video.twimg.com/v.mp4?a=1&b=2", FileUtils.extractValue(config, "video_url"));
        assertEquals("", FileUtils.extractValue(config, "vmap_url"));
        assertEquals("", FileUtils.extractValue("", "video_url"));
        assertEquals("https://x.com/a b?c=1&d=\"e\"", FileUtils.normalizeUrl("https:\\/\\/x.com\\/a\\u0020b?c=1&amp;d=&quot;e&quot;"));
    }

    @Test
    public void playlistEntriesSkipBlankAndCommentLines() {
        // CRLF line endings, empty and whitespace-only lines and # lines are all skipped, and the
        // entries are trimmed. Relative entries are returned as written, without being resolved.
        assertEquals(Arrays.asList("/a/low.m3u8", "https://cdn/high.m3u8"),
                UrlUtils.extractUrls("#EXTM3U\r\n#EXT-X-STREAM-INF:BANDWIDTH=1\r\n/a/low.m3u8\r\n\n   \n  https://cdn/high.m3u8  \n"));
    }

    @Test
    public void extensionsIgnoreQuerySizeSuffixAndHost() {
        assertEquals(".mp4", UrlUtils.getExtension("https://video.twimg.com/v.mp4?tag=12"));
        assertEquals(".jpg", UrlUtils.getExtension("https://pbs.twimg.com/media/A.jpg:large"));
        // A bare host with a port has dots but no path, so its extension is empty; so is a path
        // ending in a slash, even after story.php.
        assertEquals("", UrlUtils.getExtension("http://127.0.0.1:8080"));
        assertEquals("", UrlUtils.getExtension("https://m.facebook.com/story.php/?id=1#x"));
        // The media check ignores case, and a playlist does not count as media.
        assertTrue(FileUtils.isMediaUrl("https://video.xx.fbcdn.net/v/clip.MP4?efg=1"));
        assertFalse(FileUtils.isMediaUrl("https://video.xx.fbcdn.net/v/master.m3u8"));
        assertFalse(FileUtils.isMediaUrl("https://m.facebook.com/watch/?v=1"));
        // The user-agent key ignores case.
        assertEquals(UrlUtils.getUserAgent("mobile"), UrlUtils.getUserAgent("MOBILE"));
        assertFalse(UrlUtils.getUserAgent("Desktop").equals(UrlUtils.getUserAgent("mobile")));
        // The address is the service URL, then /download?url=, then the fully percent-encoded
        // link.
        assertEquals("https://dl.test/download?url=https%3A%2F%2Ftwitter.com%2Fu%2Fstatus%2F1%3Fs%3D2", withService("https://dl.test"));
    }

    /**
     * Swaps the static service address only for the call and restores it in finally, even when the
     * call throws, so later code sees the rule's address.
     */
    private static String withService(String service) {
        String saved = UrlBuilder.serviceUrl;
        UrlBuilder.serviceUrl = service;
        try {
            return UrlBuilder.buildDownloadUrl("https://twitter.com/u/status/1?s=2");
        } finally {
            UrlBuilder.serviceUrl = saved;
        }
    }
}
