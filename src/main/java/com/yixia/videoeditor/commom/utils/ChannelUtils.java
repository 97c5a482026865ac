/*
 * Works on two separate things, both through static methods. One is the distribution channel read
 * from the manifest meta-data. The other is the app's notification switch: isNotificationEnabled
 * asks NotificationManagerCompat, and openNotificationSettings picks the settings screen by API
 * level.
 */
package com.yixia.videoeditor.commom.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

/**
 * The app's distribution channel, and the notification switch of the app.
 */
public class ChannelUtils {

	/** Manifest meta-data key that holds the distribution channel. */
	private static final String CHANNEL_META_KEY = "UMENG_CHANNEL";
	/** Channel used when the manifest names none. */
	private static final String DEFAULT_CHANNEL = "yixia";

	private ChannelUtils() {
	}

	/**
	 * The distribution channel from the manifest's UMENG_CHANNEL meta-data, or "yixia" when the
	 * manifest has none.
	 */
	public static String getChannel(Context context) {
		// A null context skips the package lookup and gives the default channel.
		if (context == null) {
			return DEFAULT_CHANNEL;
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info != null && info.metaData != null) {
				// Meta-data values are not always strings (an all-digit value is stored as a
				// number), so the value is read as an Object and turned into text.
				Object value = info.metaData.get(CHANNEL_META_KEY);
				if (value != null && StringUtils.isNotEmpty(value.toString())) {
					return value.toString();
				}
			}
		} catch (Exception e) {
			// fall through to the default
		}
		// Reached when the meta-data or the key is missing, the value is empty, or the lookup
		// threw.
		return DEFAULT_CHANNEL;
	}

	/** Whether the user lets the app post notifications. */
	public static boolean isNotificationEnabled(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	/**
	 * Opens the system screen where the user turns the app's notifications on: the app's
	 * notification settings where the system has them, else the app's details screen. Throws when
	 * no screen can be opened, so the caller can tell the user.
	 */
	public static void openNotificationSettings(Context context) {
		Intent intent;
		String packageName = context.getPackageName();
		// API 26 and up use the public action with the EXTRA_APP_PACKAGE extra.
		if (Build.VERSION.SDK_INT >= 26) {
			intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
		} else if (Build.VERSION.SDK_INT >= 21) {
			// API 21 to 25 use the raw action string with the app_package and app_uid extras.
			intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
			intent.putExtra("app_package", packageName);
			intent.putExtra("app_uid", context.getApplicationInfo().uid);
		} else {
			// Below API 21 only the app's details screen can be opened, with a package: URI.
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", packageName, null));
		}
		// A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; an Activity
		// starts it in its own task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
