/*
 * Sets the shared build mode to release when the process starts, then initialises logging. The
 * second argument to Logger.init is true only for a mode other than release, so here it is false.
 */
package net.brivabex.anomaly;

import android.app.Application;
import android.content.Context;

import lib.common.config.BuildSettings;
import lib.common.core.FeatureFlag;
import lib.common.util.Logger;

public class MainApplication extends Application implements FeatureFlag {

    private final BuildSettings.Mode buildMode = BuildSettings.Mode.release;

    @Override
    public void onCreate() {
        super.onCreate();
        BuildSettings.mode = buildMode;
        Logger.init(this, !BuildSettings.Mode.release.equals(buildMode));
    }

    @Override
    public boolean isEnabled(Context context) {
        return false;
    }

}
