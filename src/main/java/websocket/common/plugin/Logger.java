/*
 * Static logging helpers that write every message under the one ByteSync tag.
 */
package websocket.common.plugin;

import android.util.Log;

/**
 * The sync SDK's own logger, over android.util.Log under one tag.
 */
public class Logger {
    private static final String TAG = "ByteSync";

    public static void d(String msg) {
        // String.valueOf logs a null message as the text null instead of passing null on.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * debug and error repeat d and e at the same levels; verbose is the only one at Log.v.
     */
    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
