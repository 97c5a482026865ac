/*
 * Reads the active network from ConnectivityManager and answers simple questions about it. Every
 * query goes through activeNetwork. That method turns a null context, a missing service or a
 * runtime failure into "no network", so no query throws. check also sorts the connection into one
 * of the NETWORK_ constants and reports whether one exists to the callback held by this instance.
 */
package com.yixia.videoeditor.commom.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Looks at the device's active network: whether there is one, whether it is connected, and of which
 * kind. {@link #check(Context)} also tells an optional callback the outcome.
 */
public class NetworkChecker {

    /** No active network. */
    public static final int NETWORK_NONE = 0;
    /** Connected over Wi-Fi. */
    public static final int NETWORK_WIFI = 1;
    /** Connected over mobile data. */
    public static final int NETWORK_MOBILE = 2;
    /** Connected over another kind of network (Ethernet, VPN ...). */
    public static final int NETWORK_OTHER = 3;

    /** Told the outcome of {@link #check(Context)}. */
    public interface NetworkCheckCallback {
        void onNetworkChecked(boolean hasNetwork);
    }

    /**
     * Held per instance and may stay null; check tests it on every call.
     */
    private NetworkCheckCallback callback;

    public void setCallback(NetworkCheckCallback callback) {
        this.callback = callback;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Looks the service up through the application context rather than the context passed
            // in.
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (RuntimeException e) {
            // e.g. a missing ACCESS_NETWORK_STATE permission
            return null;
        }
    }

    /** Whether the active network is connected and can carry data. */
    public boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** Whether there is an active network that is available (connected or able to connect). */
    public boolean isAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Looser than isConnected, since a network that is still connecting counts, but it must
        // also report itself available.
        return info != null && info.isAvailable() && info.isConnectedOrConnecting();
    }

    /** Whether a network can be used now; same as {@link #isConnected(Context)}. */
    public boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    /**
     * The kind of the connected network ({@link #NETWORK_NONE}, {@link #NETWORK_WIFI},
     * {@link #NETWORK_MOBILE} or {@link #NETWORK_OTHER}); the callback, when set, is told whether
     * there is one.
     */
    public int check(Context context) {
        NetworkInfo info = activeNetwork(context);
        int type;
        // A network that exists but is not connected counts as none, so the type is 0 and the
        // callback hears false.
        if (info == null || !info.isConnected()) {
            type = NETWORK_NONE;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            type = NETWORK_WIFI;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            type = NETWORK_MOBILE;
        } else {
            // Every connected type that is neither Wi-Fi nor mobile ends here, so the result is
            // always one of the four constants.
            type = NETWORK_OTHER;
        }
        if (callback != null) {
            callback.onNetworkChecked(type != NETWORK_NONE);
        }
        return type;
    }
}
