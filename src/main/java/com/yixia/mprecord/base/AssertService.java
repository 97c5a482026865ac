/*
 * Runs a background thread when the service is created. The thread may wipe the theme directory,
 * then installs the bundled theme assets into it through ThemeInstaller.installThemes, and finally
 * stops the service. The static running flag is true from onCreate until the install attempt ends,
 * so other code can poll isRunning to wait for the assets.
 */
package com.yixia.mprecord.base;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.FileUtils;

import java.io.File;

/**
 * 解压模板
 */
public class AssertService extends Service implements Runnable {
    /**
     * Static so isRunning can be asked without a service instance; it is true from onCreate until
     * run reaches its end.
     */
    private static boolean running;

    public AssertService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        new Thread(this).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This service can only be started; binding to it is not supported.
        return null;
    }

    @Override
    public void run() {
        File themeDir = ProxyApplication.getInstance().getThemeDir();
            try {
                PackageInfo pi = this.getPackageManager().getPackageInfo(
                        this.getPackageName(), PackageManager.GET_META_DATA);
                String versionName = pi.versionName;
                int versionCode = pi.versionCode;
                // A missing preference reads as 0, which is below any positive versionCode.
                int themeVer = PreferenceUtils.getIntWithDefault(this, "THEME_VERSION", "theme_current_version", 0);
                try {
                    // The wipe runs only when the stored version trails versionCode and the
                    // versionName, with its dots removed, is below 531. For example "5.2.0"
                    // becomes 520, so the wipe runs. A versionName that is not all digits after
                    // removing the dots makes parseInt throw, and the catch below then skips both
                    // the wipe and the store.
                    if (themeVer < versionCode && Integer.parseInt(versionName.replace(".", "")) < 531) {
                        if (themeDir.exists()) {
                            try {
                                FileUtils.deleteDirectory(themeDir);
                            } catch (Exception e) {
                            }
                        }
                        // The version is stored even if the deletion failed, so the wipe happens
                        // at most once per versionCode.
                        PreferenceUtils.putIntToPrefs(this, "THEME_VERSION", "theme_current_version", versionCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        try {
            // This runs whatever happened above. A deleted themeDir leaves every root missing, so
            // the installer extracts them all again.
            ThemeInstaller.installThemes(this.getApplication(),themeDir);
        } catch (OutOfMemoryError e) {
            Logger2.logStackTrace(e);
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        // The flag is cleared before stopSelf even when the install failed, because the errors
        // above were only logged.
        running = false;
        this.stopSelf();
    }

    public static boolean isRunning() {
        return running;
    }
}
