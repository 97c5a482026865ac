/*
 * Plain holder for a plug-in's name and version plus two mutable flags, loaded and downloadByWifi,
 * each with a getter and a setter. The constructor fixes name and version, and only the name has a
 * getter.
 */
package com.yixia.plugin;

public class PluginRequest {
    public PluginRequest(String name, int version) {
        this.name = name;
        this.version = version;
    }

    public boolean getLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public String getName() {
        return name;
    }

    private String name;
    private int version;
    private boolean loaded;
    /** Whether the plug-in's download was started automatically because Wi-Fi was available. */
    private boolean downloadByWifi;

    public boolean isDownloadByWifi() {
        return downloadByWifi;
    }

    public void setDownloadByWifi(boolean downloadByWifi) {
        this.downloadByWifi = downloadByWifi;
    }
}
