/*
 * Shared helpers that start MainActivity from the package's launcher intent, drain the main
 * looper, reach menu and round cells, start a round, and read which resource a drawable was made
 * from. launch and play idle before returning, so any work posted by the start or the tap has
 * already run.
 */
package net.brivabex.anomaly;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Launches the app as a device's launcher would and taps as a player would.
 */
class TestApp {

    static ActivityController<MainActivity> launch() {
        // every sound of the app can be played
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.brivabex.anomaly");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return controller;
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static View menuCell(MainActivity activity, int position) {
        return ((GridView) activity.findViewById(R.id.gridMenu)).getChildAt(position);
    }

    static AnomalyFragment play(MainActivity activity) {
        menuCell(activity, 6).findViewById(R.id.textViewMenuTitle).performClick();
        idle();
        return (AnomalyFragment) activity.getSupportFragmentManager().findFragmentByTag("fragmentAnomaly");
    }

    static View cell(AnomalyFragment round, int position) {
        // Builds the cell from the adapter rather than from the grid's children, so any position
        // can be reached whatever has been laid out.
        return round.gridView.getAdapter().getView(position, null, round.gridView)
                .findViewById(R.id.imageViewAnomaly);
    }

    static int drawableId(android.graphics.drawable.Drawable drawable) {
        return Shadows.shadowOf(drawable).getCreatedFromResId();
    }
}
