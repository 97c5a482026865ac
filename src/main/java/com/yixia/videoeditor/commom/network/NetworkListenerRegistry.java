/*
 * Keeps one process-wide record of network connectivity and passes changes on to listeners.
 * getInstance creates the single instance and, when given a context, calls init. init registers a
 * connectivity broadcast receiver once and reads the current active network. On each broadcast the
 * receiver keeps the old network info, refreshes or clears the current one, and hands both, with
 * the availability flag, to the listener observable. Listeners are added and removed under a lock
 * on that observable.
 */
package com.yixia.videoeditor.commom.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tracks the connectivity state with a broadcast receiver.
 * It allows to register and unregister {@link NetworkListener} objects
 * and notifies them about connection changes.
 * 监听网络状态的类
 */
public class NetworkListenerRegistry {
    private static NetworkListenerRegistry instance = null;
    /**
     * Listeners the receiver notifies; addListener and removeListener lock on this object.
     */
    private final NetworkListenerObservable listeners = new NetworkListenerObservable();
    /**
     * Cached flag written by init, isConnected and the receiver; it stays false until one of them
     * runs.
     */
    private boolean connected = false;
    /**
     * Last active network seen, or null when there is none; the receiver passes the value it
     * replaces to listeners as the previous connection.
     */
    private NetworkInfo networkInfo = null;
    private ConnectivityManager connectivityManager;

    private Context appContext;

    /**
     * Lets init register the receiver at most once, however often init is called.
     */
    private boolean receiverRegistered = false;

    private NetworkListenerRegistry() {

    }

    public static NetworkListenerRegistry getInstance(Context context) {
        synchronized (NetworkListenerRegistry.class) {
            // A context passed after the first call is ignored. If the first call had none, init
            // must be called explicitly before the cached state means anything.
            if (instance == null) {
                instance = new NetworkListenerRegistry();
                if (context != null) {
                    instance.init(context);
                }
            }
        }
        return instance;
    }


    public void init(Context context) {
        if (!receiverRegistered) {
            // The application context is kept, so the receiver registration is bound to the
            // application rather than to the caller's component.
            appContext = context.getApplicationContext();
            connectivityManager =
                    (ConnectivityManager) appContext.getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            // Register the receiver filtering for network connectivity change events.
            appContext.registerReceiver(new ConnectivityReceiver(),
                    new IntentFilter(
                            ConnectivityManager.CONNECTIVITY_ACTION));

            receiverRegistered = true;
        }

        // Get the current network state information
        networkInfo = connectivityManager.getActiveNetworkInfo();
        connected = ((networkInfo != null) && networkInfo.isConnected());
    }

    public boolean isConnected() {
        // Recomputed from the cached networkInfo, without asking the ConnectivityManager again.
        connected = ((networkInfo != null) && networkInfo.isConnected());
        return connected;
    }

    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    public void addListener(NetworkListener listener) {
        // Any exception from register is discarded, so a failed registration goes unnoticed by the
        // caller.
        try {
            synchronized (listeners) {
                listeners.register(listener);
            }
        } catch (Exception e) {
        }
    }

    public void removeListener(NetworkListener listener) {
        try {
            synchronized (listeners) {
                listeners.unregister(listener);
            }
        } catch (Exception e) {

        }
    }

    /**
     * A BroadcastReceiver to handle connectivity change events.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {


        /**
         * Handles network connectivity change events.
         * <p/>
         * {@inheritDoc}
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if ((intent == null) || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
                return;


            // Taken before networkInfo is overwritten, so that listeners receive both the old and
            // the new connection.
            final NetworkInfo previous = networkInfo;

            // Android sets this extra to true when no network is left. A missing extra counts as
            // connected, and the active network is then fetched fresh.
            boolean noConn = intent.getBooleanExtra
                    (ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            connected = !noConn;
            if (connected) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            } else {
                networkInfo = null;
            }

            // The fields are already updated at this point, so a listener that calls
            // getNetworkInfo sees the new connection.
            listeners.notifyListeners(connected, networkInfo, previous);
        }

    }

}
