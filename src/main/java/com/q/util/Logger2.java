/*
 * Writes debug-level lines under one tag; a null message is logged as the text "null" instead of
 * being passed on.
 */
package com.q.util;

import android.util.Log;

/**
 * Log output of the session-statistics module, under one tag.
 */
public final class Logger2 {

    private static final String TAG = "QSession";

    private Logger2() {
    }

    public static void log(String message) {
        Log.d(TAG, message == null ? "null" : message);
    }
}
