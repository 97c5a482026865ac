/*
 * Runs as a started background service. On creation it prepares the video cache folder and sets up
 * p2p when enabled. If the auto download switch is on, it fetches a download list from the server
 * and hands it to VideoDownloadManager. An inner receiver watches connectivity broadcasts for the
 * service's lifetime: losing the network or leaving wifi cancels downloads, and returning to wifi
 * restarts the fetch unless a download is already running. When the server list is null or empty,
 * pending rows from the local database are downloaded instead.
 */
package com.yixia.videoeditor.cachevideo.downvideocontroller;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.yixia.plugin.p2p.P2PManager;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.autodownload.AutoDownloadSwitch;
import com.yixia.videoeditor.api.FeedApi;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.FileUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.po.POChannel;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads videos automatically while on wifi when the auto download switch
 * in the settings is on. If the network is lost or is not wifi, the downloading
 * is cancelled; when wifi is back, the task is started again.
 */
public class AutoDownloadVideoService extends Service {

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it lives as long as the
     * service.
     */
    private NetworkChangeReceiver networkReceiver;

    // used to get network status
    private ConnectivityManager connectivityManager;
    /**
     * Refreshed on each connectivity broadcast and read only inside onReceive.
     */
    private NetworkInfo activeNetworkInfo;

    /**
     * Holds the last non-empty server list; it is assigned on the main thread in onPostExecute and
     * is left unchanged when the database fallback runs.
     */
    public List<POChannel> channelList;

    /**
     * when create this service:
     * prepare the cache folder and p2p, then start the task
     * if the auto download switch is on
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Logger2.errorTagged("sundu", "开始免流量下载服务");
        registerNetworkReceiver();

        VideoApplication app = VideoApplication.getInstance();

        File path = app.getVideoCacheDir();
        // The base cache dir may be null; then it is not created, and cachePath below is built
        // from the folder name alone.
        if (path != null && !path.exists()) {
            path.mkdirs();
        }
        File cachePath;

        // This sub-folder is the path handed to InitP2P, so it is created before p2p is set up.
        String pathname = FileUtils.getCacheDirName("");
        cachePath = new File(path, pathname);
        if (!cachePath.exists()) {
            cachePath.mkdirs();
        }

        // p2p
        String imei = DeviceUtils.getIMEI(getApplicationContext());

        // InitP2P needs a device id; when none can be read, a fixed fallback string is used.
        if (imei == null) {
            imei = "miaopai";
        }

        // p2p is set up only when enabled; the net type passed is 1 on wifi and 0 otherwise, and
        // this class does not update it on later network changes.
        if (P2PManager.isP2PEnabled()) {
			P2PManager.getP2PService().InitP2P(cachePath.getPath(), "", 0, imei);

			if (NetworkUtils.isWifiAvailable(this)) {
				P2PManager.getP2PService().UpdateNetType(1);
			} else {
				P2PManager.getP2PService().UpdateNetType(0);
			}
		}

        // This switch gates only the first start; restarts from the receiver call
        // startAutoDownload directly, which checks its own preference and free space.
        boolean autoDownloadSwitchOn = AutoDownloadSwitch.isAutoDownloadOn(this);

        //自动缓存
        if (autoDownloadSwitchOn) {
            Log.e("sundu", "-------->自动缓存状态为打开");
            startAutoDownload();

        } else {
            Logger2.errorTagged("sundu", "-------->自动缓存状态为关闭");
        }

    }

    /**
     * 注册监听网络改变的广播
     */
    private void registerNetworkReceiver() {

        networkReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        //判断是不是使用p2p
        if (intent != null && intent.getBooleanExtra("", false)) {
            VideoDownloadManager.setUseP2p(true);
        } else {
            VideoDownloadManager.setUseP2p(false);
        }
    }

    /**
     * 第一步，开始自动缓存
     */
    public void startAutoDownload() {
        // Nothing happens when not on wifi; the list is fetched off the main thread, and downloads
        // are started back on it in onPostExecute.
        Logger2.errorTagged("sundu", "VideoService start");
        // 开启了自动下载且空间足够时,请求服务器获取下载列表
        if (PreferenceUtils.getBoolean(this, "setting",
                "wifi_auto_download") && VideoApplication.isAvailableSpaceForAutodownload()) {
            boolean isConnected = NetworkUtils.isWifiAvailable(this);
            if (isConnected) {

                new AsyncTask<Void, Void, List<POChannel>>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                    }

                    @Override
                    protected List<POChannel> doInBackground(Void... params) {

                        Logger2.errorTagged("sundu", "");

                        // 通过网络请求服务器，获取下载列表
                        List<POChannel> channelList = FeedApi.getAscentChannels(VideoApplication.getToken());


                        // Only logs; null and an empty list are treated alike and both lead to the
                        // database fallback in onPostExecute.
                        if (channelList != null && channelList.size() != 0){
                            VideoDownloadManager.writeLog(channelList.size()+"");
                        }else{
                            VideoDownloadManager.writeLog("");
                        }

                        return channelList;
                    }

                    @Override
                    protected void onPostExecute(List<POChannel> result) {
                        super.onPostExecute(result);

                        // 开始下载，请求到的列表数量大于0
                        if (result != null && result.size() > 0) {
                            Logger2.errorTagged("sundu", " online downloadlist size: " + result.size());
                            //保存本次更新影片信息的时间
                            PreferenceUtils.putLong("last_get_downloadlist", System.currentTimeMillis());
                            Logger2.errorTagged("sundu", "save last get list time; " + System.currentTimeMillis());

                            channelList = result;

                            // The last argument is false for a server list and true for the
                            // database fallback below.
                            VideoDownloadManager.startDownloads(AutoDownloadVideoService.this, result, false);

                        } else {
							Logger2.errorTagged("sundu", "没有获取到数据  开始下载数据库里面数据");
							// Fallback: loads rows whose cachevideotype and download_status are
							// both "0" and starts downloading them.
							DbHelper<POChannel> dbHelper = new DbHelper<POChannel>();
                            Map<String,Object> paramMap =  new HashMap<String,Object>();
                            paramMap.put("cachevideotype", "0");
							paramMap.put("download_status", "0");
							List<POChannel> channellist = dbHelper.queryForAll(POChannel.class,paramMap);
							VideoDownloadManager.startDownloads(AutoDownloadVideoService.this, channellist,true);

                        }
                    }
                }.execute();
            }

        } else {
            // 未开启自动下载或空间太小
            Logger2.errorTagged("sundu", "内存太小 | 关闭掉自动下载");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; Android throws if a receiver that is not
        // registered is unregistered.
        unregisterReceiver(networkReceiver);
    }

    /**
     * 网络状态切换receiver
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only connectivity changes are acted on; the two wifi actions in the filter also
            // reach this method but are ignored.
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {

                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                // No active network, or one that is not available, cancels downloads; for example,
                // turning on flight mode.
                if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
                    // 停止自动缓存
                    VideoDownloadManager.cancelDownload();

                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    //判断正在下载中
                    if (!VideoDownloadManager.isDownloading()) {
                        startAutoDownload();
                    }

                } else {
                    // 当前连接为非wifi网络
                    VideoDownloadManager.cancelDownload();


                }
            }

        }
    }

}
