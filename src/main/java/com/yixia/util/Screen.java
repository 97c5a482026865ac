/*
 * Static helpers that read the screen's width and height in pixels from the given context's
 * resource display metrics.
 */
package com.yixia.util;

import android.content.Context;

/**
 * Screen size of the device, in pixels.
 */
public class Screen {

	private Screen() {
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
