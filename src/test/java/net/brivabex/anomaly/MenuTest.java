/*
 * Drives the main menu through taps and drawer picks and checks what each one leaves behind: the
 * grid's layout and colours, the banner's size and request settings, the speaker toggle's effect
 * on music and round sounds, the order in which back undoes things, and the intents the drawer
 * starts. The helpers read a cell's background resource, step the drawer's slide by hand, and pick
 * a drawer item, returning the activity that the pick started.
 */
package net.brivabex.anomaly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

import net.brivabex.anomaly.prefs.AnomalySettings;

/**
 * The menu, the speaker, back and the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Reads the resource id that the cell container's background was made from, through
     * Robolectric's drawable shadow.
     */
    static int background(View cell) {
        return TestApp.drawableId(cell.findViewById(R.id.viewMenuContainer).getBackground());
    }

    /** Runs a second of the drawer's slide: Robolectric draws no frame, and drawing is what steps the slide. */
    static void settle(DrawerLayout drawer) {
        // Each pass moves the clock one 16 ms frame and calls computeScroll by hand to step the
        // slide, so 60 passes cover 960 ms.
        for (int frame = 0; frame < 60; frame++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    static Intent selectInDrawer(MainActivity activity, int item) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // false opens the drawer at once, without a slide, so the item is picked from a fully open
        // drawer.
        drawer.openDrawer(Gravity.START, false);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(item, 0);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // getNextStartedActivity removes the intent it returns, so each pick sees only what it
        // started itself, or null.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuShowsPlayAndLoadsTheBanner() {
        MainActivity activity = TestApp.launch().get();

        GridView grid = activity.findViewById(R.id.gridMenu);
        assertEquals(4, grid.getNumColumns());
        // 12 cells plus the speaker cell make 13 children, so with 4 columns the speaker sits
        // alone on a fourth row.
        assertEquals(13, grid.getChildCount());
        for (int i = 0; i < 12; i++) {
            // Only cell 6, PLAY, has the primary circle; the other eleven cells are yellow.
            assertEquals(i == 6 ? R.drawable.shape_circle_primary : R.drawable.shape_circle_yellow,
                    background(grid.getChildAt(i)));
        }
        assertNotNull(grid.getChildAt(12).findViewById(R.id.imageViewSpeaker));

        assertEquals("G", MobileAds.getRequestConfiguration().getMaxAdContentRating());
        // The test device list comes from the adsTestDeviceIds array and reaches the global
        // configuration through BannerLoader.
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.adsTestDeviceIds)),
                MobileAds.getRequestConfiguration().getTestDeviceIds());
        AdView banner = activity.findViewById(R.id.adView);
        android.util.DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // Full screen width in dp, truncated the same way BannerLoader computes it for a width of
        // -1.
        assertEquals((int) (screen.widthPixels / screen.density), banner.getAdSize().getWidth());
        assertEquals(AdSize.AUTO_HEIGHT, banner.getAdSize().getHeight());
        assertNotNull(banner.getAdRequest());
    }

    @Test
    public void speakerCellTogglesMusicAndSounds() {
        MainActivity activity = TestApp.launch().get();
        android.media.MediaPlayer music = activity.music;

        TestApp.menuCell(activity, 12).findViewById(R.id.imageViewSpeaker).performClick();
        TestApp.idle();
        assertFalse(AnomalySettings.isSpeakerOn(activity));
        // END means the player was released, not just paused, so turning sound back on needs a new
        // player; that is why activity.music is read again below.
        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(music).getState());
        View speaker = TestApp.menuCell(activity, 12);
        assertEquals(R.drawable.shape_circle_yellow, background(speaker));
        assertEquals(R.drawable.speaker_mute,
                TestApp.drawableId(((ImageView) speaker.findViewById(R.id.imageViewSpeaker)).getDrawable()));
        // With sound off, a new round creates neither sound player.
        AnomalyFragment round = TestApp.play(activity);
        assertNull(round.buttonSound);
        assertNull(round.rightSound);

        // Back returns to the menu so that the speaker can be tapped again.
        activity.onBackPressed();
        TestApp.idle();
        TestApp.menuCell(activity, 12).findViewById(R.id.imageViewSpeaker).performClick();
        TestApp.idle();
        assertTrue(AnomalySettings.isSpeakerOn(activity));
        assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(activity.music).getState());
        speaker = TestApp.menuCell(activity, 12);
        assertEquals(R.drawable.shape_circle_primary, background(speaker));
        assertEquals(R.drawable.speaker_high,
                TestApp.drawableId(((ImageView) speaker.findViewById(R.id.imageViewSpeaker)).getDrawable()));
    }

    @Test
    public void backClosesTheDrawerThenLeavesTheRoundThenTheApp() {
        MainActivity activity = TestApp.launch().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        // The first back only closes the open drawer, and settle lets the slide finish.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // Leaving a round with back must not advance the order, so the next PLAY shows the same
        // picture.
        int picture = TestApp.play(activity).gameMeta.normalImage;
        activity.onBackPressed();
        TestApp.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof MenuFragment);
        assertEquals("Anomaly", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals("the same picture comes next", picture, TestApp.play(activity).gameMeta.normalImage);

        // Back from the round returns to the menu, and back from the menu finishes the activity.
        activity.onBackPressed();
        TestApp.idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerOpensTheStoreSharesAndShowsThePrivacyPage() {
        MainActivity activity = TestApp.launch().get();
        String store = "https://play.google.com/store/apps/details?id=net.brivabex.anomaly";

        // By default Robolectric resolves no activity for market links, so the store item falls
        // back to the web link.
        assertEquals("nothing shows the market link", Uri.parse(store),
                selectInDrawer(activity, R.id.googlePlayStore).getData());
        Intent share = selectInDrawer(activity, R.id.shareAppLink);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT));
        assertNull("nothing shows the privacy page", selectInDrawer(activity, R.id.privacy));

        ShadowPackageManager packages = Shadows.shadowOf(activity.getPackageManager());
        ComponentName viewer = new ComponentName("app.viewer", "app.viewer.View");
        // One viewer handles both market and https views, so both links now resolve.
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(viewer, filter);
        assertEquals(Uri.parse("market://details?id=net.brivabex.anomaly"),
                selectInDrawer(activity, R.id.googlePlayStore).getData());
        // With a handler present, the privacy item starts a view of an https link.
        assertEquals("https", selectInDrawer(activity, R.id.privacy).getData().getScheme());
    }
}
