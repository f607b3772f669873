/*
 * Asks, given a Context, whether a feature is switched on.
 */
package lib.common.core;

import android.content.Context;

public interface FeatureFlag {

    boolean isEnabled(Context context);
}
