/*
 * Static, stateless reads of device facts. Screen numbers come from the resources' DisplayMetrics
 * or the default Display. Identifiers come from TelephonyManager, Settings.Secure and WifiManager,
 * system properties from reflection on android.os.SystemProperties, and the processor from
 * /proc/cpuinfo. The soft keyboard is shown and hidden through InputMethodManager. Identifier and
 * property reads catch failures and give null or "" instead of throwing.
 */
package com.yixia.videoeditor.commom.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;

/**
 * Facts about the device: screen, identifiers, system version, soft keyboard.
 */
public class DeviceUtils {

	/** Answer of {@link #getBlackList()} for a device the recorder must not run in force mode on. */
	private static final String BLACKLISTED = "4";
	/** Answer of {@link #getBlackList()} for any other device. */
	private static final String NOT_BLACKLISTED = "0";

	/**
	 * Device models (Build.MODEL, compared ignoring case) that the local list marks as
	 * blacklisted for the recorder. No model is known to belong here yet.
	 */
	private static final String[] BLACKLISTED_MODELS = {};

	private DeviceUtils() {
	}

	// ---------------------------------------------------------------- screen

	/** Width of the display in pixels, as the app's windows see it. */
	public static int getScreenWidth(Context context) {
		// Can be smaller than getDisplayRealWidth, which includes system decorations.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Height of the display in pixels without the system bars. */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** Logical density (1.0 at 160 dpi). */
	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** Density in dots per inch, e.g. 480. */
	public static int getDeviceDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/** Screen size as "width x height" in pixels, e.g. "1080x1920". */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	/** Converts density-independent pixels to pixels, rounded. */
	public static int dipToPX(Context context, float dip) {
		// Adding 0.5 before the cast rounds positive results to the nearest pixel: 10 dip at
		// density 2.75 is 27.5 + 0.5 = 28.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Height of the status bar in pixels, the space that content drawn behind a transparent
	 * status bar has to leave free. 0 when the system does not say.
	 */
	public static int getNoStatusBarHeight(Context context) {
		if (context == null) {
			return 0;
		}
		// Looks up the framework's own dimension by name; getIdentifier gives 0 when there is no
		// such resource.
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			return context.getResources().getDimensionPixelSize(resId);
		}
		return 0;
	}

	/**
	 * The physical display size. getRealSize (API 17 and up) includes the system bars; below that,
	 * getSize does not.
	 */
	private static Point getRealSize(Context context) {
		Point size = new Point();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			Display display = wm.getDefaultDisplay();
			if (Build.VERSION.SDK_INT >= 17) {
				display.getRealSize(size);
			} else {
				display.getSize(size);
			}
		}
		// A missing WindowManager leaves size at 0x0, and a zero size from the Display is handled
		// the same way: both are replaced with the DisplayMetrics size.
		if (size.x <= 0 || size.y <= 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			size.set(dm.widthPixels, dm.heightPixels);
		}
		return size;
	}

	/** Full width of the display in pixels, system bars included. */
	public static int getDisplayRealWidth(Context context) {
		return getRealSize(context).x;
	}

	/** Full height of the display in pixels, system bars included. */
	public static int getDisplayRealHeight(Context context) {
		return getRealSize(context).y;
	}

	// ---------------------------------------------------------------- identifiers

	/**
	 * The IMEI (or MEID) of the phone, or null when the device has none or the app may not read it
	 * (no READ_PHONE_STATE permission, or Android 10 and later).
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getIMEI(Context context) {
		if (context == null) {
			return null;
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				return null;
			}
			// Throws without READ_PHONE_STATE; the catch below turns that into null.
			String id = tm.getDeviceId();
			// An empty id becomes null, so callers only need to test for null.
			return StringUtils.isEmpty(id) ? null : id;
		} catch (Exception e) {
			return null;
		}
	}

	/** Settings.Secure.ANDROID_ID, or "" when it cannot be read. */
	@SuppressLint("HardwareIds")
	public static String getAndroidId(Context context) {
		if (context == null) {
			return "";
		}
		try {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Normalizes a null setting to "", matching the other failure answers of this method.
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/** MAC address of the Wi-Fi interface as the system reports it, or "" when unknown. */
	@SuppressLint("HardwareIds")
	public static String getLocalMacAddress(Context context) {
		if (context == null) {
			return "";
		}
		try {
			// Gets WifiManager from the application context rather than the caller's context.
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null && info.getMacAddress() != null) {
					return info.getMacAddress();
				}
			}
		} catch (Exception e) {
			// not readable
		}
		return "";
	}

