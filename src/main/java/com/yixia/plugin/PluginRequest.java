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
}
