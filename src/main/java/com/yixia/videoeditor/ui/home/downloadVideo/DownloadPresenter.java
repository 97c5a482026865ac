/*
 * Starts and cancels a video download for a DownloadView and passes the results back to it. It
 * also implements DownloadView by forwarding every call to the wrapped view. startDownload gives
 * an HttpVideoDownloader a new listener that is bound to the target file. That listener ignores
 * events once the view's activity is gone or finishing, and it deletes the file after an error or
 * cancel.
 */
package com.yixia.videoeditor.ui.home.downloadVideo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class DownloadPresenter implements DownloadView {
    private VideoDownloader downloader;
    private DownloadView view;
    DownloadListener2 listener = null;
    /**
     * Set by startDownload and cleared only in the listener's onCancel path, so after an error or
     * success it stays true.
     */
    private boolean downloading = false;


    public DownloadPresenter(DownloadView view) {
        this.view = view;
        downloader = new HttpVideoDownloader();
    }

    @Override
    public void updateProgress(int progress) {
        view.updateProgress(progress);

    }

    @Override
    public Activity getActivity2() {
        return view.getActivity2();
    }

    @Override
    public void onSuccess() {
        view.onSuccess();
    }

    @Override
    public void onError() {
        view.onError();
    }

    @Override
    public void onCancel() {
        view.onCancel();
    }

    @Override
    public void onStart() {
        view.onStart();
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void startDownload(final String videoId, String quality) {

        // The video is saved at the root of external storage under the id plus .mp4. For example,
        // id abc becomes <external root>/abc.mp4.
        final File file = new File(Environment.getExternalStorageDirectory().getPath(), videoId + ".mp4");

        // A new listener is built for each call so that it captures the file of this call.
        listener = null;
        if (listener == null) {
            listener = new DownloadListener2() {
                @Override
                public void onSuccess() {
                    // Each callback checks the activity first, so nothing reaches a closing
                    // screen; in that case the file is also left in place.
                    if (getActivity2() == null || getActivity2().isFinishing()) {
                        return;
                    }
                    view.onSuccess();
                    // Asks the media scanner to index the finished file so it appears in media
                    // apps.
                    getActivity2().sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(file.getPath()))));
                }

                @Override
                public void onError() {
                    if (getActivity2() == null || getActivity2().isFinishing()) {
                        return;
                    }
                    view.onError();
                    // 下载异常 则删除已下载的半截视频
                    if (file != null && file.exists() && file.canWrite()) {
                        try {
                            file.delete();
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void onCancel() {
                    if (getActivity2() == null || getActivity2().isFinishing()) {
                        return;
                    }
                    view.onCancel();

                    downloading = false;
                    // 下载异常 则删除已下载的半截视频
                    if (file != null && file.exists() && file.canWrite()) {
                        try {
                            file.delete();
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void onProgress(int progress) {
                    if (getActivity2() == null || getActivity2().isFinishing()) {
                        return;
                    }
                    view.updateProgress(progress);

                }


            };
        }
        downloader.download(videoId, quality, file, listener);

        // Set after download returns, which is before any callback can run, because the URL lookup
        // and transfer only finish later on other threads.
        downloading = true;

    }

    /**
     * HttpVideoDownloader answers a cancel with the listener's onError, so the view gets onError
     * and the partial file is deleted.
     */
    public void cancel() {
        downloader.cancel();
    }


}
