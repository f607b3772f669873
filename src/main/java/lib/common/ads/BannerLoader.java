/*
 * Sets the app-wide Mobile Ads request configuration to the chosen maximum content rating and test
 * device ids, then gives the banner view a size and a listener and starts its load. Because that
 * configuration is global, each load also changes it for every later ad request. contentRating
 * must be set before load is called, since load reads its name.
 */
package lib.common.ads;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Arrays;

/**
 * BannerLoader loads a banner of the given width with the content rating and test devices set.
 */
public class BannerLoader {

    public ContentRating contentRating;
    private final Context context;
    private final AdListener listener;
    private String[] testDeviceIds = new String[0];

    public BannerLoader(Context context, AdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setTestDeviceIds(String[] ids) {
        testDeviceIds = ids;
    }

    /**
     * Loads a banner into adView; width in dp, -1 for the screen's full width.
     */
    public void load(AdView adView, int width) {
        // toBuilder keeps the settings not touched here, such as the child-directed tag, from the
        // current configuration.
        RequestConfiguration configuration = MobileAds.getRequestConfiguration().toBuilder()
                .setMaxAdContentRating(contentRating.name())
                .setTestDeviceIds(Arrays.asList(testDeviceIds))
                .build();
        MobileAds.setRequestConfiguration(configuration);

        if (width < 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Pixels to dp: 1080 pixels at density 2.625 give 411 dp, because the cast drops the
            // fraction.
            width = (int) (metrics.widthPixels / metrics.density);
        }
        adView.setAdSize(new AdSize(width, AdSize.AUTO_HEIGHT));
        adView.setAdListener(listener);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
