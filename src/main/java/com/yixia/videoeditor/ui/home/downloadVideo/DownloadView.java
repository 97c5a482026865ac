/*
 * Screen-side callbacks for a download, plus the activity used for lifecycle checks and
 * broadcasts.
 */
package com.yixia.videoeditor.ui.home.downloadVideo;

import android.app.Activity;

public interface DownloadView {
    public void updateProgress(int progress);

    public Activity getActivity2();

    public abstract void onSuccess();

    public abstract void onError();

    public void onCancel();

    public void onStart();
}
