/*
 * Wraps RePlugin calls for the face-model plugin named by pluginName. Preloading fetches the
 * plugin's context, instantiates a fragment class from it so that the class is loaded early, and
 * then registers a hook that maps the host's face view class name to a component inside the
 * plugin, passing along the caller's class. Version and install checks simply query RePlugin by
 * the same plugin name.
 */
package com.yixia.plugin.face;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.qihoo360.replugin.RePlugin;

public class FaceModelPlugin {

    public static String pluginName = "plugin.yixia.com.stfacemodel";

    public static void preloadFaceFragment(Class clazz) {

        Context context = RePlugin.fetchContext(pluginName);
        // When no context comes back, the fragment preload is skipped, but the hook below is still
        // registered.
        if (null != context) {
            try {
                // Any failure here, including a class missing from the plugin, is swallowed so
                // that hook registration always runs.
                Fragment.instantiate(context, "com.yixia.mprecord.record.ui.MpRecordFaceFragment");
            } catch (Throwable e) {
                //ignore
            }
        }

        //注册组件hook
        registerFaceHook(clazz);

    }

    public static void registerFaceHook(Class clazz) {

        RePlugin.registerHookingClass("com.yixia.mprecord.record.ui.MpRecordFaceView",
                RePlugin.createComponentName("plugin.yixia.com.stfacemodel",
                        "com.yixia.mprecord.record.ui.MpRecordFaceViewPlugin"),
                clazz);

    }

    public static int getFacePluginVersion() {
        return RePlugin.getPluginVersion(pluginName);
    }

    public static boolean isFacePluginInstalled() {
        return RePlugin.isPluginInstalled(pluginName);
    }

}
