package com.yixia.videoeditor.commom.network;

import android.net.NetworkInfo;

/**
 * Listener for getting notified about connectivity changes.
 */
public abstract class NetworkListener {

    /**
     * Indicates a change of connectivity.
     * If the connectivity is available, the <code>conn</code> argument provides the type of
     * that connection. Otherwise, <code>conn</code> is <code>null</code>.
     *
     * @param conn the current connection, or <code>null</code> if no more connectivity
     * @param prev a previous connection, if known
     */
    public abstract void onNetworkChanged(boolean available,
                                          NetworkInfo conn,
                                          NetworkInfo prev);

}
