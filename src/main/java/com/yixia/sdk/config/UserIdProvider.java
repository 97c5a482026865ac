/*
 * Gives this installation a random id made on the first init and read back from preferences
 * afterwards.
 */
package com.yixia.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A stable id of this installation for the ad server (frequency capping): made once, kept in
 * preferences, the same on every later start.
 */
public class UserIdProvider {

    private static final String PREFS = "com_yixia_ad_user";
    private static final String KEY_UID = "uid";

    private static final UserIdProvider INSTANCE = new UserIdProvider();

    /**
     * volatile so a value set by init on one thread is seen by getUserId on others; stays empty
     * until init.
     */
    private volatile String userId = "";

    private UserIdProvider() {
    }

    public static UserIdProvider getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = preferences.getString(KEY_UID, null);
        if (TextUtils.isEmpty(uid)) {
            // A random UUID without dashes, 32 hex characters; apply saves it in the background.
            uid = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_UID, uid).apply();
        }
        userId = uid;
    }

    /** The id, "" before {@link #init(Context)}. */
    public String getUserId() {
        return userId;
    }
}
