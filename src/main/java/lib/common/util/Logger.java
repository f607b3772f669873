package lib.common.util;

import android.content.Context;
import android.util.Log;

/**
 * Logger writes debug lines only when debug logging is on, errors always.
 */
public class Logger {

    /**
     * False until init runs, so debug lines before then are dropped.
     */
    private static boolean debug;

    /**
     * The context is unused; only the flag is kept.
     */
    public static void init(Context context, boolean debugEnabled) {
        debug = debugEnabled;
    }

    public static void log(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
