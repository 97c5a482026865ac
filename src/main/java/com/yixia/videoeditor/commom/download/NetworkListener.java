/*
 * Receives the connection states DownLoadService derives from network changes.
 */
package com.yixia.videoeditor.commom.download;

public interface NetworkListener {

    public void onNetworkDisconnected();

    public void onMobileConnected();

    public void onWifiConnected();
}
