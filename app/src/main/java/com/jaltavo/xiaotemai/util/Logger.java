/*
 * Sends app log lines to android.util.Log at info, debug or error level under one shared tag.
 */
package com.jaltavo.xiaotemai.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "xiaotemai";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
