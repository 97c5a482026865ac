/*
 * Sends each connectivity change to every listener held in the inherited observers list.
 */
package com.yixia.videoeditor.commom.network;

import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * The registered {@link NetworkListener}s of {@link NetworkListenerRegistry}, told about each change
 * in registration order.
 */
public class NetworkListenerObservable extends ObserverRegistry<NetworkListener> {

    /**
     * Calls every registered listener. Works on a copy of the list, so a listener may unregister
     * itself while being called.
     */
    public void notifyListeners(boolean available, NetworkInfo conn, NetworkInfo prev) {
        ArrayList<NetworkListener> copy;
        // The list is copied while holding the observers lock, and the listeners are called after
        // it is released. A slow listener therefore never holds the lock, and changes to the list
        // made during the calls only affect later notifications.
        synchronized (observers) {
            copy = new ArrayList<NetworkListener>(observers);
        }
        for (NetworkListener listener : copy) {
            listener.onNetworkChanged(available, conn, prev);
        }
    }
}
