/*
 * Plain stand-in for com.anti.st.STReport, the anti-fraud reporting SDK some distribution channels
 * ship (the SDK is not served by any registry). This build has no such SDK: init reports nothing.
 */
package com.anti.st;

import android.content.Context;

public class STReport {

    private STReport() {
    }

    /**
     * Starts the SDK for this device (its uuid) and distribution channel; debug selects the SDK's
     * test mode. Nothing is sent in this build.
     */
    public static void init(Context context, String deviceId, String channel, boolean debug) {
    }
}
