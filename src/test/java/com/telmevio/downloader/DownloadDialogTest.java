/*
 * Drives the download dialog under Robolectric. Each test grants or withholds the storage
 * permission, then opens a tweet screen through openMediaDialog or openStreamDialog, with the
 * TestPages rule serving the tweet JSON, pages, playlists and segment bytes it was given. Rows are
 * tapped by the link's index in the dialog's argument lists, which picks ids from the parallel id
 * tables. Results are read back from the shadow DownloadManager, started intents, files in the
 * download folder, toasts and view visibility.
 */
package com.telmevio.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.beetechnica.twitter.facebook.posts.downloader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Robolectric supplies the Android classes on the JVM, with shadows that record started
 * activities, toasts, download requests and granted permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
    /**
     * The tables are parallel: index i of each array belongs to the same row. This gives four
     * image rows, and three rows each for videos and streams.
     */
    private static final int[] IMAGE_ROWS = {R.id.linearimage1, R.id.linearimage2, R.id.linearimage3, R.id.linearimage4};
    private static final int[] IMAGE_NAMES = {R.id.editimage1, R.id.editimage2, R.id.editimage3, R.id.editimage4};
    private static final int[] IMAGE_BUTTONS = {R.id.image1, R.id.image2, R.id.image3, R.id.image4};
    private static final int[] VIEW_BUTTONS = {R.id.view1, R.id.view2, R.id.view3, R.id.view4};
    private static final int[] VIDEO_ROWS = {R.id.linearvideo1, R.id.linearvideo2, R.id.linearvideo3};
    private static final int[] VIDEO_NAMES = {R.id.editvideo1, R.id.editvideo2, R.id.editvideo3};
    private static final int[] VIDEO_BUTTONS = {R.id.video1, R.id.video2, R.id.video3};
    private static final int[] WATCH_BUTTONS = {R.id.watch1, R.id.watch2, R.id.watch3};
    /**
     * A stream row has a progress text, a panel that becomes visible once the file is joined, and
     * a stop button.
     */
    private static final int[] STREAM_ROWS = {R.id.linearm3u81, R.id.linearm3u82, R.id.linearm3u83};
    private static final int[] STREAM_BUTTONS = {R.id.m3u81, R.id.m3u82, R.id.m3u83};
    private static final int[] STREAM_TEXTS = {R.id.txtprogress1, R.id.txtprogress2, R.id.txtprogress3};
    private static final int[] STREAM_DONE = {R.id.finalleanerm3u81, R.id.finalleanerm3u82, R.id.finalleanerm3u83};
    private static final int[] STREAM_STOPS = {R.id.m3u8stop1, R.id.m3u8stop2, R.id.m3u8stop3};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The rule holds the pages for one test; held and pages are changed directly by some tests.
     */
    @Rule
    public final TestPages pages = new TestPages();
    private AppCompatActivity activity;
    /**
     * Set by openMediaDialog or openStreamDialog; every helper below reads the dialog that was
     * opened last.
     */
    private DownloadDialogFragment dialog;

    private void openMediaDialog() throws InterruptedException {
        // Two photos and one video with two mp4 variants, so TweetMediaFetcher yields two image
        // links, two video links and the text "Two of each".
        pages.put("/tweet-result", "{\"text\":\"Two of each\",\"mediaDetails\":["
                + "{\"type\":\"photo\",\"media_url_https\":\"https://pbs.twimg.com/media/P1.jpg\"},"
                + "{\"type\":\"photo\",\"media_url_https\":\"https://pbs.twimg.com/media/P2.jpg\"},"
                + "{\"type\":\"video\",\"video_info\":{\"variants\":["
                + "{\"content_type\":\"video/mp4\",\"url\":\"https://video.twimg.com/v.mp4?tag=12\"},"
                + "{\"content_type\":\"video/mp4\",\"url\":\"https://video.twimg.com/w.mp4\"}]}}]}");
        // The "/status/5" in the link gives extractStatusId the id 5.
        activity = TestPages.lookUp(tweetapi.class, pages.url("/someone/status/5"));
        dialog = TestPages.dialogOf(activity);
    }

    /** A dialog with two streams: a's segments are named relative to its playlist, b's are absolute links. */
    private void openStreamDialog() throws InterruptedException {
        // The chain runs from the status page's og:video:url to a page whose data-config holds
        // video_url with &quot; quotes, and from there to a master playlist that lists a.m3u8 and
        // b.m3u8.
        pages.put("/someone/status/6", "<meta property=\"og:type\" content=\"video\">\n"
                + "<meta property=\"og:video:url\" content=\"" + pages.url("/video/6") + "\">\n");
        pages.put("/video/6", "<div data-config=\"{&quot;video_url&quot;:&quot;" + pages.url("/pl/master.m3u8") + "&quot;}\"></div>\n");
        pages.put("/pl/master.m3u8", "#EXTM3U\n" + pages.url("/pl/a.m3u8") + "\n" + pages.url("/pl/b.m3u8") + "\n");
        // The entries a1.ts and a2.ts are read relative to /pl/a.m3u8 and become /pl/a1.ts and
        // /pl/a2.ts, which is why those paths are served.
        pages.put("/pl/a.m3u8", "#EXTM3U\n#EXTINF:2,\na1.ts\n#EXTINF:2,\na2.ts\n#EXT-X-ENDLIST\n");
        pages.put("/pl/b.m3u8", "#EXTM3U\n#EXTINF:2,\n" + pages.url("/seg/b1.ts") + "\n#EXTINF:2,\n" + pages.url("/seg/b2.ts") + "\n#EXT-X-ENDLIST\n");
        // Each stream's first segment holds 3 bytes and its second holds 2, so a joined file
        // should read 1, 2, 3, 4, 5.
        pages.put("/pl/a1.ts", new byte[]{1, 2, 3}).put("/seg/b1.ts", new byte[]{1, 2, 3});
        pages.put("/pl/a2.ts", new byte[]{4, 5}).put("/seg/b2.ts", new byte[]{4, 5});
        activity = TestPages.lookUp(tweetapi.class, pages.url("/someone/status/6"));
        dialog = TestPages.dialogOf(activity);
    }

    private View find(int id) {
        return dialog.getView().findViewById(id);
    }

    /**
     * Returns -1 for a link the dialog did not list, and the id-table lookups then throw.
     */
    private int row(String key, String link) {
        return dialog.getArguments().getStringArrayList(key).indexOf(link);
    }

    /**
     * The request for the newest id in MainActivity.downloadIds; an empty list throws.
     */
    private DownloadManager.Request lastDownload() {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(manager).getRequest(MainActivity.downloadIds.get(MainActivity.downloadIds.size() - 1));
    }

    /**
     * The folder every download in these tests is expected to land in.
     */
    private String folder() {
        return Environment.getExternalStorageDirectory() + File.separator + "TweetDownloader";
    }

    @Test
    public void rowsDownloadViewWatchAndCopy() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openMediaDialog();
        Window window = dialog.getDialog().getWindow();
        // The dialog window fills the width, has no title and ignores touches outside it.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.getAttributes().width);
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertFalse(shadowOf(dialog.getDialog()).isCancelableOnTouchOutside());
        // Two links of each kind show two rows and hide the rest; the media tweet shows no stream
        // rows.
        assertEquals(View.VISIBLE, find(IMAGE_ROWS[1]).getVisibility());
        assertEquals(View.GONE, find(IMAGE_ROWS[2]).getVisibility());
        assertEquals(View.VISIBLE, find(VIDEO_ROWS[1]).getVisibility());
        assertEquals(View.GONE, find(STREAM_ROWS[0]).getVisibility());

        // The row is looked up rather than assumed, so the test holds whatever order the dialog
        // lists links in.
        int video = row("videolist", "https://video.twimg.com/v.mp4?tag=12");
        ((EditText) find(VIDEO_NAMES[video])).setText("clip");
        // The name "clip" plus the extension of the link, ".mp4" once "?tag=12" is cut off, gives
        // clip.mp4.
        find(VIDEO_BUTTONS[video]).performClick();
        DownloadManager.Request request = lastDownload();
        assertEquals(Uri.parse("https://video.twimg.com/v.mp4?tag=12"), shadowOf(request).getUri());
        assertEquals(Uri.fromFile(new File(folder(), "clip.mp4")), shadowOf(request).getDestination());
        // Starting a download hides its row, the folder now exists, and its path is saved under
        // download_dir.
        assertEquals(View.GONE, find(VIDEO_ROWS[video]).getVisibility());
        assertTrue(new File(folder()).isDirectory());
        assertEquals(folder(), app.getSharedPreferences("downloader_prefs", Context.MODE_PRIVATE).getString("download_dir", ""));

        int image = row("imagelist", "https://pbs.twimg.com/media/P2.jpg");
        ((EditText) find(IMAGE_NAMES[image])).setText("");
        // With an empty name, the file must still get a base name before the .jpg of its link.
        find(IMAGE_BUTTONS[image]).performClick();
        String saved = shadowOf(lastDownload()).getDestination().getPath();
        assertTrue(saved, saved.startsWith(folder() + File.separator) && saved.endsWith(".jpg") && !saved.endsWith("/.jpg"));

        ShadowActivity screen = shadowOf(activity);
        // View and Watch start imageview and videoPlayer, passing the link in the "src" and "vid"
        // extras those screens read.
        find(VIEW_BUTTONS[row("imagelist", "https://pbs.twimg.com/media/P1.jpg")]).performClick();
        Intent viewed = screen.getNextStartedActivity();
        assertEquals(imageview.class.getName(), viewed.getComponent().getClassName());
        assertEquals("https://pbs.twimg.com/media/P1.jpg", viewed.getStringExtra("src"));
        find(WATCH_BUTTONS[row("videolist", "https://video.twimg.com/w.mp4")]).performClick();
        Intent watched = screen.getNextStartedActivity();
        assertEquals(videoPlayer.class.getName(), watched.getComponent().getClassName());
        assertEquals("https://video.twimg.com/w.mp4", watched.getStringExtra("vid"));

        // The copy button puts the tweet's text from the JSON on the clipboard and confirms with a
        // toast.
        find(R.id.btncopytext).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Two of each", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text Copied!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closesItselfOnceEveryImageAndVideoRowIsDone() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openMediaDialog();
        // On each pass one image row and one video row are downloaded. After the first pass two
        // rows remain and the dialog stays open; after the second none remain and it has closed.
        // Idling the looper lets the dismissal run first.
        for (int i = 0; i < 2; i++) {
            find(IMAGE_BUTTONS[i]).performClick();
            find(VIDEO_BUTTONS[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i == 1, TestPages.dialogOf(activity) == null);
        }
    }

    @Test
    public void streamSegmentsAreJoinedIntoOneFileThenOpenedSharedAndDeleted() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openStreamDialog();
        int a = row("m3u8list", pages.url("/pl/a.m3u8"));
        // Joining runs in the background, so the test waits until the row's done panel shows.
        find(STREAM_BUTTONS[a]).performClick();
        TestPages.waitFor(() -> find(STREAM_DONE[a]).getVisibility() == View.VISIBLE);

        assertEquals("Downloading ... 100%", ((TextView) find(STREAM_TEXTS[a])).getText().toString());
        File file = new File(a == 0 ? dialog.file1Path : dialog.file2Path);
        assertEquals(folder(), file.getParent());
        // The bytes are in playlist order, a1 then a2, and the media scanner was told of the file.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Files.readAllBytes(file.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));

        ShadowActivity screen = shadowOf(activity);
        // Open hands over a content link, not a file path. Share wraps its intent in a chooser, so
        // the send intent is read from EXTRA_INTENT and must carry the same link.
        find(a == 0 ? R.id.openm3u81 : R.id.openm3u82).performClick();
        Intent opened = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("content", opened.getData().getScheme());
        find(a == 0 ? R.id.sharem3u81 : R.id.sharem3u82).performClick();
        Intent shared = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(opened.getData(), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // Deleting removes the file and hides its row; cancel then closes the dialog.
        find(a == 0 ? R.id.deletem3u81 : R.id.deletem3u82).performClick();
        assertFalse(file.exists());
        assertEquals(View.GONE, find(STREAM_ROWS[a]).getVisibility());

        find(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TestPages.dialogOf(activity));
    }

    @Test
    public void stopDuringAStreamDownloadRemovesThePartialFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // /seg/b2.ts is put on the held list before the dialog opens.
        pages.held.add("/seg/b2.ts");
        openStreamDialog();
        int b = row("m3u8list", pages.url("/pl/b.m3u8"));
        find(STREAM_BUTTONS[b]).performClick();
        // The test waits for 100% in the text and then checks that the file exists, so that stop
        // has a file to remove.
        TestPages.waitFor(() -> ((TextView) find(STREAM_TEXTS[b])).getText().toString().equals("Downloading ... 100%"));
        File file = new File(b == 0 ? dialog.file1Path : dialog.file2Path);
        assertTrue(file.exists());

        find(STREAM_STOPS[b]).performClick();
        assertFalse(file.exists());
        assertEquals(View.GONE, find(STREAM_ROWS[b]).getVisibility());
    }

    @Test
    public void aSegmentThatFailsFailsTheDownload() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openStreamDialog();
        // Removed only after the dialog is open, so the playlists were already read and only b's
        // second segment fails.
        pages.pages.remove("/seg/b2.ts");
        int b = row("m3u8list", pages.url("/pl/b.m3u8"));
        find(STREAM_BUTTONS[b]).performClick();
        // The wait ends on either toast, so a wrong success ends the wait as well and fails the
        // assertion below.
        TestPages.waitFor(() -> "failed download.".equals(ShadowToast.getTextOfLatestToast())
                || "Downloaded Successful.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("failed download.", ShadowToast.getTextOfLatestToast());
        // A failed download leaves the done panel hidden.
        assertEquals(View.GONE, find(STREAM_DONE[b]).getVisibility());
    }

    @Test
    public void aTapWithoutStoragePermissionAsksForItFirst() throws Exception {
        // No permission is granted yet, so the tap must ask for storage first.
        openMediaDialog();
        ShadowActivity screen = shadowOf(activity);

        find(IMAGE_BUTTONS[0]).performClick();
        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // A denied answer shows the toast and queues no download.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Idling lets any work the answer posted run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Storage permission is needed to go on.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        // the system takes one request at a time: the next answer comes on a new screen
        openMediaDialog();
        screen = shadowOf(activity);
        // This time the permission is granted before the answer arrives, so the tap's download
        // goes ahead.
        find(IMAGE_BUTTONS[0]).performClick();
        asked = screen.getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Button 0 belongs to row 0, so the download must be for the first link in imagelist, and
        // that row is hidden afterwards.
        assertEquals(Uri.parse(dialog.getArguments().getStringArrayList("imagelist").get(0)), shadowOf(lastDownload()).getUri());
        assertEquals(View.GONE, find(IMAGE_ROWS[0]).getVisibility());
    }
}
