/*
 * Holds SDK-wide state (application context, app id, channel, user agent and a debug flag) and
 * starts the SDK's subsystems in a fixed order in init. hasInitialized is true only when appId is
 * non-empty and a context is stored. destroy releases the ads loader and resets appId, channel and
 * the debug flag, but keeps the context and user agent.
 */
package com.yixia.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.yixia.sdk.config.Config;
import com.yixia.sdk.config.UserIdProvider;
import com.yixia.sdk.download.MaterialDownloader;
import com.yixia.sdk.loader.AdsLoader;
import com.yixia.sdk.report.StatReporter;
import com.yixia.util.AdvertisingId;
import com.yixia.util.DirMgmt;
import com.yixia.util.Logger;
import com.yixia.util.NetWorkObservable;
import com.yixia.util.Util;

class YXInitializeImpl extends YXInitialize {

    private String appId;
    private String channel = "0";
    private Context context;
    private final String defaultChannel = "0";
    private String userAgent;
    private boolean debug;

    YXInitializeImpl() {
    }

    @Override
    public YXInitialize init(Context context, String appId) {
        // A failure part way through is logged and appId is cleared, so hasInitialized
        // reports false if a subsystem did not start.
        try {
            // The application context is stored rather than the given one, so a short-lived caller
            // context is not retained.
            this.context = context.getApplicationContext();
            this.appId = appId;
            AdvertisingId.initialize(context.getApplicationContext());
            NetWorkObservable.initialize(this.context);
            Config.initialize(context.getApplicationContext());
            UserIdProvider.getInstance().init(this.context);
            DirMgmt.getInstance().init(this.context);
            MaterialDownloader.getInstance().init(this.context,true);
            // The user agent is computed only on the first init and reused later. It must be ready
            // before StatReporter and AdsLoader, because both receive it.
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = Util.getWebUserAgent(this.context);
            }
            StatReporter.getInstance().init(this.context, userAgent);
            AdsLoader.getInstance().init(this.context, appId,userAgent);
        } catch (Throwable throwable) {
            Logger.e("YXInitialize.init", throwable);
            // The context stays set, but the empty appId makes hasInitialized return false.
            this.appId = "";
        }
        return this;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void destroy() {
        AdsLoader.getInstance().release();
        // After this, hasInitialized returns false until init is called again.
        appId = "";
        channel = defaultChannel;
        debug=false;
    }

    @Override
    public boolean hasInitialized() {
        return !TextUtils.isEmpty(appId) && null != context;
    }

    @Override
    public YXInitialize setChannel(String channel) {
        // The channel is kept here and also forwarded to the ads loader. getChannel falls back to
        // "0" when it is null or empty.
        this.channel = channel;
        AdsLoader.getInstance().setChannel(channel);
        return this;
    }

    @Override
    public String getVersion() {
        return "2.6.3";
    }

    @Override
    public String getChannel() {
        return TextUtils.isEmpty(channel) ? defaultChannel : channel;
    }

    @Override
    public YXInitialize debugMode() {
        // Besides setting the flag, this calls setEnvOnline on the ads loader; destroy clears the
        // flag but does not reverse that call.
        debug=true;
        AdsLoader.getInstance().setEnvOnline();
        return this;
    }

    @Override
    public boolean isDebug() {
        return debug;
    }
}
