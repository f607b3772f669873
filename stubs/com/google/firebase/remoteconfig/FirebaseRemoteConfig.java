// Stand-in for Firebase Remote Config (not served here): there is no server to fetch from, so nothing
// is fetched and no value is activated; the attempt is written to the log.
package com.google.firebase.remoteconfig;

import android.util.Log;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Void here; Firebase returns a Task.
     */
    public void fetchAndActivate() {
        Log.i("FirebaseRemoteConfig", "fetchAndActivate: no server, nothing fetched");
    }
}
