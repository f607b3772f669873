/*
 * Chooses puzzle images in a shuffled but repeatable order and keeps the player's settings in the
 * app's default SharedPreferences. The key "seq" holds a JSON array that is a permutation of row
 * numbers in the entries table, and "index" holds the current position in it. nextAnomaly moves
 * that position forward and turns the chosen row into an AnomalyItem, building the sequence first
 * if none is stored. reshuffle replaces the sequence, and stepBack moves the position back one so
 * the next nextAnomaly call repeats an entry. The speaker flag ("speaker") and the best time
 * ("br") are plain preference reads and writes that need no singleton state.
 */
package net.brivabex.anomaly.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import lib.common.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.brivabex.anomaly.R;
import net.brivabex.anomaly.model.AnomalyItem;

import org.json.JSONArray;

/**
 * AnomalySettings singleton performs random image selection.
 */
public class AnomalySettings {
    /**
     * Created lazily by getInstance; only the sequence methods go through it, and the other public
     * methods are static and stateless.
     */
    private static AnomalySettings instance;
    // anomaly image, normal image, color name, and two size values per entry
    private final int[][] entries = {
            {R.drawable.an1_anom, R.drawable.an1_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an2_anom, R.drawable.an2_nom, R.string.color2, 5, 6},
            {R.drawable.an3_anom, R.drawable.an3_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an4_anom, R.drawable.an4_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an5_anom, R.drawable.an5_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an6_anom, R.drawable.an6_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an7_anom, R.drawable.an7_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an8_anom, R.drawable.an8_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an9_anom, R.drawable.an9_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an10_anom, R.drawable.an10_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an11_anom, R.drawable.an11_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an12_anom, R.drawable.an12_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an13_anom, R.drawable.an13_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an14_anom, R.drawable.an14_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an15_anom, R.drawable.an15_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an16_anom, R.drawable.an16_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an17_anom, R.drawable.an17_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an18_anom, R.drawable.an18_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an19_anom, R.drawable.an19_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an20_anom, R.drawable.an20_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an21_anom, R.drawable.an21_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an22_anom, R.drawable.an22_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an23_anom, R.drawable.an23_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an24_anom, R.drawable.an24_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an25_anom, R.drawable.an25_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an26_anom, R.drawable.an26_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an27_anom, R.drawable.an27_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an28_anom, R.drawable.an28_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an29_anom, R.drawable.an29_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an30_anom, R.drawable.an30_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an31_anom, R.drawable.an31_nom, R.string.colorBlack, 5, 6},
            {R.drawable.an32_anom, R.drawable.an32_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an33_anom, R.drawable.an33_nom, R.string.color33, 5, 6},
            {R.drawable.an34_anom, R.drawable.an34_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an35_anom, R.drawable.an35_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an36_anom, R.drawable.an36_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an37_anom, R.drawable.an37_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an38_anom, R.drawable.an38_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an39_anom, R.drawable.an39_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an40_anom, R.drawable.an40_nom, R.string.color40, 5, 6},
            {R.drawable.an41_anom, R.drawable.an41_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an42_anom, R.drawable.an42_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an43_anom, R.drawable.an43_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an44_anom, R.drawable.an44_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an45_anom, R.drawable.an45_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an46_anom, R.drawable.an46_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an47_anom, R.drawable.an47_nom, R.string.color47, 6, 7},
            {R.drawable.an48_anom, R.drawable.an48_nom, R.string.color47, 5, 6},
            {R.drawable.an49_anom, R.drawable.an49_nom, R.string.color49, 5, 6},
            {R.drawable.an50_anom, R.drawable.an50_nom, R.string.color49, 5, 6},
            {R.drawable.an51_anom, R.drawable.an51_nom, R.string.color51, 5, 6},
            {R.drawable.an52_anom, R.drawable.an52_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an53_anom, R.drawable.an53_nom, R.string.colorWhite, 6, 7},
            {R.drawable.an54_anom, R.drawable.an54_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an55_anom, R.drawable.an55_nom, R.string.colorWhite, 3, 3},
            {R.drawable.an56_anom, R.drawable.an56_nom, R.string.colorWhite, 3, 3},
            {R.drawable.an57_anom, R.drawable.an57_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an58_anom, R.drawable.an58_nom, R.string.color58, 5, 6},
            {R.drawable.an59_anom, R.drawable.an59_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an60_anom, R.drawable.an60_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an61_anom, R.drawable.an61_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an62_anom, R.drawable.an62_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an63_anom, R.drawable.an63_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an64_anom, R.drawable.an64_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an65_anom, R.drawable.an65_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an66_anom, R.drawable.an66_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an67_anom, R.drawable.an67_nom, R.string.color67, 6, 6},
            {R.drawable.an68_anom, R.drawable.an68_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an69_anom, R.drawable.an69_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an70_anom, R.drawable.an70_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an71_anom, R.drawable.an71_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an72_anom, R.drawable.an72_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an73_anom, R.drawable.an73_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an74_anom, R.drawable.an74_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an75_anom, R.drawable.an75_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an76_anom, R.drawable.an76_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an77_anom, R.drawable.an77_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an78_anom, R.drawable.an78_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an79_anom, R.drawable.an79_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an80_anom, R.drawable.an80_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an81_anom, R.drawable.an81_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an82_anom, R.drawable.an82_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an83_anom, R.drawable.an83_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an84_anom, R.drawable.an84_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an85_anom, R.drawable.an85_nom, R.string.colorBlack, 5, 6},
            {R.drawable.an86_anom, R.drawable.an86_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an87_anom, R.drawable.an87_nom, R.string.color87, 5, 6},
            {R.drawable.an88_anom, R.drawable.an88_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an89_anom, R.drawable.an89_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an90_anom, R.drawable.an90_nom, R.string.color90, 5, 6},
            {R.drawable.an91_anom, R.drawable.an91_nom, R.string.colorBlack, 6, 6},
            {R.drawable.an92_anom, R.drawable.an92_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an93_anom, R.drawable.an93_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an94_anom, R.drawable.an94_nom, R.string.colorWhite, 5, 6},
            {R.drawable.an95_anom, R.drawable.an95_nom, R.string.color95, 4, 6},
            {R.drawable.an96_anom, R.drawable.an96_nom, R.string.color96, 4, 6},
            {R.drawable.an97_anom, R.drawable.an97_nom, R.string.colorWhite, 4, 6},
    };
    /**
     * Holds the last permutation built by shuffleSequence in memory; buildAnomaly reads the
     * persisted "seq" string instead of this field.
     */
    private int[] order = new int[entries.length];

