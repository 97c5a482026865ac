/*
 * Plain stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.exception.WeiboException (the SDK
 * is not served by any registry).
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
