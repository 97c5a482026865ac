/*
 * Singleton that connects the host to the player plugin through RService. initPlayer registers
 * this instance as an asynchronous listener and loads the plugin's context; when the factory
 * registers, onRegister stores it, and isFactoryReady reports whether that has happened. The
 * create methods fetch the factory from RService on each call rather than using the stored one,
 * and return null if an Error is thrown. isVersionSupported also uninstalls an installed plugin
 * that is too old.
 */
package com.yixia.plugin.player;

import android.util.Log;

import com.qihoo360.replugin.RePlugin;
import com.yixia.plugin.RService;

public class PlayerManager implements RService.ServiceListener {

    static PlayerManager instance = new PlayerManager();
    private IPluginPlayerFactory factory;

    @Override
    public void onRegister(Object service) {
        // The unchecked cast assumes RService only delivers IPluginPlayerFactory to this listener,
        // since initPlayer registers for that type alone.
        setFactory((IPluginPlayerFactory) service);

    }

    private PlayerManager() {

    }

    public static PlayerManager getInstance() {
        return instance;
    }

    public Object createPlayer2() {

        Object obj = null;
        // Only Error is caught here, so a failure such as an exception thrown by getService or by
        // createPlayer reaches the caller; on an Error the result is null.
        try {
            obj = RService.get().getService(IPluginPlayerFactory.class).createPlayer(null);

        } catch (Error error) {
            error.printStackTrace();
        }
        return obj;
    }

    public Object createPreloader2() {
        Object obj = null;
        try {
            obj = RService.get().getService(IPluginPlayerFactory.class).createPreloader();
        } catch (Error error) {

        }
        return obj;
    }

    public void initPlayer() {
        // The listener is registered before the plugin is loaded, so the factory's registration is
        // not missed when loading triggers it.
        RService.get().getServiceAsync(IPluginPlayerFactory.class, this);
        RePlugin.fetchContext("com.yixia.plugin.yxplayer");

        Log.e("plugin", "initPlayer...");
    }

    public int getPluginVersion() {
        return RePlugin.getPluginVersion("com.yixia.plugin.yxplayer");

    }

    public void setFactory(IPluginPlayerFactory factory) {
        this.factory = factory;

    }

    public boolean isVersionSupported() {
        // Version 9 is the minimum; e.g. an installed plugin at version 8 gives false and is
        // uninstalled, while a plugin that is not installed just gives false.
        boolean version = RePlugin.getPluginVersion("com.yixia.plugin.yxplayer") >= 9;
        if (!version && RePlugin.isPluginInstalled("com.yixia.plugin.yxplayer")) {
            RePlugin.uninstall("com.yixia.plugin.yxplayer");
        }

        return version;
    }


    public boolean isFactoryReady() {
        return factory != null;
    }
}
