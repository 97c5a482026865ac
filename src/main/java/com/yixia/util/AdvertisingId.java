package com.yixia.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The advertising id of the device, for the ad SDK. Read where the system offers it in its
 * settings ("advertising_id", unless the user limited ad tracking); Google Play services, which
 * hold the id on other devices, are not part of this app.
 */
public class AdvertisingId {

	private static volatile String id;
	private static volatile boolean initialized;

	private AdvertisingId() {
	}

	/**
	 * Reads the id once per process and returns it; null when the device offers none or the user
	 * limited ad tracking.
	 */
	public static String initialize(Context context) {
		if (!initialized && context != null) {
			synchronized (AdvertisingId.class) {
				if (!initialized) {
					try {
						Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
						int limited = Settings.Secure.getInt(app.getContentResolver(), "limit_ad_tracking", 0);
						String value = Settings.Secure.getString(app.getContentResolver(), "advertising_id");
						id = limited == 0 && value != null && value.length() > 0 ? value : null;
					} catch (Exception e) {
						id = null;
					}
					initialized = true;
				}
			}
		}
		return id;
	}
}
