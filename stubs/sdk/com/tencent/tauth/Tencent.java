/*
 * Plain stand-in for the QQ SDK class com.tencent.tauth.Tencent (the QQ SDK is not served by any
 * registry). It keeps the session values (token, open id, expiry) the app sets, but sign-in and
 * sharing need the QQ client, which this build does not have: they report an error through the
 * listener and sign no one in.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    /** Error code given to listeners for requests that cannot run here. */
    static final int ERROR_NOT_AVAILABLE = -6;

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private static Tencent instance;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    /** The instance for this app id (one per process, as in the SDK). */
    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null || !String.valueOf(appId).equals(String.valueOf(instance.token.getAppId()))) {
            instance = new Tencent(appId);
        }
        return instance;
    }

    /** Hands an activity result to a pending request. None is ever pending here, so it returns false. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    static void reportNotAvailable(final IUiListener listener, final String what) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_NOT_AVAILABLE, what + " is not available in this build",
                        "the QQ client is not installed"));
            }
        });
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    /** Whether the QQ client, which single sign-on goes through, is installed. */
    public boolean isSupportSSOLogin(Activity activity) {
        if (activity == null) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts a QQ sign-in; here the listener is told with onError that it cannot run. */
    public int login(Activity activity, String scope, IUiListener listener) {
        reportNotAvailable(listener, "QQ sign-in");
        return ERROR_NOT_AVAILABLE;
    }

    /** Ends the session: the token and open id are dropped. */
    public void logout(Context context) {
        token.setAccessToken(null, null);
        token.setOpenId(null);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    /** The absolute expiry time of the session in milliseconds. */
    public long getExpiresIn() {
        return token.getExpireTimeInSecond();
    }

    public QQToken getQQToken() {
        return token;
    }

    /** Shares to a QQ chat; here the listener is told with onError that it cannot run. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportNotAvailable(listener, "sharing to QQ");
    }

    /** Shares to Qzone; here the listener is told with onError that it cannot run. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportNotAvailable(listener, "sharing to Qzone");
    }
}
