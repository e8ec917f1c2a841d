/*
 * Drives the tweet screen under Robolectric in a single test. It first checks the screen's static
 * state: the action bar title, the up arrow and the bar colour, the example text, the empty link
 * field and the ad row. It then presses the menu items. The "go" item is pressed twice: once with
 * no Twitter launcher installed, and again after one is registered in the shadow package manager,
 * so only the second press may start an activity. Pressing home must then finish the screen.
 */
package com.telmevio.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.beetechnica.twitter.facebook.posts.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class TweetScreenTest {

    @Test
    public void screenShowsItsBarAndOpensTwitterOrGoesUp() {
        tweetapi activity = Robolectric.buildActivity(tweetapi.class).setup().get();
        ActionBar bar = activity.getSupportActionBar();
        assertEquals("Tweet Downloader", bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The colour is compared as a full ARGB int, so the alpha byte 0xFF must match as well as
        // the RGB part.
        assertEquals(0xFF1DA1F2, TestPages.barColour(activity));
        assertEquals("Example: https://twitter.com/XXX/status/XXXXXXX", ((TextView) activity.findViewById(R.id.example)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.webeditor)).getText().toString());
        assertEquals("Ad", ((TextView) ((LinearLayout) activity.findViewById(R.id.unitads)).getChildAt(0)).getText().toString());

        // without the Twitter app, "go" starts nothing
        assertTrue(shadowOf(activity).clickMenuItem(R.id.go));
        // getNextStartedActivity returns null when nothing was started, and it removes what it
        // returns, so stale intents cannot leak into the next check.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.StartActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Both the activity and a MAIN/LAUNCHER filter are registered, so a lookup for a
        // launchable Twitter activity can now find this component.
        packages.addActivityIfNotPresent(twitter);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(twitter, launcher);
        shadowOf(activity).clickMenuItem(R.id.go);
        assertEquals(twitter, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());

        // android.R.id.home is the id the up arrow sends when tapped.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
