/*
 * Implements PluginListener by writing every plugin event to the error log under the "plugin" tag,
 * with the plugin name and either the success flag or the version. It keeps no state beyond the
 * tag, so one instance can be set on PluginServiceProvider and reused.
 */
package com.yixia.videoeditor.commom.plugin;

import android.util.Log;

public class LogPluginListener implements PluginListener {
    static String TAG = "plugin";
    @Override
    public void onCheckFinish(boolean success) {
        Log.e(TAG, "onCheckFinish: "+success );
    }

    @Override
    public void onDownload(String pluginName,int version,boolean success) {
        Log.e(TAG, "onDownload: "+pluginName+"..."+success);
    }

    @Override
    public void onAppCreateLoaded(String pluginName,int version,boolean success) {
        Log.e(TAG, "onAppCreateLoaded: "+pluginName+"..."+success);
    }
    @Override
    public void onPluginInstall(String pluginName,int version,boolean success) {
        Log.e(TAG, "onPluginInstall: "+pluginName+".."+success);
    }

    @Override
    public void onPreloaded(String pluginName,int version) {
        Log.e(TAG, "onPreloaded: "+pluginName+"..."+version);
    }
}
