/*
 * Reports P2P as always disabled and looks up the P2P service synchronously through RService with
 * a null second argument.
 */
package com.yixia.plugin.p2p;

import com.yixia.plugin.RService;

public class P2PManager {
    public static boolean isP2PEnabled() {
        return false;
    }

    public static IP2PService getP2PService() {
        return RService.get().getService(IP2PService.class, null);
    }
}
