/*
 * Static entry point that owns one PluginManager2 for the application. init must run first,
 * because start and startPlugin use manager without a null check. A later init call replaces app
 * but keeps the existing manager.
 */
package com.yixia.plugin;

import android.app.Application;

public class PluginManager {
    private static Application app = null;
    private static PluginManager2 manager = null;

    public static synchronized void init(Application app) {
        try {
            PluginManager.app = app;
            if (manager == null) {
                manager = new PluginManager2(null, app);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void start(PluginLoader listener) {
        manager.setListener(listener);
        manager.requestConfig();
    }

    public static void startPlugin(PluginLoader listener, String name) {
        manager.setListener(listener);
        manager.downloadFromConfig(name);
    }
}
