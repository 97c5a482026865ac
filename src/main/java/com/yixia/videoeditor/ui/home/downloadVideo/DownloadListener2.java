/*
 * Callbacks that report download progress as a percentage and how the download ended.
 */
package com.yixia.videoeditor.ui.home.downloadVideo;

public interface DownloadListener2 {

    void onSuccess();

    void onProgress(int percent);

    void onError();

    void onCancel();

}
