/*
 * Derives the reported ids. getUuid creates a random UUID once and commits it to the preferences
 * file owned by AppUtils; getNuid parses that same string, so both always describe one install.
 * getUid instead hashes the Android id together with the package name, so it does not depend on
 * the stored install id.
 */
package com.q.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Ids the session module reports: an install id (uuid, random, kept until the app's data is
 * cleared), its numeric form (nuid) and an id of this app on this device (uid).
 */
public final class DeviceIds {

    private static final String KEY_UUID = "uuid";

    private DeviceIds() {
    }

    /** The install id: a random UUID made on first use and kept in the module's preferences. */
    public static synchronized String getUuid(Context context) {
        // The class-wide lock ensures that two threads finding no id agree on one, instead of each
        // writing its own UUID.
        SharedPreferences prefs = AppUtils.prefs(context);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null || uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            // commit rather than apply, so the id is persisted before it is returned and reported.
            prefs.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    /** The install id as a non-negative decimal number (from the UUID's high 63 bits). */
    public static String getNuid(Context context) {
        UUID uuid = UUID.fromString(getUuid(context));
        // Masking with Long.MAX_VALUE clears the sign bit, e.g. high bits 0xF000000000000001 give
        // 8070450532247928833.
        return String.valueOf(uuid.getMostSignificantBits() & Long.MAX_VALUE);
    }

    /** Id of this app on this device: MD5 (hex) of the device id and the package name. */
    public static String getUid(Context context) {
        return md5(AppUtils.getDeviceId(context) + ":" + context.getPackageName());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff turns a negative byte such as -1 into 255, printed "ff"; %02x keeps the
                // leading zero, e.g. 10 becomes "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
