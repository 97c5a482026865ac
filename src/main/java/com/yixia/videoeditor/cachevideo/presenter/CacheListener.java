package com.yixia.videoeditor.cachevideo.presenter;

import com.yixia.videoeditor.commom.download.DownloadInfo;

/**
 * Callbacks are delivered on whatever thread the download service invokes CacheManager from.
 */
public interface CacheListener {

	/**
	 * 开始
	 * 
	 * @param info
	 */
	void onStart2(DownloadInfo info);

	/**
	 * 进度监听
	 * @param info
	 * @param totalSize
	 * @param downloadSize
	 */
	void onProgress(final DownloadInfo info, long totalSize, long downloadSize);

	/**
	 * Called with the scid when the availability check reports the video as deleted.
	 */
	void onVideoRemoved(String scid);

	/**
	 * 暂停
	 * @param info
	 */
	void onPause2(DownloadInfo info);

	/**
	 * 完成
	 * @param info
	 */
	void onComplete(final DownloadInfo info);

	/**
	 * 恢复
	 * @param info
	 */
	void onResume2(final DownloadInfo info);

	/**
	 * 失败
	 * @param info
	 */
	void onError(final DownloadInfo info);

	/**
	 * Called for tasks that are queued but not yet running.
	 */
	void onWaiting(final DownloadInfo info);
}
