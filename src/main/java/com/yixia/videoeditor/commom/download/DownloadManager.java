/*
 * Runs downloads on a fixed thread pool, one DownloadTask per DownloadInfo, keyed in tasks by the
 * info's flag so a flag has at most one tracked download. The whole process shares one instance
 * through getInstance. initThreadPool must be called before start, which hands tasks to the
 * executor. An entry leaves the map only through stop or remove, so a finished download still
 * counts for isDownloading and for duplicate starts until one of them is called.
 */
package com.yixia.videoeditor.commom.download;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    public DownloadListener2 listener;
    public static DownloadManager instance = null;
    public HashMap<String, DownloadTask> tasks = new HashMap<>();
    private ExecutorService executor;

    public DownloadManager(Context context) {
    }

    public static DownloadManager getInstance(Context context) {
        if(instance==null){
            synchronized (DownloadManager.class){
              if(instance==null){
                  instance = new DownloadManager(context.getApplicationContext());
              }
            }
        }
        return instance;
    }

    /**
     * The pool size is fixed by the first call; later calls keep the existing executor.
     */
    public void initThreadPool(int thread_num){
        if(executor==null){
            executor = Executors.newFixedThreadPool(thread_num);
        }
    }

    public void setListener(DownloadListener2 downloadListener2) {
        this.listener = downloadListener2;
    }


    public void start(DownloadInfo downloadInfo) {
         // A flag already tracked is not queued again; instead the listener hears onPending on the
         // caller's thread.
         if(tasks.get(downloadInfo.getFalg())!=null){
             if(listener!=null){
              listener.onPending(downloadInfo);
             }
         }else{
             DownloadTask task = new DownloadTask(downloadInfo);
             executor.execute(task);
             tasks.put(downloadInfo.getFalg(),task);
         }
    }

    public boolean isDownloading(DownloadInfo downloadInfo){
        return tasks.get(downloadInfo.getFalg())!=null;
    }


    public void stop(DownloadInfo info) {
        if (tasks == null || !tasks.containsKey(info.getFalg()))
            return;

        DownloadTask task = tasks.get(info.getFalg());
        if (task == null)
            return;

        // A task still waiting in the pool sees the flag and skips downloading. A running one is
        // stopped by cancelling its HTTP call, and the listener is told onCancelled either way.
        task.cancelled = true;

        Downloader2 downloader = task.getDownloader();
        if (downloader != null) {
            downloader.cancel(info,listener);
        }

        tasks.remove(info.getFalg());
    }

    public void remove(DownloadInfo info) {
        if (tasks == null || !tasks.containsKey(info.getFalg()))
            return;
        tasks.remove(info.getFalg());
    }

    public void prepareFile(DownloadInfo info) {
        stop(info);
        String path = info.getPath();
        String fileName = info.getName();
        File file = new File(path + File.separator + fileName);
        try {
            // Only when the finished file is absent: an existing temp file is deleted and a
            // missing one is created empty, so the next download starts from byte 0 either way.
            if (!file.exists()) {
                String tmpPath = path + File.separator + fileName.hashCode();
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File tmp = new File(tmpPath);
                if (!tmp.exists()) {
                    tmp.createNewFile();
                } else {
                    tmp.delete();
                }
            }
        } catch (Exception e) {
        }
    }

    public void stopAll(List<DownloadInfo> downloadInfoList){
        if(downloadInfoList!=null){
            for(int i=0;i<downloadInfoList.size();i++){
                stop(downloadInfoList.get(i));
            }
        }
    }


    class DownloadTask implements Runnable {

        public DownloadInfo info;
        public boolean cancelled;
        public Downloader2 downloader;

        public DownloadTask(DownloadInfo info) {
            cancelled = false;
            this.info = info;
            downloader = new Downloader2();
        }

        public Downloader2 getDownloader() {
            return downloader;
        }
        @Override
        public void run() {
            // cancelled is read once, before the download begins; setting it later has no effect
            // on this check.
            if (!cancelled)
                download(info);
            try {
                // The pool thread stays busy for another 300 ms after each download.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        private void download(DownloadInfo info) {
            downloader.download(info, listener);
        }
    }
}
