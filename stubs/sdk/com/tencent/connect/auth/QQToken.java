/*
 * Plain stand-in for the QQ SDK class com.tencent.connect.auth.QQToken (the QQ SDK is not served by
 * any registry). Holds the app id and the access token, open id and expiry of a QQ session.
 */
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {

    private final String appId;
    private String accessToken;
    private String openId;
    /** Absolute expiry time in milliseconds, 0 when there is no token. */
    private long expireTime;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * @param accessToken the token, null to clear it
     * @param expiresIn   its lifetime in seconds from now, as text
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expireTime = 0;
        if (accessToken != null && !TextUtils.isEmpty(expiresIn)) {
            try {
                this.expireTime = System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000L;
            } catch (NumberFormatException e) {
                // not a number of seconds: treated as no expiry known
            }
        }
    }

    /** The absolute expiry time in milliseconds (the SDK keeps the name). */
    public long getExpireTimeInSecond() {
        return expireTime;
    }

    /** A session is valid with a token that has not expired. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && System.currentTimeMillis() < expireTime;
    }
}
