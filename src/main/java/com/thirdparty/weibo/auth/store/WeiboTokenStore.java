/*
 * Persists an Oauth2AccessToken field by field in one private preferences file and builds a new
 * token object from those keys on every read. save and saveAccessToken only forward to saveToken.
 * The key named expires_in holds the value of getExpiresTime. For a non-null context a read never
 * returns null, so callers tell a stored token from none by its fields.
 */
package com.thirdparty.weibo.auth.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token of the signed-in user in SharedPreferences: uid, access token,
 * refresh token and the absolute expiry time in milliseconds. The save methods are one operation
 * under the names the callers use.
 */
public final class WeiboTokenStore {

    private static final String PREFS_NAME = "com_weibo_sdk_android";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRES_TIME = "expires_in";

    private WeiboTokenStore() {
    }

    private static SharedPreferences prefs(Context context) {
        // Every method uses the same file name, so a token saved through one context of the app is
        // read back through any other.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Stores the token, replacing the one stored before. A null context or token stores nothing. */
    public static void saveToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        // commit writes synchronously, so a getAccessToken right after this returns the new
        // values; a null string field removes its key, which then reads back as "".
        prefs(context).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putString(KEY_REFRESH_TOKEN, token.getRefreshToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .commit();
    }

    /** Same as {@link #saveToken}. */
    public static void save(Context context, Oauth2AccessToken token) {
        saveToken(context, token);
    }

    /** Same as {@link #saveToken}. */
    public static void saveAccessToken(Context context, Oauth2AccessToken token) {
        saveToken(context, token);
    }

    /**
     * The stored token; when nothing is stored its fields are empty and its expiry is 0. Null only
     * for a null context.
     */
    public static Oauth2AccessToken getAccessToken(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = prefs(context);
        // A fresh object on each call; changing it alters nothing stored until it is passed to
        // saveToken.
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(prefs.getString(KEY_UID, ""));
        token.setToken(prefs.getString(KEY_ACCESS_TOKEN, ""));
        token.setRefreshToken(prefs.getString(KEY_REFRESH_TOKEN, ""));
        token.setExpiresTime(prefs.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }
}
