/*
 * Callbacks that PluginServiceProvider fires through loadPlugin and its notify methods as plugins
 * are preloaded, installed, checked for updates, downloaded and have their Application loaded.
 * version is the plugin version and success is the outcome of that step.
 */
package com.yixia.videoeditor.commom.plugin;

public interface PluginListener {
    /**
     * 预加载回调
     * @param pluginName
     * @param version
     */

    void  onPreloaded(String pluginName,int version);
    /**
     * 安装插件回调
     * @param pluginName
     * @param version
     * @param success
     */
    void onPluginInstall(String pluginName,int version,boolean success);
    /**
     * 检查更新完成
     * @param success
     */
    void onCheckFinish(boolean success);

    /**
     * 下载完成
     * @param pluginName
     * @param version
     * @param success
     */
    void onDownload(String pluginName,int version,boolean success);

    /**
     * 插件Application 加载
     * @param pluginName
     * @param version
     * @param success
     */
    void onAppCreateLoaded(String pluginName,int version,boolean success);
}
