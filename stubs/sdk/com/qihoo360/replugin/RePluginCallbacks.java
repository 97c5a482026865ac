/*
 * Plain stand-in for the RePlugin class com.qihoo360.replugin.RePluginCallbacks (RePlugin is not
 * served by any registry): the host's hooks for making RePlugin's class loaders.
 */
package com.qihoo360.replugin;

import android.content.Context;

import com.qihoo360.replugin.model.PluginInfo;

public class RePluginCallbacks {

    protected final Context mContext;

    public RePluginCallbacks(Context context) {
        mContext = context;
    }

    /** The host class loader, put in front of the app's original one. */
    public RePluginClassLoader createClassLoader(ClassLoader parent, ClassLoader original) {
        return new RePluginClassLoader(parent, original);
    }

    /** The class loader of one plug-in's dex file. */
    public PluginDexClassLoader createPluginClassLoader(PluginInfo pi, String dexPath, String optimizedDirectory,
                                                        String librarySearchPath, ClassLoader parent) {
        return new PluginDexClassLoader(pi, dexPath, optimizedDirectory, librarySearchPath, parent);
    }
}