    /**
     * Private so the only instance comes from getInstance.
     */
    private AnomalySettings() {
    }

    /**
     * Rewinds the stored position by one, stopping at 0. buildAnomaly advances before reading, so
     * a stored 6 becomes 5 here and then 6 again on the next nextAnomaly call, which shows the
     * same entry again.
     */
    public static void stepBack(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        int index = preferences.getInt("index", 0);

        index--;
        if (index < 0) {
            index = 0;
        }

        // commit writes synchronously, so a nextAnomaly call made right after this sees the new
        // position.
        preferences.edit().putInt("index", index).commit();
    }

    /**
     * Long.MAX_VALUE means no best time is stored yet, and it is the same default saveBestTime
     * compares against.
     */
    public static long getBestTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("br", Long.MAX_VALUE);
    }

    /**
     * Returns the same object after the first call.
     */
    private static AnomalySettings getInstance() {
        if (instance == null) {
            instance = new AnomalySettings();
        }

        return instance;
    }

    /**
     * Defaults to true, so the speaker counts as on until setSpeakerOn stores false.
     */
    public static boolean isSpeakerOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("speaker", true);
    }

    public static AnomalyItem nextAnomaly(Context context) {
        return getInstance().buildAnomaly(context);
    }

    /**
     * Moves the stored position forward one step, wrapping to 0 at the end, and builds an item
     * from the entries row that the sequence holds at that position.
     */
    private AnomalyItem buildAnomaly(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        String seq = preferences.getString("seq", null);
        int index = 0;

        // When no sequence is stored, one is built and saved, but index stays 0, so this call uses
        // the first row of entries. That row is also the first front image that shuffleSequence
        // places at position 0.
        if (seq == null) {
            shuffleSequence(context);
        } else {
            try {
                JSONArray array = new JSONArray(seq);

                int position = preferences.getInt("index", 0);
                // Advances before reading, so the stored index is always the position of the entry
                // shown last.
                position++;
                // Wraps around: with 97 entries, a stored 96 becomes 97, which is not below the
                // length, so it restarts at 0.
                if (position >= array.length()) {
                    position = 0;
                }

                index = array.getInt(position);

                preferences.edit().putInt("index", position).commit();
            } catch (Exception ex) {
                Logger.error("ANOMALY", "error " + ex.getMessage(), ex);
            }
        }
        // If the stored sequence names a row past the end of the table, the first row is used
        // instead of indexing out of bounds.
        if (index >= entries.length) {
            index = 0;
        }
        int[] data = entries[index];

        AnomalyItem anom = new AnomalyItem();

        // nextInt(2) returns 0 or 1, so rows and columns are each 4 or 5, picked independently.
        anom.rows = new Random().nextInt(2) + 4;
        anom.columns = (new Random()).nextInt(2) + 4;
        anom.anomalyImage = data[0];
        anom.normalImage = data[1];
        anom.colorId = data[2];

        return anom;
    }

    /**
     * Replaces any stored sequence with a new permutation and resets the position to 0.
     */
    public static void reshuffle(Context context) {
        getInstance().shuffleSequence(context);
    }

    /**
     * Builds a random permutation of every row number, moves eight chosen rows to the front, and
     * saves the result as "seq" with "index" set to 0.
     */
    private void shuffleSequence(Context context) {
        order = new int[entries.length];

        // Holds the row numbers not yet placed; each pick removes one, so no row appears twice in
        // the result.
        List<Integer> remaining = new ArrayList<Integer>();

        int ind = 0;

        for (int i = 0; i < order.length; i++) {
            remaining.add(i);
        }

        // Picks a random remaining row for each slot until one is left. For example, with
        // remaining [0,1,2] and randInd 1, order[0] becomes 1 and remaining becomes [0,2].
        while (remaining.size() > 1) {
            int randInd = (new Random()).nextInt(remaining.size());

            order[ind] = remaining.get(randInd);
            remaining.remove(randInd);

            ind++;
        }

        // Places the single remaining row in the last slot. This loop runs once unless the table
        // is empty.
        while (!remaining.isEmpty()) {
            order[ind] = remaining.get(0);
            remaining.remove(0);
            ind++;
        }

        // Rows are matched by their normal image (column 1), so this list picks rows by drawable
        // and not by position in the table.
        int[] frontImages = new int[]{R.drawable.an1_nom, R.drawable.an9_nom, R.drawable.an18_nom, R.drawable.an79_nom,
                R.drawable.an51_nom, R.drawable.an83_nom, R.drawable.an58_nom, R.drawable.an68_nom};

        // moves the listed images to the front of the sequence
        for (int i = 0; i < frontImages.length; i++) {
            // For frontImages[i], finds the slot holding that row and swaps it into slot i. A
            // later front image that gets moved out of slot i is found again on its own pass, so
            // slots 0 to 7 end up holding these eight rows in list order.
            for (int k = 0; k < order.length; k++) {
                // Each normal drawable appears in only one row, so at most one slot matches per
                // pass.
                if (frontImages[i] == entries[order[k]][1]) {
                    int entry = order[k];
                    order[k] = order[i];
                    order[i] = entry;
                }
            }
        }

        // Stores the permutation as row numbers, for example "[0,8,17,...]", which buildAnomaly
        // reads back with getInt.
        JSONArray array = new JSONArray();

        for (int i : order) {
            array.put(i);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        preferences.edit().putString("seq", array.toString()).commit();
        // Resetting to 0 means the next buildAnomaly advances to position 1 before reading.
        preferences.edit().putInt("index", 0).commit();
    }

    /**
     * commit makes the change visible at once to isSpeakerOn.
     */
    public static void setSpeakerOn(Context context, boolean on) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("speaker", on).commit();
    }

    /**
     * Stores time only if it is positive and shorter than the stored best, and returns whether it
     * did. With nothing stored, the default Long.MAX_VALUE lets any positive time through. With
     * 5000 stored, 4200 is saved and returns true, while 6000 or 0 returns false and leaves 5000
     * in place.
     */
    public static boolean saveBestTime(Context context, long time) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        long stored = preferences.getLong("br", Long.MAX_VALUE);
        boolean newBestTime = time > 0 && time < stored;

        if (newBestTime) {
            preferences.edit().putLong("br", time).commit();
        }

        return newBestTime;
    }

}
