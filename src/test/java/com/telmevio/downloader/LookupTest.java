/*
 * Parameterized Robolectric tests that run every case twice: once on MainActivity, whose lookup
 * runs in the TwitterMediaFragment held in its container, and once on the tweetapi screen. Each
 * case puts pages on the TestPages server, types a link, taps show through TestPages.lookUp and
 * reads the dialog's lists, or the toast when nothing is found. The cases cover the tweet JSON
 * API, og meta tags with a data-config video page, stream configs resolved through the download
 * service, a playlist or a VMAP, a result that arrives while the screen is stopped, a page that
 * never answers, GIF thumbnails, paste and keyboard input, and input that yields nothing.
 */
package com.telmevio.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.beetechnica.twitter.facebook.posts.downloader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/** A tweet link looked up on the launcher's fragment and on the tweet screen alike. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LookupTest {
    /**
     * The screen class for this run, passed to the constructor by the runner from screens().
     */
    private final Class<? extends AppCompatActivity> screen;
    @Rule
    public final TestPages pages = new TestPages();
    private AppCompatActivity activity;

    /**
     * The name pattern "{0}" labels each run with the screen class, so a failure shows which
     * screen broke.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{{MainActivity.class}, {tweetapi.class}});
    }

    public LookupTest(Class<? extends AppCompatActivity> screen) {
        this.screen = screen;
    }

    /**
     * Returns null when the lookup ended in a toast instead of a dialog; the activity is kept so a
     * test can look up again on it.
     */
    private DialogFragment lookUp(String text) throws InterruptedException {
        activity = TestPages.lookUp(screen, text);
        return TestPages.dialogOf(activity);
    }

    /**
     * Compares as sets, so neither the order nor duplicates in the dialog's list affect the
     * result.
     */
    private static void assertLinks(DialogFragment dialog, String key, String... links) {
        assertEquals(new HashSet<>(Arrays.asList(links)), new HashSet<>(dialog.getArguments().getStringArrayList(key)));
    }

    /**
     * Arguments come in property/content pairs: tweetPage("og:type", "video") yields one meta tag,
     * <meta property="og:type" content="video">. An odd count would index past the end at meta[i +
     * 1].
     */
    private String tweetPage(String... meta) {
        StringBuilder page = new StringBuilder("<html><head>\n");
        for (int i = 0; i < meta.length; i += 2) {
            page.append("<meta property=\"").append(meta[i]).append("\" content=\"").append(meta[i + 1]).append("\">\n");
        }
        return page.append("</head></html>\n").toString();
    }

    @Test
    public void tweetJsonListsItsPhotosVideoAndText() throws Exception {
        // Two photos and one video with an HLS variant and an mp4 variant; only the mp4 variant
        // reaches the video list.
        pages.put("/tweet-result", "{\"text\":\"Look at this\",\"mediaDetails\":["
                + "{\"type\":\"photo\",\"media_url_https\":\"https://pbs.twimg.com/media/P1.jpg\"},"
                + "{\"type\":\"photo\",\"media_url_https\":\"https://pbs.twimg.com/media/P2.jpg\"},"
                + "{\"type\":\"video\",\"video_info\":{\"variants\":["
                + "{\"content_type\":\"application/x-mpegURL\",\"url\":\"https://video.twimg.com/v.m3u8\"},"
                + "{\"content_type\":\"video/mp4\",\"url\":\"https://video.twimg.com/v.mp4\"}]}}]}");
        // The id 42 is taken from the status path and the ?s=20 query is dropped, so the API is
        // asked for /tweet-result?id=42, which the server answers from the path-only entry.
        DialogFragment dialog = lookUp(pages.url("/someone/status/42?s=20"));

        assertTrue(pages.requests.contains("/tweet-result?id=42"));
        assertLinks(dialog, "imagelist", "https://pbs.twimg.com/media/P1.jpg", "https://pbs.twimg.com/media/P2.jpg");
        assertLinks(dialog, "videolist", "https://video.twimg.com/v.mp4");
        assertEquals("Look at this", ((TextView) dialog.getView().findViewById(R.id.copytext)).getText().toString());
    }

    @Test
    public void resultThatArrivesWhileStoppedIsShownOnReturn() throws Exception {
        // The result that will arrive after the screen has stopped.
        pages.put("/tweet-result", "{\"text\":\"later\",\"mediaDetails\":[{\"type\":\"video\",\"video_info\":"
                + "{\"variants\":[{\"content_type\":\"video/mp4\",\"url\":\"https://video.twimg.com/later.mp4\"}]}}]}");
        ActivityController<? extends AppCompatActivity> controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
        ((EditText) activity.findViewById(R.id.webeditor)).setText(pages.url("/someone/status/3"));
        // Runs the clock past the two seconds during which the show button ignores taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.btnshow).performClick();
        // The screen is stopped before the answer can arrive. The wait then polls the
        // resultPending flag of whichever object runs the lookup (the screen itself, or the
        // launcher's fragment), so it ends once the result has been held back.
        controller.pause().stop();
        TestPages.waitFor(() -> activity instanceof tweetapi ? ((tweetapi) activity).resultPending
                : ((TwitterMediaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).resultPending);
        // While stopped, the held result does not open a dialog.
        assertNull(TestPages.dialogOf(activity));

        // Starting and resuming the screen again, then idling, shows the held result.
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertLinks(TestPages.dialogOf(activity), "videolist", "https://video.twimg.com/later.mp4");
    }

    @Test
    public void videoPageConfigGivesTheMp4AndTheImage() throws Exception {
        // No /tweet-result page is put in this case, so that request answers 404. The dialog's
        // links then match the page's og tags: the image with its :large suffix cut, the
        // description as desc, and the video page's config.
        pages.put("/someone/status/7", tweetPage("og:type", "video",
                "og:image", "https://pbs.twimg.com/media/A.jpg:large",
                "og:description", "A clip",
                "og:video:url", pages.url("/video/7")));
        // The data-config attribute carries JSON with &quot; quotes and \/ slashes, which the
        // lookup must unescape into a plain https URL.
        pages.put("/video/7", "<div data-config=\"{&quot;video_url&quot;:&quot;https:\\/\\/video.twimg.com\\/ext\\/v.mp4?tag=3&quot;}\"></div>\n");
        DialogFragment dialog = lookUp(pages.url("/someone/status/7"));

        assertLinks(dialog, "videolist", "https://video.twimg.com/ext/v.mp4?tag=3");
        assertLinks(dialog, "imagelist", "https://pbs.twimg.com/media/A.jpg");
        assertEquals("A clip", dialog.getArguments().getString("desc"));
    }

    /**
     * Puts a status page whose og:video:url points to /video/<id>, and puts that page with the
     * config as its data-config attribute, quotes escaped as &quot;.
     */
    private void tweetWithConfig(int id, String config) {
        pages.put("/someone/status/" + id, tweetPage("og:type", "video", "og:video:url", pages.url("/video/" + id)));
        pages.put("/video/" + id, "<div data-config=\"" + config.replace("\"", "&quot;") + "\"></div>\n");
    }

    @Test
    public void streamConfigTakesTheDownloadPagesMp4Links() throws Exception {
        tweetWithConfig(8, "{\"video_url\":\"" + pages.url("/pl/master.m3u8") + "\"}");
        pages.put("/savedeo.com/download", "<a href=\"https://video.twimg.com/dl/v1.mp4\">720p</a>\n"
                + "<a href=\"https://video.twimg.com/dl/v2.mp4?tag=5\">360p</a>\n");
        DialogFragment dialog = lookUp(pages.url("/someone/status/8"));

        assertLinks(dialog, "videolist", "https://video.twimg.com/dl/v1.mp4", "https://video.twimg.com/dl/v2.mp4?tag=5");
    }

    @Test
    public void streamConfigWithoutMp4LinksListsThePlaylistEntries() throws Exception {
        // No download-service page is put this time, so that request gets a 404 and the playlist
        // itself is read. Its blank line is skipped and the padded absolute entry is trimmed.
        tweetWithConfig(8, "{\"video_url\":\"" + pages.url("/pl/master.m3u8") + "\"}");
        pages.put("/pl/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nlow.m3u8\n\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2\n  https://video.twimg.com/pl/high.m3u8  \n");
        DialogFragment dialog = lookUp(pages.url("/someone/status/8"));

        // a relative entry is read relative to the playlist
        assertLinks(dialog, "m3u8list", pages.url("/pl/low.m3u8"), "https://video.twimg.com/pl/high.m3u8");
    }

    @Test
    public void vmapConfigFollowsTheVmapToItsPlaylist() throws Exception {
        // The VMAP's MediaFile text is an https playlist address, served by the rule's TLS server
        // with its own trusted certificate.
        tweetWithConfig(8, "{\"vmap_url\":\"" + pages.url("/vmap/8") + "\"}");
        pages.put("/vmap/8", "<VAST>\n<MediaFile>\n" + pages.httpsUrl("/pl/v.m3u8") + "\n</MediaFile>\n</VAST>\n");
        pages.put("/pl/v.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nhttps://video.twimg.com/pl/v720.m3u8\nv480.m3u8\n");
        DialogFragment dialog = lookUp(pages.url("/someone/status/8"));

        // The VMAP is the second-to-last request, so the playlist it names was fetched last. The
        // relative v480.m3u8 resolves against that https address.
        assertTrue(pages.requests.get(pages.requests.size() - 2).startsWith("/vmap/8"));
        assertLinks(dialog, "m3u8list", "https://video.twimg.com/pl/v720.m3u8", pages.httpsUrl("/pl/v480.m3u8"));

        // the next tweet, a stream with no download links, is read through its own playlist
        tweetWithConfig(11, "{\"video_url\":\"" + pages.url("/pl11/master.m3u8") + "\"}");
        pages.put("/pl11/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nlow.m3u8\n");
        dialog.dismiss();
        // lookUp idles the looper for three seconds before tapping, which also completes the
        // dismissal, so the dialog found afterwards belongs to tweet 11.
        TestPages.lookUp(activity, pages.url("/someone/status/11"));
        assertLinks(TestPages.dialogOf(activity), "m3u8list", pages.url("/pl11/low.m3u8"));
    }

    @Test
    public void aPageThatNeverAnswersEndsTheLookup() throws Exception {
        // The server holds this path until the test ends, so the lookup must give up by itself
        // within waitFor's fifteen seconds. It ends with the no-result toast and a closed progress
        // dialog.
        pages.held.add("/someone/status/13");
        assertNull(lookUp(pages.url("/someone/status/13")));
        assertEquals("There is No result to show. please try Other Link!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void gifThumbnailGivesItsMp4() throws Exception {
        // A tweet_video_thumb image gives its mp4 by swapping the folder for tweet_video and .jpg
        // for .mp4: AbC.jpg becomes tweet_video/AbC.mp4. The thumbnail is listed as an image too.
        pages.put("/someone/status/9", tweetPage("og:image", "https://pbs.twimg.com/tweet_video_thumb/AbC.jpg"));
        DialogFragment dialog = lookUp(pages.url("/someone/status/9"));

        assertLinks(dialog, "videolist", "https://pbs.twimg.com/tweet_video/AbC.mp4");
        assertLinks(dialog, "imagelist", "https://pbs.twimg.com/tweet_video_thumb/AbC.jpg");
    }

    @Test
    public void pastedTextAndTheKeyboardsGoKeyLookUpToo() throws Exception {
        activity = Robolectric.buildActivity(screen).setup().get();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has surrounding spaces and a newline, which are trimmed when it is pasted into
        // the field.
        clipboard.setPrimaryClip(ClipData.newPlainText("shared", "  no link here \n"));
        // The idle lets the clip settle and clears the button guard before paste is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.paste).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText field = activity.findViewById(R.id.webeditor);
        assertEquals("no link here", field.getText().toString());
        assertEquals("Please Check your URL if Correct ?.", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        field.setText("still no link");
        // The keyboard's Go action runs the same check as the show button.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please Check your URL if Correct ?.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textWithoutLinkOrPageWithoutMediaOnlyTellsTheUser() throws Exception {
        // Text with no link is rejected before any fetch, with the URL-check toast.
        assertNull(lookUp("just some words"));
        assertEquals("Please Check your URL if Correct ?.", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        pages.put("/someone/status/10", "<html><body>nothing here</body></html>\n");
        // A page with no media gives the no-result toast and no dialog.
        assertNull(lookUp(pages.url("/someone/status/10")));
        assertEquals("There is No result to show. please try Other Link!", ShadowToast.getTextOfLatestToast());
    }
}
