/*
 * Plain stand-in for the Sina Weibo SDK interface com.sina.weibo.sdk.api.share.IWeiboShareAPI (the
 * SDK is not served by any registry). The project only creates one, through WeiboShareSDK, and calls
 * none of its methods.
 */
package com.sina.weibo.sdk.api.share;

/**
 * Declares no methods, unlike the Weibo SDK interface, which has registerApp and sendRequest among
 * others.
 */
public interface IWeiboShareAPI {
}
