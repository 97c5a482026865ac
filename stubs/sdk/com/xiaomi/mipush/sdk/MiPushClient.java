/*
 * Plain stand-in for the Xiaomi push SDK class com.xiaomi.mipush.sdk.MiPushClient (the Xiaomi push
 * SDK is not served by any registry). This build never registers with Xiaomi push, so there is no
 * registration id.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    private MiPushClient() {
    }

    /**
     * The registration id Xiaomi push gave this device, or null when the device is not
     * registered, which is always the case here.
     */
    public static String getRegId(Context context) {
        return null;
    }
}
