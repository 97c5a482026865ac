/*
 * Base of the SDK's ad listeners; its single callback reports that no ad will be shown and why.
 */
package com.yixia.sdk.listener;

/**
 * What every ad listener is told: that no ad can be shown, with the SDK's error code (1000xxx:
 * 1000100 loader failure, 1000101 network, 1000102 server status, 1000103 unreadable reply,
 * 1000104 refused by the ad server, 1000106 no idea for the position, 10002xx not initialized,
 * 10003xx view failures).
 */
public interface YXAdBaseListener {
    void onNoAd(int errorCode);
}
