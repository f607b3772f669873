/*
 * Runs reshuffle on a fresh context and checks the order it stores under seq as a JSON array. It
 * then checks how nextAnomaly walks that order by the stored index.
 */
package net.brivabex.anomaly;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.TreeSet;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.brivabex.anomaly.prefs.AnomalySettings;

/**
 * The picture order, kept in the default SharedPreferences.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureOrderTest {

    @Test
    public void reshuffleListsEveryEntryOnceWithTheListedPicturesFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AnomalySettings.reshuffle(context);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        JSONArray order = new JSONArray(preferences.getString("seq", null));

        TreeSet<Integer> entries = new TreeSet<>();
        for (int i = 0; i < order.length(); i++) {
            entries.add(order.getInt(i));
        }
        // 97 entries, 97 distinct values and none above 96 mean that no entry repeats.
        assertEquals(97, order.length());
        assertEquals(97, entries.size());
        assertEquals(96, (int) entries.last());
        // the entries of an1, an9, an18, an79, an51, an83, an58 and an68
        int[] listed = {0, 8, 17, 78, 50, 82, 57, 67};
        for (int i = 0; i < listed.length; i++) {
            assertEquals(listed[i], order.getInt(i));
        }

        // Right after reshuffle, the next picture belongs to the second listed entry, not the
        // first.
        assertEquals(R.drawable.an9_nom, AnomalySettings.nextAnomaly(context).normalImage);
        // commit writes at once, so the next call sees index 96, the last position, and wraps to
        // position 0.
        preferences.edit().putInt("index", order.length() - 1).commit();
        assertEquals("wraps to the first", R.drawable.an1_nom, AnomalySettings.nextAnomaly(context).normalImage);
    }
}
