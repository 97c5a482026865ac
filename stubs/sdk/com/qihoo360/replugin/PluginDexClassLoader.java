/*
 * Plain stand-in for the RePlugin class com.qihoo360.replugin.PluginDexClassLoader (RePlugin is not
 * served by any registry): the class loader of one plug-in's dex file.
 */
package com.qihoo360.replugin;

import com.qihoo360.replugin.model.PluginInfo;

import dalvik.system.DexClassLoader;

public class PluginDexClassLoader extends DexClassLoader {

    private final PluginInfo pluginInfo;

    public PluginDexClassLoader(PluginInfo pluginInfo, String dexPath, String optimizedDirectory,
                                String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
        this.pluginInfo = pluginInfo;
    }

    @Override
    public String toString() {
        return "PluginDexClassLoader[" + pluginInfo + "]";
    }
}
