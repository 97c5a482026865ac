/*
 * Plain stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.auth.Oauth2AccessToken (the SDK is
 * not served by any registry). Holds the values of a Weibo OAuth2 token; only the members this
 * project uses.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    /** Absolute expiry time in milliseconds, 0 when unknown. */
    private long expiresTime;

    public Oauth2AccessToken() {
    }

    /**
     * @param accessToken the token
     * @param expiresIn   its lifetime in seconds from now, as text; empty or "0" leaves the expiry
     *                    unknown
     */
    public Oauth2AccessToken(String accessToken, String expiresIn) {
        setToken(accessToken);
        setExpiresIn(expiresIn);
    }

    /** Reads the values an authorization result carries ("uid", "access_token", "expires_in", "refresh_token"). */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (bundle != null) {
            token.setUid(bundle.getString("uid"));
            token.setToken(bundle.getString("access_token"));
            token.setExpiresIn(bundle.getString("expires_in"));
            token.setRefreshToken(bundle.getString("refresh_token"));
        }
        return token;
    }

    /** A token is valid when it is not empty and not known to have expired. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid == null ? "" : uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken == null ? "" : refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    private void setExpiresIn(String expiresIn) {
        if (TextUtils.isEmpty(expiresIn) || "0".equals(expiresIn)) {
            return;
        }
        try {
            setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000L);
        } catch (NumberFormatException e) {
            // not a number of seconds: the expiry stays unknown
        }
    }

    @Override
    public String toString() {
        return "uid: " + uid + ", expires_time: " + expiresTime;
    }
}
