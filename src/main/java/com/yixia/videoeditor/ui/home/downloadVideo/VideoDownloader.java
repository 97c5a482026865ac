/*
 * Contract for saving a video into a file with listener callbacks, and for cancelling it.
 */
package com.yixia.videoeditor.ui.home.downloadVideo;

import java.io.File;

public interface VideoDownloader {


    void download(String videoId, String quality, File fileToSave, DownloadListener2 listener);

    void cancel();

}
