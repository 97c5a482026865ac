package com.yixia.plugin.p2p;

/**
 * Service of the p2p download plug-in, registered in RService; it serves videos to the app over a
 * local HTTP port.
 */
public interface IP2PService {

    /** Starts the p2p engine with its cache directory and the device id. */
    void InitP2P(String cachePath, String config, int flags, String deviceId);

    /** 1 on Wi-Fi, 0 otherwise. */
    void UpdateNetType(int netType);

    /** Port of the engine's HTTP server on 127.0.0.1. */
    int GetHttpPort();
}
