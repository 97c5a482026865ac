/*
 * Application entry for the recording module. It supplies a plugin provider whose loadAllPlugins
 * does nothing. On startup it sets up MpRecordNavigator, which prepares the video engine, runs the
 * device test and starts AssertService, and then initializes ImageLoader. handlePackageInfo
 * ignores its arguments.
 */
package com.yixia.mprecord;

import android.content.pm.PackageInfo;
import android.util.Log;

import com.yixia.mprecord.helper.MpRecordNavigator;
import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.plugin.PluginServiceProvider;
import com.yixia.videoeditor.commom.utils.ImageLoader;

public class MpRecordApplication extends ProxyApplication {

    @Override
    public PluginServiceProvider createPluginServiceProvider() {
        return new PluginServiceProvider(this) {
            @Override
            public void loadAllPlugins(boolean loadAll) {
            }
        };
    }

    public void onCreate() {
        super.onCreate();
        MpRecordNavigator.getInstance().init(getApplicationContext());
        ImageLoader.initialize(this, false);

        Log.i("tester", "------");
    }

    @Override
    public void handlePackageInfo(PackageInfo p1, String p2, int p3, String p4) {

    }
}
