/*
 * Shows the result of a finished round. It reads the response time in millis and a new-best flag
 * from the starting intent, picks a praise word and hides stars by time band, and shows the time
 * in seconds. A fast new best plays a short celebration sound if the speaker setting is on.
 * Tapping the play-next area finishes the activity and returns to MainActivity, which then starts
 * the next round.
 */
package net.brivabex.anomaly;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import lib.common.util.Logger;
import net.brivabex.anomaly.prefs.AnomalySettings;

public class RewardedActivity extends Activity {

    /**
     * Millis, already including any wrong-tap penalty. It is 0 if the extra is missing.
     */
    long responseTime;
    boolean newBestTime;
    String rewardWord;
    MediaPlayer celebrationPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewarded);

        findViewById(R.id.lPlaynext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            responseTime = getIntent().getLongExtra("response", 0);
            newBestTime = getIntent().getBooleanExtra("update", false);
            // Each band includes its upper limit. Up to 1500 no star is hidden, and each later
            // band (to 3500, 8000, 15000, then above) hides one more. For example, 2000 ms shows
            // "EXCELLENCE!" with star 1 hidden and "2.000 seconds".
            if (responseTime <= 1500) {
                rewardWord = "SUPERB!";
            } else if (responseTime > 1500 && responseTime <= 3500) {
                rewardWord = "EXCELLENCE!";
                findViewById(R.id.imageViewStar1).setVisibility(View.GONE);
            } else if (responseTime > 3500 && responseTime <= 8000) {
                rewardWord = "NICE!";
                findViewById(R.id.imageViewStar1).setVisibility(View.GONE);
                findViewById(R.id.imageViewStar2).setVisibility(View.GONE);
            } else if (responseTime > 8000 && responseTime <= 15000) {
                rewardWord = "GOOD!";
                findViewById(R.id.imageViewStar1).setVisibility(View.GONE);
                findViewById(R.id.imageViewStar2).setVisibility(View.GONE);
                findViewById(R.id.imageViewStar3).setVisibility(View.GONE);
            } else if (responseTime > 15000) {
                rewardWord = "WELL DONE!";
                findViewById(R.id.imageViewStar1).setVisibility(View.GONE);
                findViewById(R.id.imageViewStar2).setVisibility(View.GONE);
                findViewById(R.id.imageViewStar3).setVisibility(View.GONE);
                findViewById(R.id.imageViewStar4).setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.textViewRewardedWord)).setText(rewardWord);
            ((TextView) findViewById(R.id.textViewResponse))
                        .setText(String.format("%.3f seconds",
                        (float) responseTime / 1000));

            // Shows the new-best label only when the flag from the game screen is set.
            findViewById(R.id.textViewNewBestTime).setVisibility(newBestTime ? View.VISIBLE : View.GONE);

            // Strictly below 1500, so a new best of exactly 1500 ms counts as SUPERB but plays no
            // sound.
            if (newBestTime && responseTime < 1500 && AnomalySettings.isSpeakerOn(this)) {
                try {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Same 85% music-volume setting as the game screen.
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            (int) (streamMaxVolume * 0.85),
                            AudioManager.FLAG_PLAY_SOUND);

                    celebrationPlayer = MediaPlayer.create(this, R.raw.oh_nice);
                    celebrationPlayer.start();
                } catch (Exception e) {
                    Logger.error("ANOMALY", e.getMessage(), e);
                }
            }

        } catch (Exception e) {
            // Any failure while filling the screen is logged, and the rest of the layout stays as
            // inflated.
            Logger.error("ANOMALY", e.getMessage(), e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the celebration player, if one was created, when the screen closes; errors here
        // are ignored.
        try {
            if (celebrationPlayer != null) {
                celebrationPlayer.release();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
