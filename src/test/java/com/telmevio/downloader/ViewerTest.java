/*
 * Checks the two media viewer screens under Robolectric. The image screen receives a URL in its
 * "src" extra, pointing at bytes served by the TestPages rule, and must show the fetched picture.
 * The video screen receives a URL in its "vid" extra, and ShadowVideoView records the URI and the
 * play or pause state its buttons set.
 */
package com.telmevio.downloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.VideoView;

import com.beetechnica.twitter.facebook.posts.downloader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    @Rule
    public final TestPages pages = new TestPages();

    @Test
    public void imageScreenShowsTheLinkedImage() throws Exception {
        // The served body is a real PNG from the project's drawables, so decoding it yields a
        // known size.
        pages.put("/media/a.png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon_gif.png")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), imageview.class).putExtra("src", pages.url("/media/a.png"));
        ImageView image = Robolectric.buildActivity(imageview.class, intent).setup().get().findViewById(R.id.image);
        // The image loads asynchronously, so the test waits for a drawable before reading it.
        TestPages.waitFor(() -> image.getDrawable() != null);
        // 48 is that PNG's width as decoded in the test environment.
        assertEquals(48, image.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void videoScreenPlaysAndPausesTheLinkedVideo() {
        // Nothing is downloaded here; the shadow only records the URI.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), videoPlayer.class).putExtra("vid", "https://video.twimg.com/v.mp4");
        videoPlayer activity = Robolectric.buildActivity(videoPlayer.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video));
        assertEquals("https://video.twimg.com/v.mp4", video.getVideoURIString());
        // Setup alone must leave the video started, before any button is clicked.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        activity.findViewById(R.id.pause).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        activity.findViewById(R.id.play).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
