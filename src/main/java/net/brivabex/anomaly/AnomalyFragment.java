/*
 * Shows one round of a spot-the-odd-one-out game: a grid of rows × columns identical images in
 * which one randomly chosen cell shows the anomaly image instead. The round's AnomalyItem must be
 * in the arguments under "gamemeta" before onCreate, which also picks the odd cell and starts the
 * clock. Cell taps reach onClick, and the image tag holds the cell's position. A correct tap
 * computes the response time and stores a possible best time. It then rewrites the tag as a result
 * pair and passes the view to the host activity, which must be a MainActivity.
 */
package net.brivabex.anomaly;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;

import java.util.Random;

import lib.common.ads.BannerLoader;
import lib.common.ads.ContentRating;
import lib.common.util.Logger;
import net.brivabex.anomaly.model.AnomalyItem;
import net.brivabex.anomaly.prefs.AnomalySettings;
import net.brivabex.views.HintDialog;

public class AnomalyFragment extends Fragment implements  View.OnClickListener {

    /**
     * Round description from the arguments. It supplies the grid size, the colour resource and
     * both image resources.
     */
    AnomalyItem gameMeta;
    GridView gridView;
    /**
     * Position of the single anomaly cell, from 0 to rows*columns-1. For example, a 4×5 grid gives
     * 0..19.
     */
    int correctIndex;
    int backgroundColor;
    /**
     * Wall-clock millis taken in onCreate. The response time is measured from here, so time spent
     * building the view counts too.
     */
    long startTime;
    /**
     * Number of taps on ordinary cells this round. It feeds the time penalty on a correct tap.
     */
    int wrongTaps;
    /**
     * Obtained only when the speaker setting is on at creation.
     */
    Vibrator vibrator;
    MediaPlayer rightSound;
    MediaPlayer buttonSound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameMeta = (AnomalyItem) getArguments().getSerializable("gamemeta");
        // The bound of nextInt is exclusive, so the index always falls inside the grid.
        correctIndex = new Random().nextInt(this.gameMeta.rows * this.gameMeta.columns);

