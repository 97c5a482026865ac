/*
 * Receives the auto-download broadcast and switches VideoDownloadManager: an int extra "type" of 1
 * pauses downloads, any other value resumes them, and a null intent does nothing.
 */
package com.yixia.videoeditor.cachevideo.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yixia.videoeditor.cachevideo.downvideocontroller.VideoDownloadManager;
import com.yixia.videoeditor.commom.log.Logger2;

public class AutoCacheBroadCast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intneet) {
        if (intneet != null) {
            // A missing extra defaults to 1, so such a broadcast pauses.
            int type = intneet.getIntExtra("type", 1);
            if (type == 1) {// 关闭自动下载
                Logger2.errorTagged("sundu", "关闭自动下载");
                VideoDownloadManager.pauseDownloads();
            } else {
                Logger2.errorTagged("sundu", "打开自动下载");
                VideoDownloadManager.resumeDownloads();
            }
        }
    }

}
