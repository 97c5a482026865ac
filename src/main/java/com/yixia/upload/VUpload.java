/*
 * Static getters that the upload code calls for app and user values. Each one reads from
 * ProxyApplication, VideoApplication, HttpUtils or FlagStore at the time of the call and keeps no
 * copy. Most of them turn a missing app or a null value into "" or 0, so callers can put the
 * result into a request without null checks.
 */
package com.yixia.upload;

import android.content.Context;

import com.yixia.upload.util.FlagStore;
import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.api.HttpUtils;

/**
 * What the upload SDK needs to know about the app it runs in: the app's context, version and
 * channel, the signed-in user's token and suid, the Weibo key and token, and where the upload log
 * is kept. Every value is read from the app when asked, so a sign-in or sign-out is seen by the
 * next request.
 */
public class VUpload {

    /** The app's Weibo key, sent as "source" to the upload API. */
    private static final String SINA_CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";

    public static Context getContext() {
        return ProxyApplication.getContext();
    }

    public static String getPackageName() {
        Context context = getContext();
        // Gives "" before the application context exists.
        return context != null ? context.getPackageName() : "";
    }

    public static String getAppVersionName() {
        ProxyApplication app = ProxyApplication.getInstance();
        // Gives "" when there is no app instance or no version name.
        return app != null && app.versionName != null ? app.versionName : "";
    }

    public static int getAppVersionCode() {
        ProxyApplication app = ProxyApplication.getInstance();
        // Gives 0 when there is no app instance yet.
        return app != null ? app.versionCode : 0;
    }

    public static String getUmengChannel() {
        ProxyApplication app = ProxyApplication.getInstance();
        String channel = app != null ? app.getChannel() : null;
        // Gives "" when there is no app instance or no channel.
        return channel != null ? channel : "";
    }

    /** The signed-in user's token, "" when no one is signed in. */
    public static String getUserToken() {
        String token = VideoApplication.getToken();
        return token != null ? token : "";
    }

    public static String getUserSuid() {
        // Gives "" when no suid is set, in the same way as the token above.
        String suid = VideoApplication.getUserSuid();
        return suid != null ? suid : "";
    }

    public static String getSinaConsumerKey() {
        return SINA_CONSUMER_KEY;
    }

    /** The Weibo access token of the signed-in user, "" when the account has none. */
    public static String getSinaAccessToken() {
        String token = VideoApplication.getWeiboToken();
        return token != null ? token : "";
    }

    /** The Weibo access token, or the user's own token when there is no Weibo token. */
    public static String getSinaAccessTokenOrUserToken() {
        String token = getSinaAccessToken();
        // Tests the length and not null, which works because getSinaAccessToken never returns
        // null.
        return token.length() > 0 ? token : getUserToken();
    }

    /**
     * The address every upload host is reached at when the app's test mode names one
     * (HttpUtils.setTestModeIp), else null: the host names are resolved as usual.
     */
    public static String getIp() {
        // Outside test mode, the host names are always resolved normally, whatever IP may be
        // stored.
        if (!HttpUtils.isTestMode()) {
            return null;
        }
        String ip = HttpUtils.getTestModeIp();
        // An empty stored IP counts the same as none.
        return ip != null && ip.length() > 0 ? ip : null;
    }

    /** Whether the upload SDK logs its steps in detail (the shared FlagStore flag). */
    public static boolean isLog() {
        return FlagStore.isEnabled();
    }

    /** Folder of the current upload log, log_upload.log (the app's upload log cache folder). */
    public static String getUploadLogPath() {
        // Unlike the getters above, this one has no fallback. It needs
        // ProxyApplication.getInstance() to return the running app.
        return ProxyApplication.getInstance().getUploadLogCacheDir().getAbsolutePath();
    }

    /** Folder the full upload logs are moved to (the app's upload log folder). */
    public static String getUploadTempPath() {
        return ProxyApplication.getInstance().getUploadLogDir().getAbsolutePath();
    }
}
