/*
 * Receives a download's lifecycle events; Downloader2 posts them on the main thread, while
 * DownloadManager calls onPending directly for duplicate starts.
 */
package com.yixia.videoeditor.commom.download;

public interface DownloadListener2 {

    void onStart(DownloadInfo info);

    void onProgress(DownloadInfo info, long currentBytes, long totalBytes);

    void onError2(DownloadInfo info, DownloadError e);

    void onInterrupted(DownloadInfo info);

    void onComplete(DownloadInfo info);

    void onCancelled(DownloadInfo info);

    void onPending(DownloadInfo info);
}
