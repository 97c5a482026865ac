/*
 * Entry point the player plug-in exposes; both methods return untyped objects, so the interface
 * names no player types.
 */
package com.yixia.plugin.player;

import android.content.Context;

/**
 * Factory that the player plug-in registers in RService. The objects it makes are the app's
 * IMPPlayer and IPreloader (callers cast them).
 */
public interface IPluginPlayerFactory {

    Object createPlayer(Context context);

    Object createPreloader();
}
