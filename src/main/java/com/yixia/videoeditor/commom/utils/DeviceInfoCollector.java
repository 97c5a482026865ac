/*
 * A process-wide singleton over one private SharedPreferences file. collect gathers device facts
 * through DeviceUtils and NetworkUtils into one JSON string under the data key, and readSavedData
 * returns that string. isReported and markReported keep a separate flag, so a new collect never
 * clears it. readSavedData gives "" until collect has run once.
 */
package com.yixia.videoeditor.commom.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gathers the facts about this device that the activation report sends, keeps them, and
 * remembers whether the activation report went through.
 */
public class DeviceInfoCollector {

	private static final String PREFS_NAME = "device_info_collector";
	private static final String KEY_DATA = "data";
	private static final String KEY_REPORTED = "reported";

	/**
	 * volatile so that the double-checked getInstance hands other threads a fully built instance.
	 */
	private static volatile DeviceInfoCollector instance;

	private final Context context;
	private final SharedPreferences preferences;

	private DeviceInfoCollector(Context context) {
		Context app = context.getApplicationContext();
		// Keeps the application context so the singleton holds no Activity. The passed context is
		// used only when getApplicationContext gives null.
		this.context = app != null ? app : context;
		this.preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static DeviceInfoCollector getInstance(Context context) {
		// Only the first call's context is used; later calls get the same instance whatever
		// context they pass.
		if (instance == null) {
			synchronized (DeviceInfoCollector.class) {
				if (instance == null) {
					instance = new DeviceInfoCollector(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Reads the device facts now and saves them as one JSON object, replacing what an earlier call
	 * saved: model, brand, manufacturer, Android version and API level, screen, processor,
	 * identifiers, SIM operator and network kind.
	 */
	public synchronized void collect() {
		JSONObject json = new JSONObject();
		try {
			json.put("model", DeviceUtils.getDeviceModel());
			json.put("brand", DeviceUtils.getDeviceBrand());
			json.put("manufacturer", DeviceUtils.getManufacturer());
			json.put("device", Build.DEVICE);
			json.put("os_version", DeviceUtils.getReleaseVersion());
			// Stored as a JSON number, unlike the text fields around it.
			json.put("sdk_version", DeviceUtils.getSDKVersionInt());
			json.put("resolution", DeviceUtils.getResolution(context));
			json.put("density", DeviceUtils.getScreenDensity(context));
			json.put("dpi", DeviceUtils.getDeviceDensityDpi(context));
			json.put("cpu", DeviceUtils.getCpuInfo());
			json.put("android_id", DeviceUtils.getAndroidId(context));
			String imei = DeviceUtils.getIMEI(context);
			// getIMEI can give null; an empty string keeps the key present in the JSON.
			json.put("imei", imei == null ? "" : imei);
			json.put("mac", DeviceUtils.getLocalMacAddress(context));
			json.put("carrier", DeviceUtils.getSimOperatorInfo(context));
			json.put("network", NetworkUtils.getNetworkTypeName(context));
		} catch (JSONException e) {
			// put only fails on non-finite numbers; keep what was gathered
		}
		// apply writes to disk later but updates the in-memory map at once, so an immediate
		// readSavedData already sees the new text.
		preferences.edit().putString(KEY_DATA, json.toString()).apply();
	}

	/** The JSON text saved by the last {@link #collect()}, or "" before the first one. */
	public String readSavedData() {
		return preferences.getString(KEY_DATA, "");
	}

	/** Whether the activation report with this device's data went through. */
	public boolean isReported() {
		return preferences.getBoolean(KEY_REPORTED, false);
	}

	/** Records that the activation report went through. */
	public void markReported() {
		// Set once; nothing in this class clears it again.
		preferences.edit().putBoolean(KEY_REPORTED, true).apply();
	}
}
