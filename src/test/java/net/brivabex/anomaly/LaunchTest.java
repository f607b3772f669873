/*
 * Starts the app from its launcher intent and checks the state that start-up leaves, all in one
 * pass: the application class, build mode, toolbar, menu fragment, log lines, stored picture
 * order, music and ad settings. The music checks step the activity through pause and resume to see
 * the player follow it.
 */
package net.brivabex.anomaly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import lib.common.config.BuildSettings;

/**
 * The app starts from its manifest as a device's launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsTheMenu() {
        ActivityController<MainActivity> main = TestApp.launch();
        MainActivity activity = main.get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertEquals(BuildSettings.Mode.release, BuildSettings.mode);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Anomaly", toolbar.getTitle());
        assertNotNull("the drawer toggle", toolbar.getNavigationIcon());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof MenuFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContent).isResumed());
        // Cell 6 of the menu grid holds the PLAY title.
        assertEquals("PLAY", ((TextView) TestApp.menuCell(activity, 6).findViewById(R.id.textViewMenuTitle)).getText());

        // Only the first FirebaseAnalytics line is read, so app_open must be the first event
        // logged.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("app_open"));
        // Exactly one FirebaseRemoteConfig line is expected after start-up.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseRemoteConfig").size());
        // seq holds the picture order as JSON, in the form PictureOrderTest reads, and start-up
        // must already have stored it.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("seq", null));
        assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(activity.music).getState());
        main.pause();
        assertEquals("the music waits in the background", ShadowMediaPlayer.State.PAUSED,
                Shadows.shadowOf(activity.music).getState());
        main.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(activity.music).getState());
        RequestConfiguration ads = MobileAds.getRequestConfiguration();
        // 1 is the child-directed tag. It survives BannerLoader because that loader builds on the
        // current configuration.
        assertEquals(1, ads.getTagForChildDirectedTreatment());
        assertEquals("G", ads.getMaxAdContentRating());
    }
}