        // Sound resources are prepared only if the speaker setting is on at creation. onClick
        // checks the setting again and tests the players for null.
        if (AnomalySettings.isSpeakerOn(getActivity())) {
            try {
                vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                rightSound = MediaPlayer.create(getActivity(), R.raw.right);

                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Sets the device music stream to 85% of its maximum, truncated. A maximum of 15
                // gives (int) 12.75 = 12.
                audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC, (int) (streamMaxVolume * 0.85), AudioManager.FLAG_PLAY_SOUND);
                buttonSound = MediaPlayer.create(getActivity(), R.raw.button_chopper);
            } catch (Exception e) {
                Logger.error("ANOMALY", "prepare audio error", e);
            }
        }
        startTime = System.currentTimeMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_anomaly, container, false);
        AdView adView = fragmentView.findViewById(R.id.adView);
    	loadBannerAd(adView);

        // colorId names a string resource holding a colour text that parseColor reads. The same
        // colour paints the frame, grid, ad strip and hint container so they read as one surface.
        backgroundColor = Color.parseColor(getString(gameMeta.colorId));
        fragmentView.findViewById(R.id.frameAnomaly).setBackgroundColor(backgroundColor);

    	gridView = fragmentView.findViewById(R.id.gridAnomaly);
        gridView.setBackgroundColor(backgroundColor);

        fragmentView.findViewById(R.id.lAds).setBackgroundColor(backgroundColor);

        AnomalyAdapter anomalyAdapter = new AnomalyAdapter();
        gridView.setNumColumns(gameMeta.columns);
        gridView.setAdapter(anomalyAdapter);

        fragmentView.findViewById(R.id.viewHint).setOnClickListener(this);
        fragmentView.findViewById(R.id.viewHintContainer).setBackgroundColor(backgroundColor);

        // Long.MAX_VALUE means no best time is stored yet, so the label keeps its layout text.
        // Otherwise millis are shown as seconds: 2345 becomes "2.345 seconds".
        long bestTime = AnomalySettings.getBestTime(getActivity());
        if (bestTime != Long.MAX_VALUE) {
            ((TextView) fragmentView.findViewById(R.id.textViewBestResponse))
                    .setText(String.format("%.3f seconds",
                            (float) bestTime / 1000));
        }
        return fragmentView;
    }

    @Override
    public void onDestroy() {

        // Frees the native player resources. Both players stay null when sound was off at
        // creation.
        try {
            if (rightSound != null) {
                rightSound.release();
            }
            if (buttonSound != null) {
                buttonSound.release();
            }
        } catch (Exception e) {
            Logger.error("ANOMALY", "destroy media players error", e);
        }
        super.onDestroy();
    }

    /**
     * Feeds the grid rows*columns cells. The anomaly cell has view type 1 and every other cell has
     * type 0.
     */
    class AnomalyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gameMeta.columns * gameMeta.rows;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two types keep recycled views apart by image. getView still sets the image on every
            // bind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == correctIndex ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Each newly inflated cell gets the fragment as its click listener once. The
                // position tag is refreshed on every bind below, so recycled cells report the
                // right position.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_anomaly_bitmap, parent, false);
                holder = new ViewHolder();
                holder.image = convertView.findViewById(R.id.imageViewAnomaly);
                holder.image.setOnClickListener(AnomalyFragment.this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.image.setTag(position);

            switch (getItemViewType(position)) {
                case 0:
                    holder.image.setImageResource(gameMeta.normalImage);
                    break;
                case 1:
                    holder.image.setImageResource(gameMeta.anomalyImage);
                    break;
            }

            // Until the grid is measured its height is 0, and cells keep their layout height. Once
            // measured, each cell gets an equal share; for example, 900 px over 6 rows gives 150
            // px.
            if (gridView.getHeight() > 0) {
                holder.image.getLayoutParams().height = gridView.getHeight() / gameMeta.rows;
            }

            return convertView;
        }
    }

    /**
     * Banner request limited to the G content rating, with test device ids taken from resources.
     */
    void loadBannerAd(AdView adView) {
    	BannerLoader loader = new BannerLoader(getActivity(), null);
    	loader.contentRating = ContentRating.G;
    	loader.setTestDeviceIds(getResources().getStringArray(R.array.adsTestDeviceIds));
    	loader.load(adView, -1);
    }

    /**
     * Keeps the cell's image view on the row view, so findViewById runs once per inflated cell.
     */
    class ViewHolder {
        ImageView image;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewAnomaly:
                // The tag is a boxed Integer position, so equals compares it by value with the
                // autoboxed correctIndex.
                if (view.getTag().equals(correctIndex)) {
                    view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_out));
                    if (AnomalySettings.isSpeakerOn(getActivity())) {
                        if (rightSound != null) {
                            rightSound.start();
                        }
                    }
                    // For example, 3200 ms elapsed with 3 wrong taps gives 3200 + 3000 = 6200. A
                    // single wrong tap adds nothing.
                    long responseTime = System.currentTimeMillis() - startTime;
                    // more than one wrong tap adds a second per wrong tap
                    if (wrongTaps > 1) {
                        responseTime += wrongTaps * 1000;
                    }

                    // saveBestTime reports whether this time became the new best, and that flag
                    // travels with the time.
                    boolean newBestTime = AnomalySettings.saveBestTime(getActivity(), responseTime);
                    // Replaces the position tag with {responseTime, 1 or 0}. MainActivity.onClick
                    // reads it back as a long array under the same view id.
                    view.setTag(new long[] { responseTime, newBestTime ? 1 : 0 });
                    ((MainActivity) getActivity()).onClick(view);
                } else {
                    // Wrong taps never end the round. They raise the counter and, with sound on,
                    // give a 50 ms vibration and a click.
                    wrongTaps++;
                    if (AnomalySettings.isSpeakerOn(getActivity()) && buttonSound != null) {
                        vibrator.vibrate(50);
                        buttonSound.start();
                    }
                }
                break;
            case R.id.viewHint:
                // The hint dialog shows the anomaly and normal images side by side. It closes on
                // cancel or through the close icon.
                final HintDialog hintDialog = new HintDialog(getActivity(), R.layout.fragment_hint);
                hintDialog.findViewById(R.id.viewDialogContainer).setBackgroundColor(backgroundColor);
                hintDialog.setCancelable(true);
                hintDialog.findViewById(R.id.imageViewClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hintDialog.dismiss();
                    }
                });
                ((ImageView) hintDialog.findViewById(R.id.imageViewAnomaly)).setImageResource(gameMeta.anomalyImage);
                ((ImageView) hintDialog.findViewById(R.id.imageViewNom)).setImageResource(gameMeta.normalImage);
                hintDialog.show();
                break;
        }
    }

}
