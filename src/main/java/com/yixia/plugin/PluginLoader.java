/*
 * Host-side contract that the plug-in manager calls to fetch its configuration and download files.
 * Each call passes an extra map, and PluginManager2 expects that map back in the callback.
 */
package com.yixia.plugin;

import java.util.Map;

import org.json.JSONObject;

public interface PluginLoader {
    interface DownloadCallback {
        void onDownloaded(String destPath, Map extra);
    }

    void downloadPlugin(String downloadUrl, String destPath, Map extra, DownloadCallback callback);

    interface ConfigCallback {
        void onConfigReceived(JSONObject config, Map extra);
    }

    void requestConfig(Map params, Map extra, ConfigCallback callback);

    // plugin 安装状态变化
    void onPluginState(String name, int version, boolean success);
}
