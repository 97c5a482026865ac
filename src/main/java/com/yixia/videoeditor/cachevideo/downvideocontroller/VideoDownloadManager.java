/*
 * Queues channels for automatic video caching and downloads them one at a time, keeping each
 * channel's state in DbHelper rows keyed by cachevideotype and download_status. startDownloads
 * stores the queue and starts a chain: fetchDownloadUrl asks FeedApi for a play URL in the
 * background, downloadChannel maps that URL to a file in the video cache directory, and
 * downloadVideo runs an AsyncTask that resumes or restarts that file and then takes the next
 * queued channel. All state is static and shared: the queue, the current task and request, the
 * paused and P2P flags, and the last logged progress percent. saveChannel trims finished
 * auto-cache rows beyond maxCachedCount, and the clear methods wipe files and rows. Progress and
 * failures are appended to a text log in the cache directory by writeLog.
 */
package com.yixia.videoeditor.cachevideo.downvideocontroller;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.yixia.plugin.p2p.P2PManager;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.FeedApi;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.cache.LruFileManager;
import com.yixia.videoeditor.commom.utils.CollectionUtils;
import com.yixia.videoeditor.commom.utils.FileUtils;
import com.github.kevinsawicki.http.HttpRequest;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POChannel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 视频下载的管理类
 * <p/>
 * 其中控制downloadstatus的问题
 * 1为下载中
 * 2为下载完成
 */
public class VideoDownloadManager {
    /**
     * Channels still waiting to download; startDownloads sets it to the caller's own list, which
     * is then changed in place as each head is removed or a leftover row is inserted.
     */
    private static List<POChannel> pendingChannels;
    /**
     * Read only when a task finishes: while true, the finished channel's row is left unchanged and
     * the next queued channel is not started.
     */
    public static boolean paused = false;
    /**
     * Number of finished auto-cache rows saveChannel keeps; rows past this index in query order
     * are deleted with their files.
     */
    public static int maxCachedCount = 10;
    /**
     * Request of the task in progress; each branch of doInBackground replaces it before reading
     * from it.
     */
    static HttpRequest currentRequest;
    /**
     * Most recent download task; the copy loop polls it for cancellation and isDownloading checks
     * its state.
     */
    private static AsyncTask downloadTask;
    /**
     * Last whole percent written to the log, so a progress line is logged only when the percent
     * changes.
     */
    private static int progress;
    /**
     * Read by downloadChannel when it starts a download; cancelDownload resets it to false.
     */
    public static boolean useP2p = false;


    public static void setUseP2p(boolean b) {
        useP2p = b;
    }

    /**
     * Takes effect only when the running task finishes; it does not stop the current copy.
     */
    public static void pauseDownloads() {
        paused = true;
    }

    /**
     * Clears the flag only and starts nothing, so a paused queue stays idle until startDownloads
     * is called again.
     */
    public static void resumeDownloads() {
        paused = false;
    }

    /**
     * Returns finished rows with cachevideotype 1, ordered by downloadCompleteTime with the order
     * flag false; the list is passed on straight from queryForAll.
     */
    public static ArrayList<POChannel> getCompletedChannels() {
        ArrayList<POChannel> completedChannels = null;

        DbHelper helper = new DbHelper();
        HashMap<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("cachevideotype", 1);
        conditions.put("download_status", 2);
        completedChannels = (ArrayList<POChannel>)
                helper.queryForAll(POChannel.class, conditions, "downloadCompleteTime", false);

        return completedChannels;
    }

    /**
     * Keeps the first 20 finished auto-cache rows (cachevideotype 0) in query order and deletes
     * every later one, row and file, through deleteChannel. For 23 rows, indexes 0 to 19 are
     * returned and 20 to 22 are deleted.
     */
    public static List<POChannel> getCachedChannels() {
        List<POChannel> channels = new ArrayList<POChannel>();
        DbHelper helper = new DbHelper();
        HashMap<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("download_status", 2);
        conditions.put("cachevideotype", 0);
        List<POChannel> completedChannels =
                helper.queryForAll(POChannel.class, conditions, "downloadCompleteTime", false);
        for (int i = 0; i < completedChannels.size(); i++) {
            POChannel channel = completedChannels.get(i);
            if (i < 20) {
                // Index i always equals the current size here, so this appends.
                channels.add(i, channel);
            } else {
                deleteChannel(channel);
            }
        }
        return channels;
    }

