/*
 * Launching MainActivity with a sharedurl extra makes its fragment look the link up at once,
 * without a tap on show. The padding around the shared link is trimmed, the API's photo and the
 * mp4 variant fill the dialog's lists, and the tweet text fills its copy field.
 */
package com.telmevio.downloader;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.beetechnica.twitter.facebook.posts.downloader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final TestPages pages = new TestPages();

    @Test
    public void sharedLinkIsLookedUpByTheLauncherFragment() throws Exception {
        pages.put("/tweet-result", "{\"text\":\"two photos and a clip\",\"mediaDetails\":["
                + "{\"type\":\"photo\",\"media_url_https\":\"https://pbs.twimg.com/media/P1.jpg\"},"
                + "{\"type\":\"video\",\"video_info\":{\"variants\":["
                + "{\"content_type\":\"application/x-mpegURL\",\"url\":\"https://video.twimg.com/v.m3u8\"},"
                + "{\"content_type\":\"video/mp4\",\"url\":\"https://video.twimg.com/v.mp4\"}]}}]}");
        // The leading spaces and trailing newline check that the shared link is trimmed before its
        // status id is read.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("sharedurl", "  " + pages.url("/someone/status/42") + "\n");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        TextView example = activity.findViewById(R.id.example);
        assertEquals("Example: https://twitter.com/XXX/status/XXXXXXX", example.getText().toString());
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());

        // Nothing is tapped here: the dialog appears from the shared link alone, so the test only
        // waits for the fragment tagged fragment_info.
        TestPages.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_info") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_info");
        assertEquals(Arrays.asList("https://pbs.twimg.com/media/P1.jpg"), dialog.getArguments().getStringArrayList("imagelist"));
        // The HLS variant is left out, so the list holds only the mp4.
        assertEquals(Arrays.asList("https://video.twimg.com/v.mp4"), dialog.getArguments().getStringArrayList("videolist"));
        assertEquals("two photos and a clip", ((TextView) dialog.getView().findViewById(R.id.copytext)).getText().toString());
    }
}
