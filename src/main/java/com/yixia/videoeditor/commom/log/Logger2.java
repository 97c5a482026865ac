/*
 * Acts as a gate in front of android.util.Log. Every output method checks debugEnabled, which
 * starts false and has no setter in this class, so as shown each of them writes nothing. The
 * exception methods print the stack trace when debug is on and otherwise pass it to
 * recordThrowable. The overloads without a tag use one fixed default tag.
 */
package com.yixia.videoeditor.commom.log;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Logger2 {
    private static boolean debugEnabled = false;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * In debug the trace goes to standard error instead of through Log.
     */
    public static void logException(String message, Exception ex) {
        if (isDebugEnabled()) {
            ex.printStackTrace();
        } else {
            recordThrowable(message, ex);
        }
    }

    public static void logIoException(String message, IOException ex) {
        if (isDebugEnabled()) {
            ex.printStackTrace();
        } else {
            recordThrowable(message, ex);
        }
    }

    public static void logFileNotFoundException(String message,
            FileNotFoundException ex) {
        if (isDebugEnabled()) {
            ex.printStackTrace();
        } else {
            recordThrowable(message, ex);
        }
    }

    private static void recordThrowable(String message, Throwable ex) {
    }

    public static void debugTagged(String tag, String message) {
        if (isDebugEnabled()) {
            Log.d(tag, message);
        }
    }

    public static void debug(String message) {
        if (isDebugEnabled()) {
            Log.d("[miaopai]", message);
        }
    }

    public static void logStackTrace(Throwable tr) {
        if (isDebugEnabled()) {
            Log.e("[miaopai]", "", tr);
        }
    }

    /**
     * Overload that forwards with the default tag.
     */
    public static void infoTagged(String message) {
        infoTagged("[miaopai]", message);
    }

    public static void debugMessage(String message) {
        debug(message);
    }

    public static void infoTagged(String tag, String message) {
        if (isDebugEnabled()) {
            Log.i(tag, message);
        }
    }

    public static void errorTagged(String tag, String message) {
        if (isDebugEnabled()) {
            Log.e(tag, message);
        }
    }

    public static void error(String message) {
        if (isDebugEnabled()) {
            Log.e("[miaopai]", message);
        }
    }

    public static void errorWithThrowable(String tag, String message,
            Throwable tr) {
        if (isDebugEnabled()) {
            Log.e(tag, message, tr);
        }
    }

    public static void logError(String message, Throwable tr) {
        if (isDebugEnabled()) {
            Log.e("[miaopai]", message, tr);
        }
    }

    /**
     * The tag is the default tag plus the context's toString in brackets; a null message is
     * skipped, and any exception is swallowed.
     */
    public static void errorWithContext(Context context, String message) {
        try {
            if (isDebugEnabled() && message != null) {
                Log.e("[miaopai]" + (context != null ? "[" + context + "]" : ""), message);
            }
        } catch (Exception e) {
        }
    }

    public static void errorMessage(String message) {
        // A null context leaves just the default tag.
        errorWithContext(null, message);
    }

}
