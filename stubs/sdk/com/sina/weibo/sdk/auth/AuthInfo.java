/*
 * Plain stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.auth.AuthInfo (the SDK is not
 * served by any registry). Keeps the app key, redirect url and scope of an authorization request.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Keeps the values but has no getters, unlike the SDK's AuthInfo, which offers getAppKey and
 * getAuthBundle among others.
 */
public class AuthInfo {

    private final String appKey;
    private final String redirectUrl;
    private final String scope;
    private final String packageName;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
        this.packageName = context == null ? null : context.getPackageName();
    }
}