    /**
     * Same query as getCachedChannels but without trimming anything.
     */
    public static List<POChannel> getDownloadedChannels() {
        DbHelper helper = new DbHelper();
        HashMap<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("download_status", 2);
        conditions.put("cachevideotype", 0);
        List<POChannel> completedChannels =
                helper.queryForAll(POChannel.class, conditions, "downloadCompleteTime", false);
        return completedChannels;
    }


    /**
     * 清空自动缓存的文件和数据
     */
    public static void clearAutoCache() {
        try{
            // Runs on a new thread so file deletion and the database removal stay off the caller's
            // thread; the outer catch only covers creating and starting that thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<POChannel> channels = getDownloadedChannels();
                    if (channels != null) {
                        for (int i = 0; i < channels.size(); i++) {
                            if (!CollectionUtils.isEmpty(channels)) {
                                String filePath = channels.get(i).video_localpath;
                                if (StringUtils.isNotEmpty(filePath)) {
                                    File file = new File(filePath);
                                    if (file != null && file.exists()) {
                                        // The result of delete is ignored; a file that cannot be
                                        // removed stays on disk while its row is still removed
                                        // below.
                                        file.delete();
                                    }
                                }
                            }
                        }
                        try{
                            DbHelper helper = new DbHelper();
                            HashMap<String, Object> conditions = new HashMap<String, Object>();
                            // Removes every auto-cache row whatever its download_status, including
                            // queued and in-progress ones.
                            conditions.put("cachevideotype", 0);
                            helper.remove(POChannel.class, conditions);
                        }catch (Exception e){}

                    }
                }
            }).start();
        }catch (Exception e){
            Logger2.errorTagged("autocache","自动缓存清空  "+e.toString());
        }
    }

    /**
     * @Title: clearAllCache
     * @Description: 清楚所有缓存
     */
    public static void clearAllCache() {
        // Deletes everything inside the cache directory, including the autoDownload.txt log that
        // writeLog keeps there, but keeps the directory itself.
        File videoDir = VideoApplication.getInstance().getVideoCacheDir();
        if (videoDir != null && videoDir.exists()){
            deleteFilesRecursively(videoDir);
        }

        DbHelper helper = new DbHelper();
        // Rows in status 0, 1 and 2 are removed in three calls, whatever their cachevideotype.
        helper.remove(POChannel.class, "download_status", "0");
        helper.remove(POChannel.class, "download_status", "1");
        helper.remove(POChannel.class, "download_status", "2");
        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so
        // onDownloadFinished does not run and no next channel is fetched.
        cancelDownload();
    }


    /**
     * 递归删除文件夹和其子文件夹
     *
     * @param dir
     */
    private static void deleteFilesRecursively(File dir) {
        // listFiles returns null for a plain file or an unreadable directory, which ends the
        // recursion.
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files)
            if (file.isDirectory()) {
                // Children go first because File.delete does not remove a directory that still has
                // entries.
                deleteFilesRecursively(file);
                try {
                    file.delete();
                } catch (Exception e) {
                }
            } else if (file.exists()){
                // For a plain file this call returns at once, since listFiles gives null, and only
                // the delete below does the work.
                deleteFilesRecursively(file);
                try {
                    file.delete();
                } catch (Exception e) {
                }
            }
    }

    /**
     * The flag argument is not read. Queued rows are written to the database before the first one
     * starts, and only one chain runs: when a task is active the list is just stored and written,
     * and that task takes its head when it finishes.
     */
    public static void startDownloads(Context context, List<POChannel> list, boolean flag) {

        if (list != null && list.size() > 0) {
            Logger2.errorTagged("autocache", "下载数据大小 = " + list.size());
            Logger2.errorTagged("autocache", "");
            // Replaces any earlier queue; channels left in the old list are no longer started.
            pendingChannels = list;
            DbHelper helper = new DbHelper();
            //把之前有的状态为 0 和 自动缓存的缓存记录清空
            helper.remove(POChannel.class, "cachevideotype", "0", "download_status", "0");
            //取出当前有没有正在下载的
            POChannel currentChannel = (POChannel) helper.query(POChannel.class, "cachevideotype", "0", "download_status", "1");
            // A running download keeps its channel; the new list follows it when it finishes.
            if (currentChannel != null && !isDownloading()) {
                // With no task running, a row still in status 1 is put back at the head of the
                // queue, so it is downloaded first and written again by createBatch below.
                pendingChannels.add(0, currentChannel);
            }
            //插入新的下载大小为list的记录
            helper.createBatch(pendingChannels);
            //取出第一个下载
            if (pendingChannels.size() > 0 && !isDownloading()) {
                POChannel channel = pendingChannels.get(0);
                // Taken off the queue before fetchDownloadUrl so onDownloadFinished does not start
                // it a second time.
                pendingChannels.remove(channel);
                fetchDownloadUrl(context, channel);
            }
        } else {
            Logger2.errorTagged("autocache", "下载数据大小为空 直接返回");
        }


    }

    /**
     * The file name comes from download_url through FileUtils.getFileName, so the same URL maps to
     * the same file and a partial file can be resumed. An exception here is only printed; then no
     * task starts and the queue is not advanced.
     */
    private static void downloadChannel(Context context, POChannel channel) {
        try {

            File cacheDir = VideoApplication.getInstance().getVideoCacheDir();
            if (cacheDir != null && !cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            //取出cacheFile
            Logger2.errorTagged("autocache", "channel.download_url = " + channel.download_url);
            String name = FileUtils.getFileName(channel.download_url);
            File cacheFile = new File(cacheDir, name);
            // Passes the static useP2p flag as it stands at this moment.
            downloadVideo(context, channel, cacheFile, useP2p);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns without Wi-Fi before any task is made, so the row is not updated and the next queued
     * channel is not started. Otherwise the task marks the row as downloading, copies the body
     * into cacheFile, then on the main thread stores the result and starts the next channel.
     */
    public static void downloadVideo(final Context context, final POChannel videoChannel, final File cacheFile, final boolean useP2p) {

        VideoDownloadManager.writeLog(""+useP2p);
        if(!NetworkUtils.isWifiAvailable(context)){
            return;
        }
        Logger2.errorTagged("autocache", "downloadVideo user_nick " + videoChannel.nick);
        downloadTask = new AsyncTask<POChannel, Void, POChannel>() {
            // Set on a non-200 response or an exception; onDownloadFinished then drops the
            // status-1 rows instead of marking the channel finished. It is separate from
            // AsyncTask's own isCancelled.
            private boolean cancelled = false;

            @Override
            protected void onPreExecute() {
                // Wi-Fi is checked again because it may drop before execution; without it the row
                // is not marked, but the task still runs.
                if (NetworkUtils.isWifiAvailable(context)) {
                    //更新下载状态为1 下载中  加入需要将localpath存入，方便后面操作按钮显示进行逻辑控制
                    videoChannel.video_localpath=(cacheFile.getAbsolutePath());
                    videoChannel.download_status = 1;
                    new DbHelper().createOrUpdate(videoChannel);
                }
                super.onPreExecute();
            }

            @Override
            protected POChannel doInBackground(POChannel... params) {
                // The same object as videoChannel, passed in through execute.
                final POChannel channelItem = params[0];
                //下载专辑封面 等 广播
                Intent intent = new Intent("com.yixia.videoeditor.broadcast.download.pic");
                intent.putExtra("videoCover", channelItem.getPic());
                intent.putExtra("userIcon", channelItem.icon);
                context.sendBroadcast(intent);
                if (cacheFile != null) {
                    //如果存储文件存在 并且大小大于0
                    if (cacheFile.exists() && cacheFile.length() > 0 && channelItem != null) {
                        // An existing non-empty file counts as an earlier partial or full
                        // download; otherwise the else branch fetches from the start.
                        Logger2.errorTagged("autocache", channelItem.nick + " cacheFile is exists");

                        // The request built here is used only to read the total length; the resume
                        // branch builds a new request for the body.
                        if (useP2p && P2PManager.isP2PEnabled()) {
                            //使用p2ppai 下载
                            StringBuffer p2pUrl = new StringBuffer();
                            // The P2P request goes to a local HTTP port reported by the P2P
                            // service, with path segment 3 followed by the channel scid.
                            p2pUrl.append("http://")
                                    .append("127.0.0.1")
                                    .append(":")
                                    .append(P2PManager.getP2PService().GetHttpPort())
                                    .append("/")
                                    .append(3)
                                    .append("/")
                                    .append(videoChannel.scid)
                                    .append("");
                            currentRequest = HttpRequest.get(p2pUrl.toString());
                            writeLog(""+p2pUrl.toString());
                        } else {
                            //使用原有http下载
                            currentRequest = HttpRequest.get(channelItem.download_url);
                        }
                        //取下载大小
                        int contentLength = currentRequest.contentLength();
                        writeLog(""+contentLength);

                        //如果存储的文件大小小于下载的文件大小 --断点续传
                        if (cacheFile.length() < contentLength) {
                            // Resume happens only when the file is shorter than the reported
                            // length. Example: 400 bytes cached and a length of 1000 give position
                            // 400, and the remaining 600 bytes are written from offset 400. If the
                            // file is as long or longer, nothing is fetched, cancelled stays false
                            // and the channel is later marked finished.
                            int position = (int) cacheFile.length();
                            Logger2.errorTagged("autocache", "startDownload position: " + position);
                            try {
                                Logger2.errorTagged("autocache", "[videodownload]断点下载：download user_nick: " + channelItem.nick);

                                //判断缓存p2p是否可用 （插件已下载  p2p服务开启）
                                if (useP2p && P2PManager.isP2PEnabled()) {
                                    //使用p2ppai 下载
                                    StringBuffer p2pUrl = new StringBuffer();
                                    p2pUrl.append("http://")
                                            .append("127.0.0.1")
                                            .append(":")
                                            .append(P2PManager.getP2PService().GetHttpPort())
                                            .append("/")
                                            .append(3)
                                            .append("/")
                                            .append(videoChannel.scid)
                                            .append("");
                                    currentRequest = HttpRequest.get(p2pUrl.toString());
                                    writeLog(""+p2pUrl.toString());
                                } else {
                                    //使用原有http下载
                                    currentRequest = HttpRequest.get(channelItem.download_url);
                                }
                                //设置连接超时
                                currentRequest.getConnection().setConnectTimeout(10 * 1000);
                                //断点的位置
                                // (the served HttpRequest has no offset: writeResponseToFile skips the first position bytes)

                                //服务器响应为200的时候 区分p2p和http下载
                                if (currentRequest != null && currentRequest.getConnection().getResponseCode() == 200) {
                                    Logger2.errorTagged("autocache", "request != null");
                                    // Only a 200 body is copied; any other code marks the task
                                    // cancelled in the else branch.
                                    writeResponseToFile(currentRequest, position, cacheFile);
                                    // The file joins the LRU manager only when its length exactly
                                    // equals the reported length; a short copy stays on disk
                                    // without being added.
                                    if (cacheFile != null
                                            && cacheFile.length() > 0 && contentLength > 0 && cacheFile.length() == contentLength) {
                                        LruFileManager lruFileManager = VideoApplication.getLruFileManager();
                                        if (lruFileManager != null) {
                                            // A cancel arriving after the copy keeps the file out
                                            // of the LRU manager.
                                            if (this.isCancelled()) {
                                                this.cancelled = true;
                                            } else {
                                                lruFileManager.addFile(cacheFile);
                                            }
                                        }
                                    }

                                } else {
                                    writeLog(""+currentRequest.getConnection().getResponseCode());
                                    this.cancelled = true;
                                }
                            } catch (Exception e) {
                                // Any failure here marks the download failed; the partial file
                                // stays, so a later attempt resumes from its length.
                                this.cancelled = true;
                                writeLog("");
                                Logger2.error("");
                            }
                        }
                    } else {//如果存储文件不存在 则重新下载
                        Logger2.errorTagged("autocache", "[videodownload]从头下载：download user_nick: " + channelItem.nick);
                        //判断p2p是否可用 真正下载
                        try {
                            //判断缓存p2p是否可用 （插件已下载  p2p服务开启）
                            if (useP2p && P2PManager.isP2PEnabled()) {
                                //使用p2ppai 下载
                                StringBuffer p2pUrl = new StringBuffer();
                                p2pUrl.append("http://")
                                        .append("127.0.0.1")
                                        .append(":")
                                        .append(P2PManager.getP2PService().GetHttpPort())
                                        .append("/")
                                        .append(3)
                                        .append("/")
                                        .append(videoChannel.scid)
                                        .append("");
                                currentRequest = HttpRequest.get(p2pUrl.toString());
                                writeLog(""+p2pUrl.toString());
                            } else {
                                //使用原有http下载
                                currentRequest = HttpRequest.get(channelItem.download_url);
                            }

                            // Ten seconds for connecting only; no read timeout is set anywhere in
                            // this class.
                            currentRequest.getConnection().setConnectTimeout(10 * 1000);

                        } catch (Exception e) {
                            // The following try block still runs; an exception there is caught by
                            // its own handler and also marks the task cancelled.
                            this.cancelled = true;
                            writeLog(""+e.getLocalizedMessage());
                            Logger2.logStackTrace(e);
                        }

                        //开始
                        try {
                            int contentLength = currentRequest.contentLength();
                            writeLog(""+contentLength+""+cacheFile.length());
                            //服务器响应为200的时候 则重新下载
                            if (currentRequest != null && currentRequest.getConnection().getResponseCode() == 200) {
                                writeLog("");
                                // Position 0 writes from the start; RandomAccessFile does not
                                // shorten an existing file, but this branch is reached only when
                                // the file is missing or empty.
                                writeResponseToFile(currentRequest, 0, cacheFile);
                                Logger2.errorTagged("autocache", "[videodownloadhelper]开始下载");
                                //验证大小
                                if (cacheFile != null && cacheFile.length() > 0 && contentLength > 0
                                        && cacheFile.length() == contentLength) {
                                    LruFileManager lruFileManager = VideoApplication.getLruFileManager();
                                    if (lruFileManager != null) {
                                        if (this.isCancelled()) {
                                            this.cancelled = true;
                                        } else {
                                            lruFileManager.addFile(cacheFile);
                                        }
                                    }
                                } else {
                                    // A size mismatch only logs; cancelled stays false, so
                                    // onDownloadFinished still marks the channel finished.
                                    writeLog("");
                                }

                            } else {
                                writeLog(""+currentRequest.getConnection().getResponseCode());
                                this.cancelled = true;
                            }
                        } catch (Exception e) {
                            this.cancelled = true;
                            writeLog(""+e.getLocalizedMessage());
                            e.printStackTrace();
                        }
                    }

                }
                // Returned even on failure; the cancelled field carries the outcome to
                // onDownloadFinished.
                return channelItem;
            }

            // AsyncTask skips this after cancel(true) and calls onCancelled instead, so a
            // cancelled task never starts the next channel.
            @Override
            protected void onPostExecute(POChannel channel) {
                onDownloadFinished(channel);
            }

            protected void onDownloadFinished(POChannel channel) {
                super.onPostExecute(channel);
                // While paused, the row stays in status 1 as onPreExecute left it.
                if (channel != null && !paused) {
                    //如果暂停或者清理缓存 则不更新状态
                    writeLog( ""+getCacheFile(channel).length()+""+channel.length);
                    Logger2.errorTagged("autocache", channel.nick + " download complete");
                    // The completion time is set on the object even for a failed download, but is
                    // stored only on success.
                    channel.downloadCompleteTime = System.currentTimeMillis();
                    if (!cancelled) {
                        // Status 2 marks the channel finished; saveChannel also clears all
                        // status-1 rows and trims the finished list.
                        channel.download_status=2;
                        saveChannel(channel);
                    } else {
                        DbHelper dbHelper = new DbHelper();
                        // On failure every in-progress auto-cache row is removed, not only this
                        // channel's.
                        dbHelper.remove(POChannel.class, "cachevideotype", "0", "download_status", "1");
                    }
                }
                if (!paused) {
                    // Each finished task fetches the URL for the next head, so downloads run
                    // strictly one after another.
                    if (pendingChannels != null && pendingChannels.size() > 0) {
                        POChannel channel2 = pendingChannels.get(0);
                        pendingChannels.remove(channel2);
                        fetchDownloadUrl(context, channel2);
                    }
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

        }.execute(videoChannel);

    }

    //取自定义目录下文件
    public static File getCacheFile(POChannel channel) {
        // Uses the same name rule as downloadChannel, so it finds the file a task wrote for the
        // same download_url; it also creates the cache directory when it is missing.
        File cacheDir = VideoApplication.getInstance().getVideoCacheDir();
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        String name = FileUtils.getFileName(channel.download_url);
        File cacheFile = new File(cacheDir, name);
        return cacheFile;
    }

    private static void writeResponseToFile(HttpRequest request, int position,
                                            File cacheFile) throws Exception {
        // The 200 body is the whole file: its first position bytes are already in the file and are
        // skipped. Progress is the percent of the whole file; a cancelled task stops the copy. A
        // read or write error is passed on, so the caller marks the download cancelled.
        RandomAccessFile out = null;
        try {
            long total = request.contentLength();
            InputStream in = request.buffer();
            // skip may pass fewer bytes than asked, so it repeats until position bytes are passed
            // or it returns 0, which ends the loop early.
            for (long skipped = 0, n; skipped < position && (n = in.skip(position - skipped)) > 0; skipped += n) {
            }
            out = new RandomAccessFile(cacheFile, "rw");
            // Writing starts right after the bytes already cached, so they are kept and only the
            // rest of the body is appended.
            out.seek(position);
            byte[] buffer = new byte[8192];
            long written = position;
            int read;
            // The static downloadTask is polled before each read, so cancelDownload stops the copy
            // at the next buffer, leaving what was written so far in the file.
            while (!(downloadTask != null && downloadTask.isCancelled()) && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                // Percent is computed in long arithmetic before the cast, so large files do not
                // overflow. Example: total 1000, position 400, after 100 more bytes written is
                // 500, giving 50.
                if (total > 0 && (int) (written * 100 / total) != progress) {
                    progress = (int) (written * 100 / total);
                    writeLog("" + progress);
                }
            }
        } catch (Exception e) {
            writeLog("" + e.getLocalizedMessage());
            throw e;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            // The request is disconnected on every path, after the file is closed.
            request.disconnect();
        }
    }


    /**
     * Called only for a successful download. It removes all status-1 auto-cache rows, then inserts
     * the channel when no row has its scid or updates four columns of every row with that scid.
     * Finally it deletes finished auto-cache rows past maxCachedCount: with 12 such rows and a
     * limit of 10, indexes 10 and 11 are removed, row and file.
     */
    private static void saveChannel(POChannel channel) {
        //先清除数据库中状态为1的数据（下载中）
        DbHelper dbHelper = new DbHelper();
        dbHelper.remove(POChannel.class, "cachevideotype", "0", "download_status", "1");

        List<POChannel> channels = dbHelper.queryForAll(POChannel.class, "scid", channel.scid);
        if (channels.size() == 0) {
            dbHelper.create(channel);
        } else {
            //更新channel数据
            HashMap<String, Object> contentValues = new HashMap<String, Object>();
            contentValues.put("download_url", channel.download_url);
            contentValues.put("downloadCompleteTime", channel.downloadCompleteTime);
            contentValues.put("video_localpath", channel.video_localpath);
            contentValues.put("download_status", channel.download_status);
            dbHelper.update(POChannel.class, contentValues, "scid", channel.scid);
        }

        //验证当前自动缓存数据是否超出设定 进行相关处理
        DbHelper dbHelper2 = new DbHelper();
        HashMap<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("cachevideotype", "0");
        conditions.put("download_status", "2");
        List<POChannel> channels2 = dbHelper2.queryForAll(POChannel.class, conditions, "downloadCompleteTime", false);
        if (channels2 != null && channels2.size() > maxCachedCount) {
            Logger2.errorTagged("autocache", "downloaded list size > 10");
            dbHelper2.remove(POChannel.class, "cachevideotype", "0", "download_status", "1");
            for (int i = maxCachedCount; i < channels2.size(); i++) {
                deleteChannel(channels2.get(i));
                Logger2.errorTagged("autocache", "");
            }
        }
    }

    /**
     * cancel(true) interrupts the worker thread, and the copy loop also stops at its next
     * isCancelled check. useP2p is reset only when an unfinished task is cancelled.
     */
    public static void cancelDownload() {
        try {
            if (downloadTask != null) {
                if (downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
                    downloadTask.cancel(true);
                    setUseP2p(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The row is removed before the file; a null video_localpath makes the File constructor throw,
     * which is caught and printed after the row is already gone.
     */
    public static void deleteChannel(POChannel channel) {
        try {
            DbHelper dbHelper = new DbHelper();
            dbHelper.remove(channel);
            File file = new File(channel.video_localpath);
            if (file != null && file.exists()){
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False as soon as cancel was called, even before the worker thread has stopped.
     */
    public static boolean isDownloading() {
        return downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED
                && !downloadTask.isCancelled();

    }

    /**
     * Asks FeedApi for the play URL on a background thread, then on the main thread starts the
     * download or, when the URL is null, moves on to the next queued channel, so a channel without
     * a URL is skipped.
     */
    private static void fetchDownloadUrl(final Context context, final POChannel channel) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                return requestDownloadUrl();
            }

            @Override
            protected void onPostExecute(String downloadUrl) {
                onUrlFetched(downloadUrl);
            }

            protected String requestDownloadUrl(Void... params) {
                String downloadUrl = FeedApi.getVideoPlayUrl(channel.scid, channel.stream_sign);
                Logger2.errorTagged("autocache", "" + downloadUrl);
                return downloadUrl;
            }

            protected void onUrlFetched(String downloadUrl) {
                super.onPostExecute(downloadUrl);
                if (downloadUrl != null) {
                    Logger2.errorTagged("autocache", "获取到真正地址");
                    // The fetched URL replaces download_url before the file name is derived from
                    // it.
                    channel.download_url = downloadUrl;
                    downloadChannel(context, channel);
                } else {
                    Logger2.errorTagged("autocache", "downloadUrl is null   connet next");
                    if (pendingChannels != null && pendingChannels.size() > 0) {
                        POChannel channel = pendingChannels.get(0);
                        pendingChannels.remove(channel);
                        fetchDownloadUrl(context, channel);
                    }
                }
            }

        }.execute();
    }

    /**
     * Kept in the video cache directory, so clearAllCache deletes the log as well.
     */
    private static String CACHE_FILE_NAME = "autoDownload.txt";
    /**
     * One formatter instance is shared by every writeLog call.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Appends one line in the form time, two dashes, message; each call opens and closes the file,
     * and IO errors are only printed.
     */
    public static void writeLog(String log) {
        Date date = new Date();
        String m = sdf.format(date) + "--" + log;
        //文件路径
        File file = new File(VideoApplication.getInstance().getVideoCacheDir() + "", CACHE_FILE_NAME);
        //如果文件不存在，则创建文件
        if (!file.exists()) {
            try {
                //创建文件
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FileWriter fileWriter = null;
        try {
            //true = append file
            fileWriter = new FileWriter(file, true);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(m);
            bufferedWriter.newLine();
            bufferedWriter.close();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
