/*
 * Hosts the game in one container that swaps between the menu and a game round, always under the
 * tag "fragmentAnomaly"; menuShown tracks which of the two is showing. PLAY in the menu calls
 * showGame, which takes the next round from the settings and shows a new AnomalyFragment. A
 * correct tap in that round comes back to onClick, which removes the round and opens
 * RewardedActivity. When that activity returns, onActivityResult only sets resultPending, and
 * onResumeFragments then starts the next round. Background music follows the speaker setting and
 * the activity's pause and resume, and ad requests are set up for child-directed, G-rated content.
 */
package net.brivabex.anomaly;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import lib.common.core.FeatureFlag;
import lib.common.util.Logger;
import lib.common.util.StoreLauncher;
import net.brivabex.anomaly.model.AnomalyItem;
import net.brivabex.anomaly.prefs.AnomalySettings;

public class MainActivity extends FragmentActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, FeatureFlag {

    FirebaseRemoteConfig remoteConfig;
    FirebaseAnalytics analytics;
    /**
     * Incremented on each showGame call.
     */
    int roundNumber = 1;
    /**
     * True while the container holds the menu rather than a round. It decides what back does.
     */
    boolean menuShown;
    /**
     * Set when RewardedActivity returns and cleared once the next round has started.
     */
    boolean resultPending;
    /**
     * Looping background player, set to null when music is switched off.
     */
    MediaPlayer music;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);

        analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("app_open", null);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetching and activating run asynchronously, and the returned task is not awaited.
        remoteConfig.fetchAndActivate();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Runs only on first creation. After recreation the fragment manager restores whichever
        // fragment was showing, and no reshuffle happens.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, MenuFragment.class.getName());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.mainContent, fragment, "fragmentAnomaly");
            transaction.commit();

            AnomalySettings.reshuffle(this);
        }
        // Derived from the restored fragment rather than saved state, so an activity recreated
        // mid-round still knows that back should return to the menu.
        menuShown = !(getSupportFragmentManager().findFragmentByTag("fragmentAnomaly") instanceof AnomalyFragment);

        // music
        toggleMusic(AnomalySettings.isSpeakerOn(this));

        // ads
        RequestConfiguration.Builder builder = com.google.android.gms.ads.MobileAds.getRequestConfiguration()
                .toBuilder()
                .setTagForChildDirectedTreatment(1)
                .setMaxAdContentRating("G");
        // Tags later ad requests as child-directed, with a maximum rating of G to match the
        // banners' own setting.
        com.google.android.gms.ads.MobileAds.setRequestConfiguration(builder.build());
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Next, during a round, it returns to the menu and calls
        // stepBack. Only from the menu does it fall through to the default.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            if (!menuShown) {
                Fragment fragment = Fragment.instantiate(this, MenuFragment.class.getName());
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.mainContent, fragment, "fragmentAnomaly");
                transaction.commit();
                ((Toolbar) findViewById(R.id.toolbar)).setTitle(R.string.app_name);
                // Called when a round is left by back, as the counterpart of nextAnomaly in
                // showGame.
                AnomalySettings.stepBack(this);
                menuShown = true;
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each branch hands off to another app, with failures logged; the drawer closes in every
        // case.
        if (id == R.id.googlePlayStore) {
            StoreLauncher.openStorePage(this);
        }
        else if (id == R.id.shareAppLink) {
            try {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Shares a plain-text store link built from this app's package name.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(sharingIntent);
            } catch (Exception e) {
                Logger.error("ANOMALY", "share a link to facebook", e);
            }
        }
        else if (id == R.id.privacy) {
            try {
                Uri uri = Uri.parse("https://apps.example/anomaly/privacypolicy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Starts the viewer only if some activity can handle the intent.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            } catch (Exception e) {
                Logger.error("ANOMALY", "share a link to facebook", e);
            }
        }

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Three click sources reach this method: the menu PLAY label, the correct cell of a round
        // (tagged by AnomalyFragment), and the menu speaker icon.
        case R.id.textViewMenuTitle:
            showGame();
            break;
        case R.id.imageViewAnomaly:
            // Cleared here, then set again by onActivityResult when the reward screen returns.
            resultPending = false;
            // tag holds the response time and whether it is a new best time
            long[] result = (long[]) view.getTag();

            long responseTime = result[0];
            boolean newBestTime = result[1] != 0;

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The round is removed before the reward screen opens, so the container stays empty
            // until the next showGame.
            transaction.remove(getSupportFragmentManager().findFragmentByTag("fragmentAnomaly"));
            transaction.commit();

            Intent intent = new Intent(this, RewardedActivity.class);
            intent.putExtra("response", responseTime);
            intent.putExtra("update", newBestTime);

            View container = findViewById(R.id.clMain);
            // Zooms the reward screen in from the centre of the main layout. The zero start size
            // makes it grow from a point.
            ActivityOptions options = ActivityOptions
                    .makeScaleUpAnimation(container, container.getWidth() / 2, container.getHeight() / 2,
                            0, 0);
            // Request code 7 is not checked later; any result leads to the next round.
            startActivityForResult(intent, 7, options.toBundle());
            break;
        case R.id.imageViewSpeaker:
            // Flips the stored setting, then starts or stops the music to match it.
            AnomalySettings.setSpeakerOn(this, !AnomalySettings.isSpeakerOn(this));
            toggleMusic(AnomalySettings.isSpeakerOn(this));
            break;
        }
    }

    @Override
    public boolean isEnabled(Context context) {
        return false;
    }

    /**
     * true creates and starts a new looping player. false stops and releases the current one and
     * clears the field. Errors are only logged.
     */
    void toggleMusic(boolean playMusic) {
        try {
            if (playMusic) {
                music = MediaPlayer.create(this, R.raw.lost_jungle);
                music.setLooping(true);
                music.start();
            } else {
                music.stop();
                music.release();
                music = null;
            }
        } catch (Exception e) {
            Logger.log("ANOMALY", "audio error " + e.getLocalizedMessage());
        }
    }

    /**
     * Takes the next round from the settings and replaces the container content with a new
     * AnomalyFragment. The round is passed under "gamemeta", the key the fragment reads in
     * onCreate.
     */
    void showGame() {
        roundNumber++;
        AnomalyItem next = AnomalySettings.nextAnomaly(this);

        Bundle args = new Bundle();
        args.putSerializable("gamemeta", next);

        Fragment fragment = Fragment.instantiate(this, AnomalyFragment.class.getName());
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.mainContent, fragment, "fragmentAnomaly");
        transaction.commit();

        ((Toolbar) findViewById(R.id.toolbar)).setTitle("");
        menuShown = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The round is not started here but in onResumeFragments, after the fragment state has
        // been restored and committing a transaction is allowed.
        resultPending = true;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Runs the deferred round start once.
        if (resultPending) {
            showGame();
            resultPending = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes the paused player only if the speaker setting is on.
        if (AnomalySettings.isSpeakerOn(this) && music != null) {
            music.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (music != null) {
            music.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the music player before the activity goes away.
        toggleMusic(false);
        super.onDestroy();
    }
}
