/*
 * Sends warning lines to android.util.Log under the caller's tag, and logs a null message as the
 * text "null".
 */
package com.yixia.videoeditor.commom.log;

import android.util.Log;

/**
 * Short log calls under a caller's tag, through android.util.Log.
 */
public class Logger {

	private Logger() {
	}

	/** A warning under the given tag. */
	public static void w(String tag, String msg) {
		Log.w(tag, msg == null ? "null" : msg);
	}
}
