package com.yixia.util;

import android.util.Log;

/**
 * Log output of the ad SDK, through android.util.Log.
 */
public class Logger {

	private static final String DEFAULT_TAG = "YXAdSdk";

	private Logger() {
	}

	private static String text(String msg) {
		return msg == null ? "null" : msg;
	}

	/** A debug message under the SDK's tag. */
	public static void d(String msg) {
		Log.d(DEFAULT_TAG, text(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag == null ? DEFAULT_TAG : tag, text(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag == null ? DEFAULT_TAG : tag, text(msg));
	}

	/** An error with its stack trace; the tag names the place it happened. */
	public static void e(String tag, Throwable tr) {
		Log.e(tag == null ? DEFAULT_TAG : tag, tr == null ? "null" : String.valueOf(tr.getMessage()), tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag == null ? DEFAULT_TAG : tag, text(msg), tr);
	}
}