	/** Name of the SIM's operator (e.g. "China Mobile"), else its MCC+MNC code, else "". */
	public static String getSimOperatorInfo(Context context) {
		if (context == null) {
			return "";
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// The operator name is preferred; the numeric code is used only when the name is
				// empty.
				String name = tm.getSimOperatorName();
				if (StringUtils.isNotEmpty(name)) {
					return name;
				}
				String code = tm.getSimOperator();
				if (StringUtils.isNotEmpty(code)) {
					return code;
				}
			}
		} catch (Exception e) {
			// no SIM information
		}
		return "";
	}

	// ---------------------------------------------------------------- system

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/** The Android version, e.g. "9". */
	public static String getReleaseVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getSDKVersionInt() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= 9;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= 11;
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= 16;
	}

	public static boolean hasJellyBeanMr1() {
		return Build.VERSION.SDK_INT >= 17;
	}

	/**
	 * The processor as /proc/cpuinfo names it (its "Hardware", "model name" or "Processor" line),
	 * else Build.HARDWARE.
	 */
	public static String getCpuInfo() {
		BufferedReader reader = null;
		String hardware = null;
		String model = null;
		String processor = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines without a colon, such as blank separators between processor blocks, are
				// skipped.
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String key = line.substring(0, colon).trim();
				String value = line.substring(colon + 1).trim();
				// Empty values are skipped so that a later line with the same key can still fill
				// the field.
				if (value.length() == 0) {
					continue;
				}
				// Each field keeps its first non-empty value. "Processor" is matched
				// case-sensitively, so the lowercase per-core "processor" index lines are ignored;
				// the other two keys ignore case.
				if (hardware == null && "Hardware".equalsIgnoreCase(key)) {
					hardware = value;
				} else if (model == null && "model name".equalsIgnoreCase(key)) {
					model = value;
				} else if (processor == null && "Processor".equals(key)) {
					processor = value;
				}
			}
		} catch (Exception e) {
			// fall back to Build
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ignored) {
				}
			}
		}
		// Order of choice after reading: Hardware, then model name, then Processor. Build.HARDWARE
		// is used when the file gave none of them or could not be read.
		if (hardware != null) {
			return hardware;
		}
		if (model != null) {
			return model;
		}
		if (processor != null) {
			return processor;
		}
		return Build.HARDWARE;
	}

	/** Whether the system is Xiaomi's MIUI (it sets ro.miui.ui.version.name). */
	public static boolean isMIUI() {
		return StringUtils.isNotEmpty(getSystemProperty("ro.miui.ui.version.name"));
	}

	/** Whether the device is a Huawei P9 or P9 Plus (models EVA-* and VIE-*). */
	public static boolean isHuaweiP9() {
		// Null Build fields become "" so the string checks below can't throw.
		String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase();
		String model = Build.MODEL == null ? "" : Build.MODEL.toUpperCase();
		if (!manufacturer.contains("HUAWEI")) {
			return false;
		}
		// Besides the two prefixes, a model containing P9 anywhere also matches, as long as the
		// manufacturer check passed.
		return model.startsWith("EVA-") || model.startsWith("VIE-") || model.contains("P9");
	}

	/**
	 * The device part of the app's User-Agent, e.g. "Android 9; Pixel 3 Build/PQ3A": printable
	 * ASCII only, as HTTP header values must be.
	 */
	public static String getUserAgentDeviceInfo() {
		String info = "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID;
		StringBuilder sb = new StringBuilder(info.length());
		for (int i = 0; i < info.length(); i++) {
			char c = info.charAt(i);
			// Keeps only 0x20 to 0x7E and drops everything else rather than replacing it: a model
			// "Tëst" becomes "Tst".
			if (c >= 0x20 && c < 0x7f) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The local verdict on running the recorder in force mode: "4" when this model is on the local
	 * blacklist, else "0".
	 */
	public static String getBlackList() {
		String model = Build.MODEL;
		if (model != null) {
			for (String blacklisted : BLACKLISTED_MODELS) {
				// An exact match that ignores case; a model that only contains a listed name does
				// not match.
				if (blacklisted.equalsIgnoreCase(model)) {
					return BLACKLISTED;
				}
			}
		}
		return NOT_BLACKLISTED;
	}

	/** A system property (android.os.SystemProperties), null when it can't be read. */
	public static String getSystemProperty(String key) {
		try {
			// The class is reached by reflection. Catching Throwable also covers linkage errors,
			// so any failure gives null.
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method get = clazz.getMethod("get", String.class);
			// get is static, so the receiver passed to invoke is null.
			Object value = get.invoke(null, key);
			// Callers treat null and "" alike as an unset property.
			return value == null ? null : value.toString();
		} catch (Throwable e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- soft keyboard

	/** Shows the soft keyboard for the view. */
	public static void showSoftInput(Context context, View view) {
		if (context == null || view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// SHOW_IMPLICIT makes this an implicit request; the view is expected to have focus.
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** Hides the soft keyboard opened for the view. */
	public static void hideSoftInput(Context context, View view) {
		if (context == null || view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Hides by the view's window token, so any view in the same window will do.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Hides the soft keyboard of the activity's focused view (or of its window). */
	public static void hideSoftInput(Activity activity) {
		if (activity == null || activity.getWindow() == null) {
			return;
		}
		// Falls back to the decor view when nothing has focus, so a window token is still
		// available.
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		hideSoftInput(activity, view);
	}

	/**
	 * Whether the soft keyboard is open over the activity: the window's visible area is more than
	 * a quarter of the screen shorter than its root view.
	 */
	public static boolean isOpenSoftInput(Activity activity) {
		if (activity == null || activity.getWindow() == null) {
			return false;
		}
		View root = activity.getWindow().getDecorView().getRootView();
		Rect visible = new Rect();
		root.getWindowVisibleDisplayFrame(visible);
		// visible.bottom is where the covered part of the window starts, so the difference is the
		// covered height in pixels.
		int hidden = root.getHeight() - visible.bottom;
		// The threshold is a quarter of the real display height. On a 1920-pixel display, more
		// than 480 covered pixels counts as open, which a navigation bar alone does not reach.
		return hidden > getDisplayRealHeight(activity) / 4;
	}
}
