/*
 * Plain stand-in for the QQ SDK class com.tencent.connect.UserInfo (the QQ SDK is not served by any
 * registry). The profile request goes to QQ's open API with the session token; this build cannot
 * reach it, so the listener is told with onError and no profile is invented.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** Requests the signed-in user's QQ profile. */
    public void getUserInfo(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        final boolean signedIn = token != null && token.isSessionValid();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(signedIn
                        ? new UiError(-6, "the QQ open API is not available in this build", null)
                        : new UiError(-1, "no QQ session", null));
            }
        });
    }
}
