package com.yixia.videoeditor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;

import com.milevio.session.SessionManager;
import com.yixia.plugin.PluginManager;
import com.yixia.videoeditor.commom.lifecycle.ForegroundDetector;
import com.yixia.videoeditor.commom.log.CrashHandler;
import com.yixia.videoeditor.commom.network.NetworkListenerRegistry;
import com.yixia.videoeditor.commom.plugin.ActivityTracker;
import com.yixia.videoeditor.commom.plugin.LogPluginListener;
import com.yixia.videoeditor.commom.plugin.PluginServiceProvider;
import com.yixia.videoeditor.commom.utils.ChannelUtils;
import com.yixia.videoeditor.commom.utils.DeviceUuid2;
import com.yixia.videoeditor.commom.utils.NetworkUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base Application of the app and of the recorder module: keeps the instance, the version and
 * channel, the app's directories and the parts that every process needs (activity tracking,
 * foreground detection, network listeners, crash handler, session statistics, the plug-in manager:
 * the installed plug-ins' start and the check for new ones).
 */
public class ProxyApplication extends Application {

    private static ProxyApplication instance;

    /** Channel the build was shipped through (manifest meta-data, see ChannelUtils). */
    public static String mUmengChannel;

    public int mVersionCode;
    public String mVersionName;
    public int versionCode;
    public String versionName;
    /** Version name sent to servers, e.g. "7.2.10". */
    public String appVersion;
    public ApplicationInfo appInfo;

    /** Debug mode as the server's version check last set it. */
    public boolean debugMode;

    public String sinaCreditBanner;
    public String sinaCreditH5Url;

    private PluginServiceProvider pluginServiceProvider;
    private final StateHolder stateHolder = new StateHolder();

    public static ProxyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appInfo = getApplicationInfo();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVersionCode = versionCode = info.versionCode;
            mVersionName = versionName = appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            mVersionName = versionName = appVersion = "";
        }
        mUmengChannel = ChannelUtils.getChannel(this);

        ActivityTracker.getInstance().init(this);
        ForegroundDetector.init(this);
        NetworkListenerRegistry.getInstance(this);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        pluginServiceProvider = createPluginServiceProvider();
        pluginServiceProvider.setListener(new LogPluginListener());
        PluginManager.init(this);
        pluginServiceProvider.initPlugins();
        pluginServiceProvider.loadAllPlugins(NetworkUtils.isWifiAvailable(this));
        if ("com.yixia.videoeditor".equals(getCurProcessName(this))) {
            SessionManager.initialize(this);
        }
    }

    /** The plug-in callbacks of this process; the recorder module turns plug-in loading off. */
    public PluginServiceProvider createPluginServiceProvider() {
        return new PluginServiceProvider(this);
    }

    /** Called with a plug-in's package info once it is installed; the base keeps nothing. */
    public void handlePackageInfo(PackageInfo packageInfo, String path, int version, String name) {
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public String getChannel() {
        return mUmengChannel;
    }

    /** Id of this install, kept across starts (DeviceUuid2). */
    public String getPcId() {
        return DeviceUuid2.getUuid(this);
    }

    public StateHolder getStateHolder() {
        return stateHolder;
    }

    public static String getCurProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return context.getPackageName();
    }

    // ----- directories -----

    /** Root of the app's files: external app storage when mounted, else internal storage. */
    public File getBaseDirectory() {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = getFilesDir();
        }
        return dir;
    }

    public String getStoragePath() {
        return getBaseDirectory().getAbsolutePath();
    }

    private File dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public File getLogDir() {
        return dir(getBaseDirectory(), "log");
    }

    public File getErrorLogDir() {
        return dir(getLogDir(), "error");
    }

    public File getCrashLogDir() {
        return dir(getLogDir(), "crash");
    }

    public File getFfmpegLogDir() {
        return dir(getLogDir(), "ffmpeg");
    }

    public File getPlayLogDir() {
        return dir(getLogDir(), "play");
    }

    public File getUploadLogDir() {
        return dir(getLogDir(), "upload");
    }

    private File getLogCacheDir() {
        return dir(getCacheDir(), "log");
    }

    public File getEventLogCacheDir() {
        return dir(getLogCacheDir(), "event");
    }

    public File getVideoLogCacheDir() {
        return dir(getLogCacheDir(), "video");
    }

    public File getUploadLogCacheDir() {
        return dir(getLogCacheDir(), "upload");
    }

    public File getVideoCacheDir() {
        return dir(getBaseDirectory(), "VideoCache");
    }

    public File getCacheVideoDir() {
        return getVideoCacheDir();
    }

    public File getResourceDirectory() {
        return dir(getBaseDirectory(), "Resource");
    }

    public File getThemeDir() {
        return dir(getResourceDirectory(), "Theme");
    }

    /** A named folder under the app's cache directory, created when missing. */
    public static String getCacheDirectory(String name) {
        return instance.dir(instance.getCacheDir(), name).getAbsolutePath();
    }

    // ----- activities -----

    /** Finishes every open activity of the app. */
    public void exit() {
        for (WeakReference<Activity> ref : new ArrayList<WeakReference<Activity>>(ActivityTracker.getInstance().getActivityRefs())) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void exitApp() {
        exit();
    }

    /** Whether the main screen has been shown in this process. */
    public static class StateHolder {
        private boolean active;

        public void setActive(boolean active) {
            this.active = active;
        }
    }
}
