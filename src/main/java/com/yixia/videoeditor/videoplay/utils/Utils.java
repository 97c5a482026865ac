/*
 * Computes the pixel sizes the player's views take for each screen type, and toggles window flags
 * tied to playback. measureSize builds on measureSizeTextureViewGroup: the box comes first from
 * the screen type and orientation, then fitInto shrinks the video into it while keeping its ratio.
 * Both methods return a size as a two-element array of width and height.
 */
package com.yixia.videoeditor.videoplay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.WindowManager;

import com.yixia.videoeditor.commom.utils.DeviceUtils;

/**
 * Sizes and window flags for the video player. The screen types are MPVideoPlayer's: 10 list,
 * 11 full screen, 12 detail, 13 tiny window, 14 induce.
 */
public class Utils {

	/**
	 * These must match MPVideoPlayer's full-screen and tiny-window codes; every other type, list,
	 * detail and induce included, gets the list box.
	 */
	private static final int SCREEN_FULL = 11;
	private static final int SCREEN_TINY = 13;

	/** The tiny window is a square box of the screen width divided by this, the video fitted in. */
	private static final float TINY_WINDOW_DIVISOR = 2.3410404f;

	private Utils() {
	}

	/**
	 * Keeps the screen on while a video plays. Only an Activity has a window to flag; other contexts
	 * (the tiny window's service) are left alone.
	 */
	public static void setScreenOnWhilePlaying(Context context, boolean screenOn) {
		if (context instanceof Activity && ((Activity) context).getWindow() != null) {
			if (screenOn) {
				((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

	/** Whether the user allows the screen to rotate with the device (system auto-rotate setting). */
	public static boolean isOpenSensorGravity(Context context) {
		if (context == null) {
			return false;
		}
		try {
			// The default of 0 makes a missing setting count as auto-rotate off, and any failure
			// to read it also counts as off.
			return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Size of the video view for a player of the given screen type: the video fitted, with its aspect
	 * ratio kept, into the player's box (see measureSizeTextureViewGroup). Returns null while the video
	 * size is not known.
	 */
	public static int[] measureSize(Context context, int screenType, int videoWidth, int videoHeight, int orientation) {
		if (context == null || videoWidth <= 0 || videoHeight <= 0) {
			return null;
		}
		// For full screen this fits the video into the display: a 1920 x 1080 landscape display
		// and a 640 x 480 video give 1440 x 1080. A 0 x 0 tiny box cannot reach this point,
		// because the size check above already rejected unknown video sizes.
		int[] box = measureSizeTextureViewGroup(context, screenType, videoWidth, videoHeight, orientation);
		return fitInto(videoWidth, videoHeight, box[0], box[1]);
	}

	/**
	 * Size of the box that holds the video view: in full screen the whole display, turned to the
	 * orientation; in the tiny window the video fitted into a square of screen width / 2.341 (so a
	 * 16:9 video on a 1080 px screen gives 461 x 259); in the list and detail a box of the screen width
	 * and 211/375 of it, as PlayItemViewHolder sizes the player. A tiny window of unknown video size
	 * gives 0 x 0, which callers replace with their own default.
	 */
	public static int[] measureSizeTextureViewGroup(Context context, int screenType, int videoWidth, int videoHeight,
			int orientation) {
		int screenWidth = DeviceUtils.getScreenWidth(context);
		if (screenType == SCREEN_FULL) {
			int w = DeviceUtils.getDisplayRealWidth(context);
			int h = DeviceUtils.getDisplayRealHeight(context);
			// The sides are sorted so the result follows the requested orientation rather than the
			// way the display is turned now; an orientation that is neither landscape nor portrait
			// (unspecified, or plain sensor) falls back to the current one.
			int longSide = Math.max(w, h);
			int shortSide = Math.min(w, h);
			boolean landscape;
			if (isLandscape(orientation)) {
				landscape = true;
			} else if (isPortrait(orientation)) {
				landscape = false;
			} else {
				landscape = w > h;
			}
			return landscape ? new int[] { longSide, shortSide } : new int[] { shortSide, longSide };
		} else if (screenType == SCREEN_TINY) {
			if (videoWidth <= 0 || videoHeight <= 0) {
				return new int[] { 0, 0 };
			}
			// Truncated to whole pixels, so a 1080 px screen gives a 461 px square.
			int side = (int) (screenWidth / TINY_WINDOW_DIVISOR);
			return fitInto(videoWidth, videoHeight, side, side);
		}
		// Integer math truncates, so a 1080 px width gives a 1080 x 607 box.
		return new int[] { screenWidth, screenWidth * 211 / 375 };
	}

	/**
	 * The fixed, reverse, sensor and user variants all count; SCREEN_ORIENTATION_SENSOR and
	 * unspecified match neither this nor isPortrait.
	 */
	private static boolean isLandscape(int orientation) {
		return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
				|| orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				|| orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
	}

	private static boolean isPortrait(int orientation) {
		return orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				|| orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
				|| orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
				|| orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
	}

	/** The largest size of the video's aspect ratio that fits into boxWidth x boxHeight. */
	private static int[] fitInto(int videoWidth, int videoHeight, int boxWidth, int boxHeight) {
		// If either size is 0 or less, the box comes back unchanged, so an unknown box passes
		// through as 0 x 0.
		if (videoWidth <= 0 || videoHeight <= 0 || boxWidth <= 0 || boxHeight <= 0) {
			return new int[] { boxWidth, boxHeight };
		}
		// Compared as products, so no rounding: the video is wider than the box when w/h > W/H.
		if ((long) videoWidth * boxHeight >= (long) videoHeight * boxWidth) {
			// Here the width is the limit: a 1920 x 1080 video in a 461 x 461 box gives 461 x 259.
			// The long math keeps the product from overflowing int.
			return new int[] { boxWidth, (int) ((long) boxWidth * videoHeight / videoWidth) };
		}
		// Here the height is the limit: a 480 x 640 video in a 461 x 461 box gives 345 x 461.
		return new int[] { (int) ((long) boxHeight * videoWidth / videoHeight), boxHeight };
	}
}
