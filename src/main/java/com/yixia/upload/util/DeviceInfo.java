/*
 * Reads Android Build values for the OS release, model, manufacturer and brand, returning each
 * through StringSanitizer, the release through its version method.
 */
package com.yixia.upload.util;

import android.os.Build;

/**
 * 描述：设备信息
 */
public class DeviceInfo {

	public static String getOsVersion() {
		return StringSanitizer.sanitizeVersion(Build.VERSION.RELEASE);
	}
	public static String getDeviceModel() {
		return StringSanitizer.sanitize(Build.MODEL);
	}

	public static String getDeviceManufacturer() {
		return StringSanitizer.sanitize(Build.MANUFACTURER);
	}

	public static String getDeviceBrand() {
		return StringSanitizer.sanitize(Build.BRAND);
	}
}
