package com.yixia.util;

import android.os.Build;

/**
 * Facts about the device for the ad SDK's reports.
 */
public class Device {

	private Device() {
	}

	/** The phone and its system. */
	public static class OS {

		private OS() {
		}

		/** The brand, e.g. "Xiaomi". */
		public static String getDeviceBrand() {
			return Build.BRAND;
		}

		/** The model, e.g. "MI 8". */
		public static String getModel() {
			return Build.MODEL;
		}
	}
}
