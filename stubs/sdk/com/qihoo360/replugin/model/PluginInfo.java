/*
 * Plain stand-in for the RePlugin class com.qihoo360.replugin.model.PluginInfo (RePlugin is not
 * served by any registry): name, package name and version of an installed plug-in.
 */
package com.qihoo360.replugin.model;

public class PluginInfo {

    private final String packageName;
    private final String name;
    private final int version;

    public PluginInfo(String packageName, String name, int version) {
        this.packageName = packageName;
        this.name = name;
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "PluginInfo{" + name + ", " + packageName + ", v" + version + "}";
    }
}
