/*
 * Plain stand-in for the RePlugin class com.qihoo360.replugin.RePlugin (RePlugin is not served by any
 * registry). RePlugin loads plug-in APKs into the host process; this build has no plug-in loader, so
 * no plug-in is ever installed: queries answer "not installed", install() fails (returns null) and
 * there is no plug-in context or class loader to hand out.
 */
package com.qihoo360.replugin;

import android.content.ComponentName;
import android.content.Context;

import com.qihoo360.replugin.model.PluginInfo;

import java.util.ArrayList;
import java.util.List;

public class RePlugin {

    private RePlugin() {
    }

    /** Installs the plug-in APK at path; returns its info, or null when it cannot be installed (always, here). */
    public static PluginInfo install(String path) {
        return null;
    }

    /** Removes an installed plug-in; false when there is none of that name (always, here). */
    public static boolean uninstall(String pluginName) {
        return false;
    }

    /** Loads a plug-in ahead of use; false when it is not installed (always, here). */
    public static boolean preload(String pluginName) {
        return false;
    }

    public static boolean isPluginInstalled(String pluginName) {
        // Always false in this stub, whereas RePlugin reports whether the named plug-in is
        // installed.
        return false;
    }

    /** Version of an installed plug-in, -1 when it is not installed. */
    public static int getPluginVersion(String pluginName) {
        return -1;
    }

    /** Info of an installed plug-in, null when it is not installed. */
    public static PluginInfo getPluginInfo(String pluginName) {
        return null;
    }

    /** Infos of all installed plug-ins (none here). */
    public static List<PluginInfo> getPluginInfoList() {
        return new ArrayList<PluginInfo>();
    }

    /** The Context of a loaded plug-in, null when it is not installed. */
    public static Context fetchContext(String pluginName) {
        return null;
    }

    /** The class loader of a loaded plug-in, null when it is not installed. */
    public static ClassLoader fetchClassLoader(String pluginName) {
        return null;
    }

    /** Names the component className of plug-in pluginName. */
    public static ComponentName createComponentName(String pluginName, String className) {
        return new ComponentName(pluginName, className);
    }

    /**
     * Asks the plug-in loader to resolve the host class hostClassName to the given plug-in
     * component. Without a loader nothing resolves through plug-ins, so there is nothing to record.
     */
    public static void registerHookingClass(String hostClassName, ComponentName target, Class<?> notFoundClass) {
    }
}
