/*
 * Static helpers that read facts from the application context: network and screen state,
 * permissions, the device id, package and version data, and the channel kept in the module's
 * preferences file, which DeviceIds shares through prefs. Several lookups catch failures and
 * return "" or false instead of throwing. encode prepares each report value before HttpUtil
 * form-encodes it.
 */
package com.q.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;

import com.yixia.videoeditor.commom.utils.ChannelUtils;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App, device and network facts the session module reports, and the value encoding of its reports.
 */
public final class AppUtils {

    /** Version of this session module, sent with each report. */
    public static final String SDK_VERSION = "1.0.0";

    /**
     * Package-private so DeviceIds uses the same file; the install id and the channel are kept
     * side by side in it.
     */
    static final String PREFS_NAME = "com.q.prefs";
    private static final String KEY_CHANNEL = "channel";

    private AppUtils() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service and a runtime failure of the lookup, such as a SecurityException,
            // both count as no network.
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only a network that is connected right now counts; one that is still connecting gives
        // false.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only a connected active Wi-Fi network counts; mobile or any other transport gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Whether the screen is on (the device is interactive). */
    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also counts the app's own permissions when no IPC call is
        // in progress.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The device's id: its Android id, "" when there is none. */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException ignored) {
        }
        // A missing id and a failed lookup both give "", which DeviceIds.getUid then hashes as it
        // is.
        return id == null ? "" : id;
    }

    /** The reporting app: its package name. */
    public static String getFrom(Context context) {
        return context.getPackageName();
    }

    /**
     * The channel the app was handed out through, as given to {@link #setChannel}; before that the
     * app's channel as {@link ChannelUtils#getChannel} gives it.
     */
    public static String getChannel(Context context) {
        // ChannelUtils.getChannel is evaluated on every call because it is the default argument,
        // but its result is used only when no channel was stored; a stored empty channel still
        // wins.
        return prefs(context).getString(KEY_CHANNEL, ChannelUtils.getChannel(context));
    }

    public static void setChannel(Context context, String channel) {
        // apply writes to disk asynchronously, but the in-memory value changes at once, so a
        // getChannel right after this call already sees it.
        prefs(context).edit().putString(KEY_CHANNEL, channel == null ? "" : channel).apply();
    }

    /** The app's version name, "" when unknown. */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can be null when the manifest declares none; that case and a failed
            // lookup both give "".
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSdkVersion(Context context) {
        return SDK_VERSION;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Current time in seconds since the epoch. */
    public static long getTimestamp() {
        // Integer division drops the milliseconds, e.g. 12345 ms gives 12.
        return System.currentTimeMillis() / 1000;
    }

    /** Current local time as "yyyy-MM-dd HH:mm:ss", for logs. */
    public static String getCurrentTime() {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe; Locale.US
        // keeps ASCII digits whatever the device locale is.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A report value as URL-safe Base64 of its UTF-8 bytes (the form encoding comes on top). */
    public static String encode(String value) {
        // null is encoded like "". URL_SAFE swaps + and / for - and _, and NO_WRAP avoids line
        // breaks; padding stays, e.g. "hi" becomes "aGk=", whose = the form encoding then turns
        // into %3D.
        byte[] bytes = (value == null ? "" : value).getBytes(Charset.forName("UTF-8"));
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
