/*
 * Robolectric tests of the faceapi screen, which wraps a WebView opened on the mobile Facebook
 * site. The tests check the browser bar buttons against a shadowed WebView, the getData bridge
 * entry point, the onVSI and onVSSI reports, and the link decisions of the screen's WebViewClient.
 * setUp gives each test a freshly resumed activity, and the TestPages rule serves any pages a
 * report fetches from 127.0.0.1. Results are read from the download dialog's arguments, under the
 * keys imagelist, videolist and m3u8list, or from the latest toast. Lookups finish off the main
 * thread, so awaitDialog keeps the main looper running until the dialog fragment is attached.
 */
package com.telmevio.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beetechnica.twitter.facebook.posts.downloader.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import scripts.JsScripts;
import util.UrlUtils;

@RunWith(RobolectricTestRunner.class)
public class FaceapiTest {
    /**
     * Starts a local page server for each test and points the app's tweet API and download-service
     * addresses at it, so no lookup leaves the machine.
     */
    @Rule
    public final TestPages pages = new TestPages();
    private faceapi activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // setup() drives the activity through create, start and resume, so the WebView, its client
        // and the bar buttons all exist before any test body runs.
        activity = Robolectric.buildActivity(faceapi.class).setup().get();
        webView = activity.findViewById(R.id.webView);
    }

    private DownloadDialogFragment awaitDialog() throws InterruptedException {
        // Pumps the main looper until a dialog tagged fragment_info is attached, and fails with
        // "timed out" after fifteen seconds.
        TestPages.waitFor(() -> TestPages.dialogOf(activity) != null);
        return TestPages.dialogOf(activity);
    }

    /**
     * A main-frame GET request with a user gesture and no headers, enough to call the
     * request-taking overload of shouldOverrideUrlLoading.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void browserBarActsOnTheWebViewAndATappedPhotoOpensTheDialog() throws Exception {
        assertEquals("Facebook Downloader", activity.getSupportActionBar().getTitle());
        assertEquals(0xFF3B5998, TestPages.barColour(activity));
        LinearLayout ads = activity.findViewById(R.id.unitads);
        assertEquals("Ad", ((TextView) ads.getChildAt(0)).getText().toString());
        ShadowWebView browser = shadowOf(webView);
        // The screen opens the mobile site as its start page, and the shadow records that as the
        // last loaded URL.
        assertEquals("https://m.facebook.com/", browser.getLastLoadedUrl());

        // The history is seeded so that back and forward have somewhere to go; the shadow only
        // counts the goBack and goForward calls, so the asserts check invocations, not the page
        // that results.
        browser.pushEntryToHistory("https://m.facebook.com/");
        browser.pushEntryToHistory("https://m.facebook.com/story");
        activity.findViewById(R.id.browserback).performClick();
        assertEquals(1, browser.getGoBackInvocations());
        activity.findViewById(R.id.browsernext).performClick();
        assertEquals(1, browser.getGoForwardInvocations());
        webView.loadUrl("https://m.facebook.com/story");
        activity.findViewById(R.id.browserhome).performClick();
        assertEquals("https://m.facebook.com/", browser.getLastLoadedUrl());
        // Finishing a page makes the client inject the page script by loading it as a URL, which
        // replaces the home page as the last loaded URL.
        browser.getWebViewClient().onPageFinished(webView, "https://m.facebook.com/story");
        assertEquals(JsScripts.pageScript(), browser.getLastLoadedUrl());
        activity.findViewById(R.id.barexit).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.bar).getVisibility());

        // The link arrives HTML-escaped from the page, and the dialog's list holds it with &amp;
        // decoded to a plain &.
        activity.getData("https://scontent.xx.fbcdn.net/photo.jpg?x=1&amp;y=2");
        DownloadDialogFragment dialog = awaitDialog();
        assertEquals(Arrays.asList("https://scontent.xx.fbcdn.net/photo.jpg?x=1&y=2"), dialog.getArguments().getStringArrayList("imagelist"));
        dialog.dismiss();
        // The dismissal is committed only when the looper runs, so without this idle, awaitDialog
        // could return the old photo dialog instead of the new video one.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getData("https://video.xx.fbcdn.net/clip.mp4");
        assertEquals(Arrays.asList("https://video.xx.fbcdn.net/clip.mp4"), awaitDialog().getArguments().getStringArrayList("videolist"));

        // the page script calls the bridge on the WebView's own thread; a blob video has no link
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // The uncaught-exception handler catches anything getData throws off the main thread, and
        // the null check below shows that the call returns cleanly; the toast only appears once
        // the main looper is idled.
        Thread bridge = new Thread(() -> activity.getData("blob:https://m.facebook.com/clip"));
        bridge.setUncaughtExceptionHandler((thread, e) -> failure.set(e));
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(failure.get());
        assertEquals("There is No result to show. please try Other Link!", ShadowToast.getTextOfLatestToast());

        // The up arrow in the action bar finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reportedVideoFileOpensTheDialogWithThePageTitle() throws Exception {
        // An mp4 report goes straight to the dialog without any fetch, and the third argument
        // becomes the text shown in the dialog's copy field.
        activity.onVSI("https://video.xx.fbcdn.net/v/clip.mp4?efg=1", "video/mp4", "A friend's clip");
        DownloadDialogFragment dialog = awaitDialog();
        assertEquals(Arrays.asList("https://video.xx.fbcdn.net/v/clip.mp4?efg=1"), dialog.getArguments().getStringArrayList("videolist"));
        assertEquals("A friend's clip", ((TextView) dialog.getView().findViewById(R.id.copytext)).getText().toString());
    }

    @Test
    public void reportedStreamListsItsVariantsAfterAPhoneThenADesktopFetch() throws Exception {
        pages.put("/hls/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nlow.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2\nhttps://cdn.example/hls/high.m3u8\n");
        activity.onVSI(pages.url("/hls/master.m3u8"), "application/x-mpegURL", "Live");
        DownloadDialogFragment dialog = awaitDialog();

        // The variants are compared as sets, so their order in the dialog does not matter.
        assertEquals(new HashSet<>(Arrays.asList(pages.url("/hls/low.m3u8"), "https://cdn.example/hls/high.m3u8")),
                new HashSet<>(dialog.getArguments().getStringArrayList("m3u8list")));
        // The playlist is fetched twice, first with the mobile user agent and then with the
        // desktop one, and the rule records each request's agent in arrival order.
        assertEquals(UrlUtils.getUserAgent("mobile"), pages.userAgents.get(0));
        assertEquals(UrlUtils.getUserAgent("Desktop"), pages.userAgents.get(1));

        // a playlist of segments is itself the stream
        activity = Robolectric.buildActivity(faceapi.class).setup().get();
        // This playlist has segment lines and no EXT-X-STREAM-INF entries, so it is listed as a
        // stream in its own right instead of being split into variants.
        pages.put("/hls/media.m3u8", "#EXTM3U\n#EXTINF:2,\nseg1.ts\n#EXTINF:2,\nseg2.ts\n#EXT-X-ENDLIST\n");
        activity.onVSSI(pages.url("/hls/media.m3u8"), "application/x-mpegURL", "Live");
        assertEquals(Arrays.asList(pages.url("/hls/media.m3u8")), awaitDialog().getArguments().getStringArrayList("m3u8list"));
    }

    @Test
    public void pageWithoutVideoEndsInAToast() throws Exception {
        // The page holds only an image, so neither the mobile fetch nor the desktop fetch finds a
        // video, and the lookup ends in the toast with no dialog.
        pages.put("/watch/1", "<html><body><img src=\"https://scontent/p.jpg\"></body></html>\n");
        activity.onVSI(pages.url("/watch/1"), "", "No video");
        TestPages.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("We didn't found your videos. can you try other Link ?. ", ShadowToast.getTextOfLatestToast());
        assertEquals(2, pages.userAgents.size());
        assertNull(TestPages.dialogOf(activity));

        // the next page gets its desktop try too
        ShadowToast.reset();
        // No page is put for /watch/2, so the server answers 404; the lookup still makes both
        // tries, recorded as the third and fourth user agents.
        activity.onVSI(pages.url("/watch/2"), "", "No video either");
        TestPages.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(Arrays.asList(UrlUtils.getUserAgent("mobile"), UrlUtils.getUserAgent("Desktop")), pages.userAgents.subList(2, 4));
    }

    @Test
    public void linksTheBrowserWouldFollow() throws Exception {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An intent: link is consumed (true) and nothing is loaded: the last loaded URL stays the
        // start page and no data was loaded.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("intent://scan/#Intent;scheme=zxing;end")));
        assertEquals("https://m.facebook.com/", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(webView).getLastLoadData());

        // A Facebook link returns false, which lets the WebView load it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://m.facebook.com/groups")));
        // A YouTube link is consumed, and the WebView is given an HTML notice through loadData
        // instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://m.youtube.com/watch?v=1")));
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("We Don't Support Download From Youtube"));

        // a link out of Facebook opens in the browser, away from the page script's bridge
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://example.org/news")));
        assertEquals("https://example.org/news", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://l.example.net/?u=1"));
        assertEquals("http://l.example.net/?u=1", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("https://m.facebook.com/", shadowOf(webView).getLastLoadedUrl());

        // A direct media link is consumed and opens the download dialog with that URL as its only
        // video.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://video.xx.fbcdn.net/v/linked.mp4")));
        assertEquals(Arrays.asList("https://video.xx.fbcdn.net/v/linked.mp4"), awaitDialog().getArguments().getStringArrayList("videolist"));
    }
}
