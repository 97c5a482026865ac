/*
 * Reads the app's own version code and name from PackageManager and caches each in a static field.
 * Both methods are synchronized, so the first lookup happens once per process.
 */
package com.yixia.videoeditor.commom.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersionUtils {

    /**
     * -1 is the "not yet cached" marker, so a failed lookup returns -1 and the next call tries
     * again.
     */
    private static int cachedVersionCode = -1;
    private static String cachedVersionName = null;

    public static synchronized int getVersionCode(Context context) {
        int value = -1;
        if (cachedVersionCode != -1) {
            return cachedVersionCode;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            value = pi.versionCode;
            cachedVersionCode = value;
        } catch (Exception e) {
        }
        return value;
    }

    public static synchronized String getVersionName(Context context) {
        // A failed lookup returns an empty string and leaves the cache null, so the next call
        // retries.
        String value = "";
        if (null != cachedVersionName) {
            return cachedVersionName;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            cachedVersionName = pi.versionName;
            value = pi.versionName;
        } catch (Exception e) {
        }
        return value;
    }

}
