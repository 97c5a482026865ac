/*
 * Runs as an Android service that maps caller-chosen keys to a DownloadManager. It forwards start,
 * stop and remove requests to the manager stored for a key and ignores unknown keys. It also turns
 * connectivity changes from NetworkListenerRegistry into calls on the one NetworkListener set by
 * the caller. The static instance is set in onStart and is what getInstance returns, so callers
 * only reach the service after it has started.
 */
package com.yixia.videoeditor.commom.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.yixia.videoeditor.commom.network.NetworkListenerRegistry;

import java.util.HashMap;
import java.util.List;

public class DownLoadService extends Service {

    private static DownLoadService instance;
    private boolean destroyed;
    private NetworkListener networkListener;

    private HashMap<String,DownloadManager> tasks = new HashMap<String, DownloadManager>();

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Must be set before registering, because registerNetworkListener looks the service up
        // through getInstance, which would otherwise return null.
        instance=this;
        NetworkListenerRegistry.getInstance(this);
        registerNetworkListener(this);
    }

    public void addTask(DownloadListener2 downloadListener2,int thread_num,String key){
        // DownloadManager.getInstance returns one shared manager, so every key maps to the same
        // object. The listener set here replaces the one of earlier keys, and only the first
        // thread count takes effect.
        DownloadManager manager = DownloadManager.getInstance(this);
        manager.setListener(downloadListener2);
        manager.initThreadPool(thread_num);
        tasks.put(key,manager);
    }

    public void setNetworkListener(NetworkListener networkListener) {
        this.networkListener = networkListener;
    }

    /**
     * Counts the downloads the key's manager is tracking, or 0 for an unknown key; since all keys
     * share one manager, each known key gives the same count.
     */
    public int getTaskCount(String key){
        int size = 0;
       try {
          DownloadManager manager = tasks.get(key);
          if(manager!=null){
            size = manager.tasks.size();
          }
       }catch (Exception e){

       }
        return size;
    }

    public static DownLoadService getInstance(Context context) {
        // startService is asynchronous, so on the call that starts the service this still returns
        // null or the destroyed service; the live one appears once onStart has run.
        if (instance == null || instance.destroyed) {
            context.startService(new Intent(context, DownLoadService.class));
        }
        return instance;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void startTask(DownloadInfo info,String key){
        DownloadManager manager = tasks.get(key);
        if(manager!=null){
            manager.start(info);
        }

    }

    public void stopTask(DownloadInfo info,String key){
       DownloadManager manager = tasks.get(key);
       if(manager!=null){
           manager.stop(info);
       }
    }

    public void removeTask(DownloadInfo downloadInfo, String key) {
        DownloadManager manager = tasks.get(key);
        if(manager!=null){
            manager.remove(downloadInfo);
        }
    }

    public void stopTasks(List<DownloadInfo> downloadInfoList,String key){
        DownloadManager manager = tasks.get(key);
        if(manager!=null){
            manager.stopAll(downloadInfoList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs while destroyed is still false, so the getInstance calls inside unregister do not
        // start the service again.
        unregisterNetworkListener(this);
        destroyed = true;
    }

    private com.yixia.videoeditor.commom.network.NetworkChangeListener networkCallback = new com.yixia.videoeditor.commom.network.NetworkChangeListener() {

        @Override
        public void onNetworkChanged(boolean connect, NetworkInfo networkInfo, NetworkInfo earlyNetinfo) {
            // Nothing is reported until setNetworkListener has been called. A missing NetworkInfo
            // or a lost connection means disconnected; any connected type other than mobile, such
            // as Wi-Fi or Ethernet, is reported as Wi-Fi.
            if (networkListener != null) {
                if (networkInfo == null) {
                    networkListener.onNetworkDisconnected();
                } else {
                    if (connect) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            networkListener.onMobileConnected();
                        } else {
                            networkListener.onWifiConnected();
                        }
                    } else {
                        networkListener.onNetworkDisconnected();
                    }
                }
            }
        }
    };

    public static void registerNetworkListener(Context context) {
        com.yixia.videoeditor.commom.network.NetworkChangeListener networkCallback = getInstance(context).getNetworkCallback();
        if (networkCallback != null) {
            NetworkListenerRegistry.getInstance(getInstance(context)).addListener(networkCallback);
        }
    }

    public static void unregisterNetworkListener(Context context) {
        com.yixia.videoeditor.commom.network.NetworkChangeListener networkCallback = getInstance(context).getNetworkCallback();
        if (networkCallback != null) {
            NetworkListenerRegistry.getInstance(getInstance(context)).removeListener(networkCallback);
        }
    }

    public com.yixia.videoeditor.commom.network.NetworkChangeListener getNetworkCallback() {
        return networkCallback ;
    }

}
