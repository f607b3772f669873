/*
 * Plays rounds started from the PLAY cell and checks the round screen, wrong taps, the timed find,
 * the reward screen and the hint dialog. A find is placed at an exact elapsed time by moving
 * Robolectric's clock relative to the round's recorded start. After a find, the reward activity is
 * only recorded as started, so nextRound replays the pause, the result and the resume that bring
 * the player back to a new round.
 */
package net.brivabex.anomaly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import net.brivabex.anomaly.model.AnomalyItem;
import net.brivabex.anomaly.prefs.AnomalySettings;
import net.brivabex.views.HintDialog;

/**
 * A round, from PLAY to the next round.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "net.brivabex.anomaly") // the round's clock is Robolectric's
public class RoundTest {

    /**
     * Expects a ColorDrawable background; a background of any other kind throws
     * ClassCastException.
     */
    static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static int wrongIndex(AnomalyFragment round) {
        // Any cell but the correct one: 1 when the anomaly is at 0, otherwise 0.
        return round.correctIndex == 0 ? 1 : 0;
    }

    /**
     * Taps the anomaly the given time after the round began and returns the reward screen's intent;
     * the tap's animation takes about one frame more.
     */
    static Intent findAnomaly(MainActivity activity, AnomalyFragment round, long millis) {
        // Moves the clock so that uptimeMillis equals startTime + millis. For example, with a
        // start of 5000, a current time of 5300 and millis of 1200, the clock advances 900 ms to
        // 6200.
        ShadowSystemClock.advanceBy(Duration.ofMillis(round.startTime + millis - SystemClock.uptimeMillis()));
        TestApp.cell(round, round.correctIndex).performClick();
        TestApp.idle();
        // The reward screen is started for a result, so it is read here rather than from
        // getNextStartedActivity.
        return Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Comes back from the reward screen as Android does, and returns the round that then shows. */
    static AnomalyFragment nextRound(ActivityController<MainActivity> main, Intent reward) {
        // The activity is paused and stopped before the result arrives, as when another screen
        // covers it.
        main.pause().stop();
        Shadows.shadowOf(main.get()).receiveResult(reward, Activity.RESULT_CANCELED, null);
        main.restart().start().resume();
        TestApp.idle();
        // The new round is found by its tag, so it must be added under fragmentAnomaly again.
        return (AnomalyFragment) main.get().getSupportFragmentManager().findFragmentByTag("fragmentAnomaly");
    }

    @Test
    public void playShowsTheRound() {
        MainActivity activity = TestApp.launch().get();
        // Saving 1234 ms first lets the round show it as 1.234 seconds.
        AnomalySettings.saveBestTime(activity, 1234);
        AnomalyFragment round = TestApp.play(activity);
        AnomalyItem item = round.gameMeta;

        int background = Color.parseColor(activity.getString(item.colorId));
        assertEquals(background, color(round.getView().findViewById(R.id.frameAnomaly)));
        assertEquals(background, color(round.gridView));
        assertEquals(background, color(round.getView().findViewById(R.id.viewHintContainer)));
        // The adapter holds rows times columns cells, and only the one at correctIndex shows the
        // anomaly picture.
        assertEquals(item.rows * item.columns, round.gridView.getAdapter().getCount());
        for (int i = 0; i < item.rows * item.columns; i++) {
            int picture = TestApp.drawableId(((ImageView) TestApp.cell(round, i)).getDrawable());
            assertEquals(i == round.correctIndex ? item.anomalyImage : item.normalImage, picture);
        }
        assertEquals("1.234 seconds",
                ((TextView) round.getView().findViewById(R.id.textViewBestResponse)).getText().toString());
        // The toolbar title is empty during a round; back restores Anomaly, as MenuTest checks.
        assertEquals("", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void aRoundOutlivesRotation() {
        ActivityController<MainActivity> main = TestApp.launch();
        AnomalyFragment round = TestApp.play(main.get());
        // The order stored before rotation must still match afterwards, so recreating the activity
        // must not reshuffle.
        String order = PreferenceManager.getDefaultSharedPreferences(main.get()).getString("seq", null);

        main.recreate();
        TestApp.idle();
        MainActivity activity = main.get();
        // There is one fragment after recreate, the restored round, with no second copy added.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        AnomalyFragment restored = (AnomalyFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
        assertEquals(round.gameMeta.normalImage, restored.gameMeta.normalImage);
        assertEquals(order, PreferenceManager.getDefaultSharedPreferences(activity).getString("seq", null));
        activity.onBackPressed();
        TestApp.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof MenuFragment);
    }

    @Test
    public void wrongTapVibratesAndPlaysTheButtonSound() {
        MainActivity activity = TestApp.launch().get();
        AnomalyFragment round = TestApp.play(activity);

        // There is no idle after the tap, so the count, the 50 ms vibration and the button sound
        // happen at once, and the round stays.
        TestApp.cell(round, wrongIndex(round)).performClick();

        assertEquals(1, round.wrongTaps);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(50, Shadows.shadowOf(vibrator).getMilliseconds());
        assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(round.buttonSound).getState());
        assertSame(round, activity.getSupportFragmentManager().findFragmentByTag("fragmentAnomaly"));
    }

    @Test
    public void findingTheAnomalySavesTheBestTimeAndOpensTheReward() {
        MainActivity activity = TestApp.launch().get();
        AnomalyFragment round = TestApp.play(activity);

        Intent reward = findAnomaly(activity, round, 1200);

        assertEquals(RewardedActivity.class.getName(), reward.getComponent().getClassName());
        long response = reward.getLongExtra("response", 0);
        // 20 ms of slack covers the tap's animation frame past the set time.
        assertEquals(1200, response, 20);
        // update marks a new best, which getBestTime then returns.
        assertTrue(reward.getBooleanExtra("update", false));
        assertEquals(response, AnomalySettings.getBestTime(activity));
        // The round fragment is gone once the reward screen opens.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragmentAnomaly"));
    }

    @Test
    public void wrongTapsAddASecondEachFromTheSecondOn() {
        ActivityController<MainActivity> main = TestApp.launch();
        MainActivity activity = main.get();
        AnomalyFragment round = TestApp.play(activity);
        TestApp.cell(round, wrongIndex(round)).performClick();
        Intent reward = findAnomaly(activity, round, 1000);
        long oneWrongTap = reward.getLongExtra("response", 0);
        // With one wrong tap the response stays near the 1000 ms find time, so a first wrong tap
        // adds nothing.
        assertEquals(1000, oneWrongTap, 20);

        round = nextRound(main, reward);
        TestApp.cell(round, wrongIndex(round)).performClick();
        TestApp.cell(round, wrongIndex(round)).performClick();
        reward = findAnomaly(activity, round, 1000);
        // This is the same 1000 ms find as before, so the exact 2000 ms difference comes only from
        // the two wrong taps.
        assertEquals(oneWrongTap + 2000, reward.getLongExtra("response", 0));
        assertFalse("a slower time is no best", reward.getBooleanExtra("update", true));
        // The stored best keeps the first round's faster time.
        assertEquals(oneWrongTap, AnomalySettings.getBestTime(activity));
    }

    @Test
    public void rewardScreenThenTheNextRound() {
        ActivityController<MainActivity> main = TestApp.launch();
        MainActivity activity = main.get();
        AnomalyFragment first = TestApp.play(activity);
        Intent intent = findAnomaly(activity, first, 1200);

        // Builds the reward screen from the recorded intent, since Robolectric does not start it.
        RewardedActivity reward = Robolectric.buildActivity(RewardedActivity.class, intent).setup().get();
        assertEquals("SUPERB!", ((TextView) reward.findViewById(R.id.textViewRewardedWord)).getText());
        // The time is shown in seconds to three decimals, so 1208 ms shows as 1.208 seconds.
        assertEquals(String.format("%.3f seconds", intent.getLongExtra("response", 0) / 1000f),
                ((TextView) reward.findViewById(R.id.textViewResponse)).getText());
        assertEquals(View.VISIBLE, reward.findViewById(R.id.textViewNewBestTime).getVisibility());
        assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(reward.celebrationPlayer).getState());

        // Play next finishes the reward screen, and nextRound then plays the return to the game.
        reward.findViewById(R.id.lPlaynext).performClick();
        assertTrue(reward.isFinishing());
        AnomalyFragment next = nextRound(main, intent);
        // The next round shows another picture, so a find advances the order.
        assertNotEquals(first.gameMeta.normalImage, next.gameMeta.normalImage);
    }

    @Test
    public void rewardBandsAtTheirEdges() {
        // Each row gives a response in ms, a word and a star count, taken on both sides of each
        // edge: 1500 still gives SUPERB with four stars, 1501 gives EXCELLENCE with three, and so
        // on down to 15001 with none.
        Object[][] bands = {
                {1500L, "SUPERB!", 4}, {1501L, "EXCELLENCE!", 3}, {3500L, "EXCELLENCE!", 3},
                {3501L, "NICE!", 2}, {8000L, "NICE!", 2}, {8001L, "GOOD!", 1},
                {15000L, "GOOD!", 1}, {15001L, "WELL DONE!", 0},
        };
        int[] stars = {R.id.imageViewStar1, R.id.imageViewStar2, R.id.imageViewStar3, R.id.imageViewStar4};
        for (Object[] band : bands) {
            // update false means no new best, so the new-best line stays gone and no celebration
            // player is made.
            Intent intent = new Intent().putExtra("response", (long) band[0]).putExtra("update", false);
            RewardedActivity reward = Robolectric.buildActivity(RewardedActivity.class, intent).setup().get();
            assertEquals(band[1], ((TextView) reward.findViewById(R.id.textViewRewardedWord)).getText());
            int shown = 0;
            for (int star : stars) {
                // Counts how many of the four stars are visible.
                shown += reward.findViewById(star).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            assertEquals("stars for " + band[0], band[2], shown);
            assertEquals(View.GONE, reward.findViewById(R.id.textViewNewBestTime).getVisibility());
            assertNull(reward.celebrationPlayer);
        }
    }

    @Test
    public void hintShowsBothPicturesAndCloses() {
        MainActivity activity = TestApp.launch().get();
        AnomalyFragment round = TestApp.play(activity);

        round.getView().findViewById(R.id.viewHint).performClick();

        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof HintDialog && hint.isShowing());
        // The hint is cancelable, so back can also close it.
        assertTrue(Shadows.shadowOf(hint).isCancelable());
        // The dialog's container takes the round's background colour.
        assertEquals(round.backgroundColor, color(hint.findViewById(R.id.viewDialogContainer)));
        assertEquals(round.gameMeta.anomalyImage,
                TestApp.drawableId(((ImageView) hint.findViewById(R.id.imageViewAnomaly)).getDrawable()));
        assertEquals(round.gameMeta.normalImage,
                TestApp.drawableId(((ImageView) hint.findViewById(R.id.imageViewNom)).getDrawable()));
        // The close image dismisses the dialog.
        hint.findViewById(R.id.imageViewClose).performClick();
        assertFalse(hint.isShowing());
    }
}
