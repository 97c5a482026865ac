/*
 * Plain stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.api.share.WeiboShareSDK (the SDK is
 * not served by any registry).
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

    private WeiboShareSDK() {
    }

    /** A share API object for this app key. */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        // The context is ignored here, while the SDK's share API keeps it to reach the Weibo
        // client.
        return new ShareApi(appKey);
    }

    private static final class ShareApi implements IWeiboShareAPI {
        private final String appKey;

        ShareApi(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public String toString() {
            return "IWeiboShareAPI[" + appKey + "]";
        }
    }
}
