/*
 * Plain stand-in for the Sina Weibo SDK interface com.sina.weibo.sdk.auth.WeiboAuthListener (the
 * SDK is not served by any registry): the outcome of an authorization.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
