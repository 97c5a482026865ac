/*
 * Holds the process-wide ad SDK instance and decides when it must be set up again. getInstance
 * lazily creates the single implementation. initialize re-runs init whenever the SDK is not yet
 * set up, the app id differs, or the stored context is not this context's application context.
 */
package com.yixia.sdk;

import android.content.Context;
import android.text.TextUtils;

/**
 * The ad SDK's global setup (one per process, see {@link YXInitializeImpl}): the app id and
 * channel the ad requests carry, and the start of the loader, reporter, downloader and folders.
 */
public abstract class YXInitialize {

    private static YXInitialize instance;

    public static synchronized YXInitialize getInstance() {
        if (instance == null) {
            instance = new YXInitializeImpl();
        }
        return instance;
    }

    /**
     * Sets the SDK up for appId unless it already is, for that app id and that application: a
     * different app id or a new application context sets it up again. Every ad calls it.
     */
    public static synchronized YXInitialize initialize(Context context, String appId) {
        YXInitialize sdk = getInstance();
        // context must be non-null, since its application context is compared by identity. For
        // example, init for app A followed by initialize for app B runs init again.
        if (!sdk.hasInitialized()
                || !TextUtils.equals(sdk.getAppId(), appId)
                || sdk.getContext() != context.getApplicationContext()) {
            sdk.init(context, appId);
        }
        return sdk;
    }

    public abstract YXInitialize init(Context context, String appId);

    public abstract String getAppId();

    public abstract Context getContext();

    public abstract void destroy();

    public abstract boolean hasInitialized();

    public abstract YXInitialize setChannel(String channel);

    public abstract String getVersion();

    public abstract String getChannel();

    public abstract YXInitialize debugMode();

    public abstract boolean isDebug();
}
