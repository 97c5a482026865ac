/*
 * Static bridge from the host app to the live plugin's ILiveService. loadYizhiBo is the entry
 * point: if the plugin is installed but not yet bound, it loads the plugin's context on the
 * PluginExecutor and waits for RService to deliver the service asynchronously. Once the service
 * arrives it is kept in mServiceInstance, and on a first run a LoadOptions event is posted on the
 * default EventBus. Until that binding happens, every forwarding method is a no-op or returns a
 * default (false or an empty string). Bean arguments are serialized to JSON with one shared Gson
 * before they cross into the plugin.
 */
package com.yixia.plugin.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;
import com.yixia.plugin.PluginExecutor;
import com.yixia.plugin.RService;
import com.yixia.plugin.cache.PluginDataHolder;
import com.yixia.plugin.livestub.ILiveService;
import com.yixia.plugin.livestub.LoginCallback;

import org.greenrobot.eventbus.EventBus;

import tv.xiaoka.base.bean.YZBLiveBean;
import tv.xiaoka.user.miaopai.MiaoPaiUserBean;

public class FakeYZBLoader {
    public static final String YZBPLUGIN_NAME = "com.yixia.livepluginnew";
    /**
     * Copied into the LoadOptions posted after the first-run binding; it is read when the service
     * registers, not when loadYizhiBo is called.
     */
    public static boolean IS_YZB_DOWNLOAD_BY_WIFI;
    public final static String LIVE_PLUGIN_VERSION = "live_plugin_version";
    private final static Gson GSON = new Gson();
    /**
     * Assigned only in the RService callback; it stays null until the plugin's service has
     * registered.
     */
    private static ILiveService mServiceInstance = null;
    private static SharedPreferences sp = null;

    public FakeYZBLoader() {
    }

    public static int getCurrentVersion() {
        return RePlugin.getPluginVersion(YZBPLUGIN_NAME);
    }

    public static boolean isYZBinit() {
        return mServiceInstance != null;
    }

    public static boolean isYzbInstalled(Context context) {
        return RePlugin.isPluginInstalled(YZBPLUGIN_NAME);
    }

    /**
     * Lazily caches the default preferences, so the first context passed in decides which
     * preferences are used for the rest of the process.
     */
    private static SharedPreferences getSp(Context context) {
        if (sp != null) {
            return sp;
        } else {
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            return sp;
        }
    }

    public static void jmpToYZBVideoPlay(Context packagecontext, boolean islocal, String vid) {
        if (mServiceInstance != null)
            mServiceInstance.jmpToYZBVideoPlay(packagecontext, islocal, vid);
    }

    public static boolean isYZBCanUse(Context packagecontext) {
        final PluginInfo pInfo = RePlugin.getPluginInfo(YZBPLUGIN_NAME);
        int soVersion = getSp(packagecontext).getInt(LIVE_PLUGIN_VERSION, 1);
        // The plugin is usable when RePlugin has no info for it, or when its version reaches the
        // stored minimum (default 1); e.g. with a stored 5, plugin version 4 gives false and
        // version 5 gives true.
        return pInfo == null || pInfo.getVersion() >= soVersion ? true : false;
    }

    public static boolean isLogin() {
        // Reports false until the service is bound, rather than asking the plugin.
        return mServiceInstance != null ? mServiceInstance.isLogin() : false;
    }

    public static void goYZBLogin(MiaoPaiUserBean mYXUser, LoginCallback callback) {
        if (mServiceInstance!= null)
            mServiceInstance.goYZBLogin(GSON.toJson(mYXUser), callback);
    }

    /**
     * Returns an empty string when the service is not bound, so callers cannot tell "not loaded"
     * apart from an empty result.
     */
    public static String  XXTEAencrypt(String str, String key){
        if (mServiceInstance!= null)
            return mServiceInstance.XXTEAencrypt(str,key);
        else
            return  "";
    }

    public static void logout(Context context) {
        if (mServiceInstance!= null)
            mServiceInstance.logout(context);
    }

    public static void jmpToYZBVideoPlay(Context packagecontext, boolean islocal, YZBLiveBean videoInfo) {
        if (mServiceInstance!= null)
            mServiceInstance.jmpToYZBVideoPlay(packagecontext,islocal,GSON.toJson(videoInfo),false);
    }

    public static void loadYizhiBo(final Context context, final boolean firstRun) throws Exception {
        // 直播插件已安装但未初始化时加载
        if (!isYZBinit() && isYzbInstalled(context)) {
            // Loads the plugin's context on the executor thread, so the caller's thread does not
            // wait for the plugin to load.
            PluginExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    RePlugin.fetchContext(YZBPLUGIN_NAME);
                }
            });
            // Registration can arrive later than this call returns; repeated calls before it
            // arrives each add another listener, because isYZBinit stays false until then.
            RService.get().getServiceAsync(ILiveService.class, new RService.ServiceListener<ILiveService>() {
                @Override
                public void onRegister(ILiveService service) {
                    mServiceInstance = service;
                    // The load options are posted only on a first run; otherwise binding the
                    // service is the only effect.
                    if (firstRun) {
                        PluginDataHolder.LoadOptions options = new PluginDataHolder.LoadOptions(100, true, 6);
                        options.setDownloadByWifi(IS_YZB_DOWNLOAD_BY_WIFI);
                        EventBus.getDefault().post(options);
                    }
                }
            });
        }
    }

}
