/*
 * Coordinates offline caching of videos: it keeps cached POChannel rows in the database through
 * DbHelper, drives a shared DownLoadService under the "cachevideo" task tag, and forwards download
 * and network events to one static CacheListener. A video is added with addToCache, which checks
 * network, login, duplicates, a 30-item limit and Wi-Fi; fetchStreamAndDownload then resolves a
 * play URL off the main thread, starts the download and saves the row. Service callbacks rewrite
 * each row's download_status before notifying the listener. The mark methods write 0 for not
 * downloaded, 1 downloading, 2 complete, 3 paused and 4 failed. The singleton, listener and
 * service are static and shared; until getInstance has run, downLoadService is null and every
 * service call is skipped.
 */
package com.yixia.videoeditor.cachevideo.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.analytics.ReportState;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.api.FeedApi;
import com.yixia.videoeditor.base.common.helper.LoginHelper;
import com.yixia.videoeditor.cachevideo.api.ChannelAvailability;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.download.DownLoadService;
import com.yixia.videoeditor.commom.download.DownloadError;
import com.yixia.videoeditor.commom.download.DownloadInfo;
import com.yixia.videoeditor.commom.download.DownloadListener2;
import com.yixia.videoeditor.commom.download.NetworkListener;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.guide.GuideHelper;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.ui.view.dialog.base.DialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CacheManager implements NetworkListener, DownloadListener2 {

    /**
     * Set only by initialize, and used by onStart for its low-space toast.
     */
    private Context context;
    /**
     * Tag under which this manager's tasks are registered with the service; several methods pass
     * the same literal directly instead of this field.
     */
    private String cacheType = "cachevideo";

    private static CacheManager instance = null;
    /**
     * The one listener told of all events. Static methods such as startDownloadTask call it
     * directly, so it must have been set through initialize before their results arrive.
     */
    private static CacheListener listener = null;

    private static DownLoadService downLoadService;

    /**
     * Creates the singleton lazily. The context is used only on the first call to fetch the
     * service; later calls return the existing instance whatever context they pass.
     */
    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager();
            downLoadService = DownLoadService.getInstance(context);
        }
        return instance;
    }

    /**
     * Registers this instance with the service as the listener for "cachevideo" tasks and as the
     * network listener. A null listener argument leaves the earlier static listener in place,
     * which fetchStreamAndDownload relies on when it passes null.
     */
    public void initialize(Context context, CacheListener listener) {
        this.context = context;

        if (listener != null) {
            // Assigns the static field, so the latest non-null listener replaces any earlier one
            // for all callers.
            this.listener = listener;
        }

        // Runs only once getInstance has fetched a service; the service is then fetched again with
        // this context before registering.
        if (downLoadService != null) {
            downLoadService = DownLoadService.getInstance(context);
            downLoadService.addTask(this, 1, cacheType);
            downLoadService.setNetworkListener(this);
        }
    }

    /**
     * 判断是否正在下载
     * 
     * @return true 正在下载
     */
    public boolean hasDownloadingTasks() {
        // Any positive count of "cachevideo" tasks counts as downloading; a count of 0 or below,
        // or no service, gives false.
        if (downLoadService != null) {
            int taskCount = downLoadService.getTaskCount("cachevideo");
            return taskCount <= 0 ? false : true;
        }
        return false;
    }

    /**
     * This method and the two below delegate to the service under cacheType and do nothing while
     * the service is null.
     */
    public void startDownload(DownloadInfo info) {
        if (downLoadService != null) {
            downLoadService.startTask(info, cacheType);
        }
    }

    public void pauseDownload(DownloadInfo info) {
        if (downLoadService != null) {
            downLoadService.stopTask(info, cacheType);
        }
    }

    public void cancelDownload(DownloadInfo info) {
        if (downLoadService != null) {
            downLoadService.removeTask(info, cacheType);
        }
    }

    /***************** 网络监听 ********************/

    @Override
    public void onNetworkDisconnected() {
        // Stops every unfinished cached download; see startAllDownloads, which hands them to
        // stopTasks.
        startAllDownloads();
    }

    /**
     * 监听移动网络
     */
    @Override
    public void onMobileConnected() {
        // Moving to mobile data takes the same path as a disconnect, so unfinished cached
        // downloads are stopped here too.
        startAllDownloads();
    }

    /**
     * No action is taken when Wi-Fi connects, so downloads stopped above are not restarted by this
     * class on that event.
     */
    @Override
    public void onWifiConnected() {

    }

    /***************** 下载监听 ********************/
    @Override
    public void onStart(DownloadInfo info) {

        // Starts go ahead only while the space reported by VideoApplication exceeds 200.0. At
        // 200.0 or below, every unfinished cached download is stopped, the user gets the space
        // toast, and the listener never hears of the start.
        if (VideoApplication.getAvailableSpace() > 200.0) {
            markDownloading(info);
            if (listener != null) {
                listener.onStart2(info);
            }
        } else {
            startAllDownloads();
            Toast.makeText(context, context.getString(R.string.cachevideo_cachesizeerror), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onProgress(DownloadInfo info, long totalSize, long downloadSize) {
        // Progress passes straight through without touching the database.
        if (listener != null) {
            listener.onProgress(info, totalSize, downloadSize);
        }
    }

    @Override
    public void onInterrupted(DownloadInfo info) {
        // An interrupt is stored as status 3, the same value pauseAllDownloads writes, before the
        // listener's pause callback.
        markPaused(info);
        if (listener != null) {
            Logger2.errorTagged("sundu", "下载暂停");
            listener.onPause2(info);
        }
    }

    @Override
    public void onComplete(DownloadInfo info) {
        // Reporting is best effort. Any exception is logged and swallowed, so the row is still
        // marked complete and the listener still runs. Only infos with a non-empty flag are
        // reported, with result "0".
        try {
            if (StringUtils.isNotEmpty(info.getFalg()) && VideoApplication.getAppContext() != null) {
                Logger2.errorTagged("sundu", "下载成功");
                StatsTracker.getInstance().trackDownloadVideo(info.source, info.channelId,
                        info.videoId, info.contentId, info.impressionId, "0");
            }
        } catch (Exception ex) {
            Logger2.errorTagged("sundu", "上报错误");
        }
        markCompleted(info);
        if (listener != null) {
            listener.onComplete(info);
        }
    }

    @Override
    public void onCancelled(DownloadInfo info) {
        // A cancel is stored as paused (3) but reaches the listener through onResume2, not
        // onPause2.
        markPaused(info);
        if (listener != null) {
            listener.onResume2(info);
        }
    }

    @Override
    public void onError2(DownloadInfo info, DownloadError error) {
        // The row is marked failed (4) before the task is removed from the service. The listener
        // call and the analytics report with result "1" happen only when a listener is set.
        markFailed(info);
        cancelDownload(info);
        if (listener != null) {
            Logger2.errorTagged("sundu", "---> = 下载失败");
            listener.onError(info);
            StatsTracker
                    .getInstance()
                    .trackDownloadVideo(info.source, info.channelId, info.videoId, info.contentId,
                            info.impressionId, "1");
        }
    }

    @Override
    public void onPending(DownloadInfo info) {
        if (listener != null) {
            listener.onWaiting(info);
        }
    }

    /******************** 数据库操作相关 *******************/

    /**
     * 获取缓存视频
     */
    public static ArrayList<POChannel> getCacheChannels() {
        // Returns the cachevideotype 1 rows ordered by downloadCompleteTime, with false as the
        // order flag passed to DbHelper.
        DbHelper dbHelper = new DbHelper();

        return (ArrayList<POChannel>) dbHelper.queryForAllOrderby(POChannel.class,
                "cachevideotype", "1", "downloadCompleteTime", false);
    }

    /**
     * Each mark method looks up the cachevideotype 1 row whose scid equals the info's flag and
     * rewrites one field; when no row matches, nothing is written.
     */
    public static void markDownloading(DownloadInfo info) {
        DbHelper dbHelper = new DbHelper();
        POChannel poChannel = (POChannel) dbHelper.query(POChannel.class, "scid", info.getFalg(),
                "cachevideotype", 1);
        if (poChannel != null) {
            Logger2.errorTagged("sundu", "-------->数据库下载开始");
            poChannel.download_status = 1;
            dbHelper.update(poChannel);
        }
    }

    public static void markPaused(DownloadInfo info) {
        DbHelper dbHelper = new DbHelper();
        POChannel poChannel = (POChannel) dbHelper.query(POChannel.class, "scid", info.getFalg(),
                "cachevideotype", 1);
        if (poChannel != null) {
            Logger2.errorTagged("sundu", "-------->数据库下载暂停");
            poChannel.download_status = 3;
            dbHelper.update(poChannel);
        }

    }

    public static void markCompleted(DownloadInfo info) {
        DbHelper dbHelper = new DbHelper();
        POChannel poChannel = (POChannel) dbHelper.query(POChannel.class, "scid", info.getFalg(),
                "cachevideotype", 1);
        if (poChannel != null) {
            Logger2.errorTagged("sundu", "-------->数据库下载完成");
            poChannel.download_status = 2;
            dbHelper.update(poChannel);
        }
    }

    public static void markFailed(DownloadInfo info) {
        DbHelper dbHelper = new DbHelper();
        POChannel poChannel = (POChannel) dbHelper.query(POChannel.class, "scid", info.getFalg(),
                "cachevideotype", 1);
        if (poChannel != null) {
            Logger2.errorTagged("sundu", "-------->数据库下载失败");
            poChannel.download_status = 4;
            dbHelper.update(poChannel);
        }

    }

    public static void markNotDownloaded(DownloadInfo info) {
        DbHelper dbHelper = new DbHelper();

        POChannel poChannel = (POChannel) dbHelper.query(POChannel.class, "scid", info.getFalg(),
                "cachevideotype", 1);
        if (poChannel != null) {
            Logger2.errorTagged("sundu", "-------->数据库 未下载");
            poChannel.download_status = 0;
            dbHelper.update(poChannel);
        }
    }

    /**
     * Sets isvideoover to 1 and leaves download_status unchanged.
     */
    public static void markVideoOffline(DownloadInfo info) {
        DbHelper dbHelper = new DbHelper();
        POChannel poChannel = (POChannel) dbHelper.query(POChannel.class, "scid", info.getFalg(),
                "cachevideotype", 1);
        if (poChannel != null) {
            Logger2.errorTagged("sundu", "-------->视频下架 更新数据库");
            poChannel.isvideoover = 1;
            dbHelper.update(poChannel);
        }

    }

    /**
     * The row with this scid and cachevideotype 1 is deleted whether or not the lookup above found
     * it.
     */
    public static void removeCacheChannel(String scid) {

        DbHelper dbHelper = new DbHelper();
        POChannel poChannel = (POChannel) dbHelper.query(POChannel.class, "scid", scid,
                "cachevideotype", 1);
        if (poChannel != null) {
            try {
                if (poChannel.download_status != 2 && StringUtils.isNotEmpty(poChannel.scid)) {
                    VideoApplication.getAppContext();
                }
            } catch (Exception e) {
                Logger2.errorTagged("sundu", "上报错误");
            }

        }
        HashMap<String, Object> where = new HashMap();
        where.put("scid", scid);
        where.put("cachevideotype", 1);
        dbHelper.remove(POChannel.class, where);
    }

    /**
     * Removes only the cachevideotype 0 row for the scid; a cachevideotype 1 row for the same
     * video stays.
     */
    public static void removeChannel(String scid) {
        DbHelper dbHelper = new DbHelper();
        HashMap<String, Object> where = new HashMap();
        where.put("scid", scid);
        where.put("cachevideotype", 0);
        dbHelper.remove(POChannel.class, where);
    }

    /**
     * Does nothing while the service already has cached tasks. Otherwise it restarts the one
     * status-1 row DbHelper returns, fetching a fresh URL through startDownloadTask. Every other
     * row that is neither 1 nor 2 is set to paused (3). Example: rows with statuses 0, 1, 4 end as
     * 3, 1 (restarted), 3.
     */
    public static void resumeCachedDownloads(Context context) {
        if (getInstance(context).hasDownloadingTasks()) {
            return;
        }
        DbHelper dbHelper = new DbHelper();
        POChannel channel = (POChannel) dbHelper.query(POChannel.class, "download_status", 1,
                "cachevideotype", 1);

        if (channel != null) {
            // Makes sure the singleton and its service exist before the asynchronous start reaches
            // startDownload.
            getInstance(context);
            startDownloadTask(context, channel);
        }
        List<POChannel> list = dbHelper.queryForAll(POChannel.class, "cachevideotype", 1);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                POChannel poChannel = list.get(i);
                if (poChannel.download_status != 1 && poChannel.download_status != 2) {
                    poChannel.download_status = 3;
                    dbHelper.update(poChannel);
                }
            }
        }

    }

    /**
     * Returns early while tasks are running, so rows are relabelled only when nothing is
     * downloading; then every cached row not complete becomes 3. Example: statuses 0, 1, 2, 4
     * become 3, 3, 2, 3.
     */
    public static void pauseAllDownloads(Context context) {
        if (getInstance(context).hasDownloadingTasks()) {
            return;
        }
        DbHelper dbHelper = new DbHelper();
        List<POChannel> list = dbHelper.queryForAll(POChannel.class, "cachevideotype", 1);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                POChannel poChannel = list.get(i);
                if (poChannel.download_status != 2) {
                    poChannel.download_status = 3;
                    dbHelper.update(poChannel);
                }
            }
        }
    }

    /**
     * 下载缓存
     * 
     * @param context
     */
    public static void startDownloadTask(final Context context, final POChannel channel) {
        // The availability check and URL lookup run off the main thread; onPostExecute runs on the
        // main thread and starts the download.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                // A true result from isChannelAvailable becomes the marker "4004", which
                // onPostExecute checks before anything else.
                Boolean isdelete = ChannelAvailability.isChannelAvailable(channel.scid);
                if (isdelete) {
                    Logger2.errorTagged("sundu", "视频删除了");
                } else {
                    Logger2.errorTagged("sundu", "视频存在");
                }
                if (isdelete) {
                    return "4004";
                } else {
                    return FeedApi.getVideoPlayUrl(channel.scid, channel.stream_sign);
                }
            }

            @Override
            protected void onPostExecute(String downloadUrl) {
                super.onPostExecute(downloadUrl);
                try {
                    // The "4004" marker goes to the static listener's onVideoRemoved. Any
                    // exception in this block is caught and dropped.
                    if (downloadUrl != null && StringUtils.isNotEmpty(downloadUrl)
                            && downloadUrl.equals("4004")) {
                        listener.onVideoRemoved(channel.scid);
                    } else {
                        // A null URL or an empty scid skips this video and leaves its row as it
                        // was.
                        if (downloadUrl != null && !StringUtils.isEmpty(channel.scid)) {

                            Logger2.errorTagged("sundu", "下载地址 = " + downloadUrl);

                            // The target file is <cache dir>/<scid>.mp4, the same path
                            // fetchStreamAndDownload stores in video_localpath.
                            DownloadInfo downloadInfo = new DownloadInfo(channel.scid, downloadUrl,
                                    VideoApplication.getInstance().getVideoCacheDir().getAbsolutePath(), channel.scid
                                            + ".mp4");
                            downloadInfo.setVideoId(channel.scid);
                            downloadInfo.setSource(channel.source);
                            downloadInfo.setChannelId(channel.channelId);
                            downloadInfo.setContentId(channel.contentId);
                            downloadInfo.setImpressionId(channel.impressionId);
                            downloadInfo.setVideoId(channel.scid);
                            CacheManager.getInstance(context).startDownload(downloadInfo);
                        } else {
                            Logger2.errorTagged("sundu", "downloadUrl is null   connet next");
                        }
                    }
                } catch (Exception e) {
                }

            }
        }.execute();
    }

    /**
     * Builds a DownloadInfo from the stored download_url for each cachevideotype 1 row whose
     * status is not 2. It hands the whole list to stopTasks under "cachevideo", so each unfinished
     * cached download is stopped. Database statuses are not changed here.
     */
    public static void startAllDownloads() {
        DbHelper dbHelper = new DbHelper();
        HashMap<String, Object> where = new HashMap();
        where.put("cachevideotype", 1);
        List<POChannel> list = dbHelper.queryForAll(POChannel.class, where);
        List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
        for (int i = 0; i < list.size(); i++) {
            POChannel channel = list.get(i);
            if (channel.download_status != 2) {
                DownloadInfo downloadInfo = new DownloadInfo(channel.scid, channel.download_url,
                        VideoApplication.getInstance().getVideoCacheDir().getAbsolutePath(), channel.scid + ".mp4");
                downloadInfos.add(downloadInfo);
            }
        }
        // Uses whatever service getInstance fetched; before that, nothing is sent.
        if (downLoadService != null) {
            downLoadService.stopTasks(downloadInfos, "cachevideo");
        }
    }

    /**
     * Adds a video to the offline cache after checks in this order: network, login, already
     * cached, cache count, then Wi-Fi. secondary selects which ReportState slot is stored as
     * source and channel.
     */
    public static void addToCache(final Context context, POChannel channel, boolean secondary) {
        if (context == null || !NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.cachevideo_networkerror), Toast.LENGTH_SHORT).show();
            return;
        }
        // When checkLogin returns false, the method stops here with no toast of its own.
        if (!LoginHelper.checkLogin(context)) {
            return;
        }
        DbHelper dbHelper = new DbHelper();
        List<POChannel> list = dbHelper.queryForAll(POChannel.class, "cachevideotype", 1);
        boolean isCached = false;
        HashMap<String, Object> where = new HashMap<String, Object>();
        where.put("scid", channel.scid);
        where.put("cachevideotype", 1);
        POChannel poChannel = (POChannel) dbHelper.query(POChannel.class, where);

        if (poChannel != null) {
            isCached = true;

        }
        if (!isCached) {
            if (list != null) {
                // The limit is 30 cached rows. With 29 rows the video is accepted; with 30 or more
                // the max-count toast is shown. A null list is treated as room available.
                isCached = list.size() < 30 ? true : false;
            } else {
                isCached = true;
            }
            if (isCached) {
                // Without Wi-Fi the user must confirm in a dialog before caching starts; with
                // Wi-Fi it starts at once.
                if (!NetworkUtils.isWifiAvailable(context)) {
                    showMobileNetworkDialog(context, channel, secondary);
                } else {
                    startCaching(context, channel, secondary);
                }
            } else {
                Toast.makeText(context, context.getString(R.string.cachevideo_maxnum), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.cachevideo_addcached), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The cancel button only closes the dialog, while the go button starts caching and then closes
     * it. If the dialog has no content view, it is never shown and nothing starts.
     */
    private static void showMobileNetworkDialog(final Context context, final POChannel channel,
            final boolean secondary) {
        final DialogBuilder dialog = new DialogBuilder(context, R.style.DimEnabledDialog,
                R.layout.cachevideo_mobile_promp).create();
        View view = dialog.getContentView();
        if (view != null) {
            view.findViewById(R.id.cachevideo_pause).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            view.findViewById(R.id.cachevideo_go).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCaching(context, channel, secondary);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private static void startCaching(Context context, POChannel channel, boolean secondary) {

        // Uses the same 200.0 free-space threshold as onStart. The fetch is only launched here;
        // its result arrives later, after the toast or guide below.
        if (VideoApplication.getAvailableSpace() > 200.0) {
            fetchStreamAndDownload(context, channel, secondary);
            // The preference defaults to true, so the very first add shows the guide tip and
            // clears the flag; later adds show the added toast instead.
            boolean isfirstDownload = PreferenceUtils.getBoolean("downcachefirst", true);
            if (isfirstDownload) {
                PreferenceUtils.putBoolean("downcachefirst", false);
                GuideHelper.showGuideTip(context);
            } else {
                Toast.makeText(context, context.getString(R.string.cachevideo_addcache), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.cachevideo_cachesizeerror), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 获取缓存流地址
     */
    public static void fetchStreamAndDownload(final Context context, final POChannel channel,
            final boolean secondary) {
        // Resolves the play URL off the main thread, then on the main thread fills in the channel,
        // starts the download and saves the row.
        new AsyncTask<Void, Void, String>() {

            // Filled in onPreExecute and read in onPostExecute, both on the main thread;
            // doInBackground never touches them.
            String source = "", channelId = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // secondary picks ReportState slot 1, otherwise slot 0.
                if (secondary) {
                    source = ReportState.getInstance().sourceIdFor(1);
                    channelId = ReportState.getInstance().channelCodeFor(1);
                } else {
                    source = ReportState.getInstance().sourceIdFor(0);
                    channelId = ReportState.getInstance().channelCodeFor(0);
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                Boolean isdelete = ChannelAvailability.isChannelAvailable(channel.scid);
                if (isdelete) {
                    Logger2.errorTagged("sundu", "视频删除了");
                } else {
                    Logger2.errorTagged("sundu", "视频存在");
                }
                if (isdelete) {
                    return "4004";
                } else {
                    String downloadUrl = FeedApi.getVideoPlayUrl(channel.scid, channel.stream_sign);
                    Logger2.errorTagged("sundu", "缓存地址   " + downloadUrl);
                    return downloadUrl;
                }
            }

            @Override
            protected void onPostExecute(String downloadUrl) {
                super.onPostExecute(downloadUrl);
                try {
                    if (downloadUrl != null && StringUtils.isNotEmpty(downloadUrl)
                            && downloadUrl.equals("4004")) {
                        listener.onVideoRemoved(channel.scid);
                    } else {
                        if (downloadUrl != null && !StringUtils.isEmpty(channel.scid)) {
                            Logger2.errorTagged("sundu", "缓存地址");
                            // The channel object passed in is changed in place: URL,
                            // cachevideotype 1, local path, status 0, and the reporting ids
                            // captured in onPreExecute.
                            channel.download_url = downloadUrl;
                            channel.cachevideotype = 1;
                            channel.video_localpath = (VideoApplication.getInstance().getVideoCacheDir().getAbsolutePath()
                                    + "/" + channel.scid + ".mp4");
                            channel.download_status = 0;
                            channel.source = source;
                            channel.channelId = channelId;

                            CacheManager cacheManager = getInstance(context);
                            // Passing null keeps the current static listener while still
                            // registering this manager with the service.
                            cacheManager.initialize(context, null);
                            DownloadInfo downloadInfo = new DownloadInfo(channel.scid,
                                    downloadUrl, VideoApplication.getInstance().getVideoCacheDir().getAbsolutePath(),
                                    channel.scid + ".mp4");
                            downloadInfo.setVideoId(channel.scid);
                            downloadInfo.setSource(channel.source);
                            downloadInfo.setChannelId(channel.channelId);
                            downloadInfo.setContentId(channel.contentId);
                            downloadInfo.setImpressionId(channel.impressionId);
                            downloadInfo.setVideoId(channel.scid);
                            // The download is started before the row is saved below.
                            cacheManager.startDownload(downloadInfo);

                            DbHelper dbHelper = new DbHelper();
                            POChannel pochannel = null;
                            // When channel's runtime class has a simple name other than POChannel,
                            // it is copied into a plain POChannel through a Gson JSON round trip
                            // so a POChannel is stored. If that copy throws, the original object
                            // is stored instead.
                            if (!channel.getClass().getSimpleName()
                                    .equals(POChannel.class.getSimpleName())) {
                                try {
                                    Gson gson = new Gson();
                                    String json = gson.toJson(channel);
                                    pochannel = gson.fromJson(json, POChannel.class);
                                } catch (Exception e) {
                                    pochannel = null;
                                }

                            }
                            if (pochannel != null) {
                                dbHelper.createOrUpdate(pochannel);
                            } else {
                                dbHelper.createOrUpdate(channel);
                            }

                        } else {
                            Logger2.errorTagged("sundu", "downloadUrl is null   connet next");
                        }
                    }
                } catch (Exception e) {

                }

            }
        }.execute();

    }

    /**
     * 自动下载发送开自广播
     */
    public static void sendOpenAutoDownload() {

        // AutoCacheBroadCast reads type 0 as resume and calls
        // VideoDownloadManager.resumeDownloads.
        Intent intent = new Intent();
        intent.putExtra("type", 0);
        intent.setAction("com.yixia.autodownclose");
        VideoApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * 自动下载发送关闭广播
     */
    public static void closeAutoDownload() {

        // Type 1 makes AutoCacheBroadCast pause downloads. After sending, a background thread
        // deletes each complete (status 2) row with cachevideotype 0, and also its local file when
        // the path is non-empty and the file exists.
        Intent intent = new Intent();
        intent.putExtra("type", 1);
        intent.setAction("com.yixia.autodownclose");
        VideoApplication.getAppContext().sendBroadcast(intent);
        new Thread(new Runnable() {
            @Override
            public void run() {
                DbHelper dbHelper = new DbHelper();
                List<POChannel> list = dbHelper.queryForAll(POChannel.class, "cachevideotype", 0);
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).download_status == 2) {
                            // deleteChannel is static, so this call resolves through the class and
                            // does not depend on instance being set.
                            instance.deleteChannel(list.get(i));
                            if (StringUtils.isNotEmpty(list.get(i).video_localpath)) {
                                File file = new File(list.get(i).video_localpath);
                                if (file != null && file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * Removes exactly the given row object, whatever its cachevideotype.
     */
    public static void deleteChannel(POChannel channel) {
        DbHelper dbHelper = new DbHelper();
        dbHelper.remove(channel);
    }
}
