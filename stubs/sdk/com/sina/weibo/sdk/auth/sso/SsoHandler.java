/*
 * Plain stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.auth.sso.SsoHandler (the SDK is not
 * served by any registry). Weibo sign-in needs the Weibo client or Weibo's web authorization, which
 * this build does not have: authorize() reports a failure through the listener and signs no one in.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    /**
     * Starts an authorization. Here it cannot run, so the listener is told so with
     * onWeiboException, on the main thread.
     */
    public void authorize(final WeiboAuthListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException("Weibo authorization is not available in this build"));
            }
        });
    }

    /**
     * Hands an activity result to a pending authorization. No authorization is ever pending here,
     * so there is nothing to do.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
