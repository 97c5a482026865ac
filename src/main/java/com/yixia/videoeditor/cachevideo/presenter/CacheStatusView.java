/*
 * Switches one cache-status row between its states by showing or hiding a status icon, a status
 * text and a CacheViewProgress bar. It also sets the icon, text and bar value for downloading,
 * progress, paused, error and complete. Each public method first binds the three views from the
 * View it receives, so one instance can serve different rows; a null view makes the call do
 * nothing.
 */
package com.yixia.videoeditor.cachevideo.presenter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.cachevideo.view.CacheViewProgress;
import com.yixia.videoeditor.commom.download.DownloadInfo;

/**
 * 缓存背景
 * 
 */
public class CacheStatusView {

	/**
	 * These fields are rebound on every call from the view passed in, so they refer to the row
	 * drawn last.
	 */
	private ImageView statusIcon;
	private TextView statusText;
	private CacheViewProgress progressView;

	/**
	 * A null view leaves the fields as they were.
	 */
	public void bindViews(View view) {
		if (view == null) {
			return;
		}
		statusIcon = (ImageView) view.findViewById(R.id.cachevideo_statusfalg);
		statusText = (TextView) view.findViewById(R.id.cachevideo_status);
		progressView = (CacheViewProgress) view.findViewById(R.id.cacheviewprogress);

	}

	/**
	 * 显示缓存状态
	 * 
	 * @param context
	 * @param view
	 * @param info
	 */
	public void showDownloading(Context context, View view, DownloadInfo info) {
		if (view == null) {
			return;
		}
		bindViews(view);
		this.statusIcon.setVisibility(View.VISIBLE);
		this.statusText.setVisibility(View.VISIBLE);
		this.progressView.setVisibility(View.VISIBLE);

		this.statusIcon.setImageResource(R.drawable.videoplay_pause_selector);
		// A fresh start always shows 0% and an empty bar.
		this.statusText.setText(statusText.getResources().getString(R.string.cachevideo_downing, "0%"));
		this.progressView.setDowningProgress(0f);

	}

	public void showDownloadingProgress(Context context, View view, DownloadInfo info, float process) {
		if (view == null) {
			return;
		}
		bindViews(view);
		this.statusIcon.setVisibility(View.VISIBLE);
		this.statusText.setVisibility(View.VISIBLE);
		this.progressView.setVisibility(View.VISIBLE);

		this.statusIcon.setImageResource(R.drawable.videoplay_pause_selector);
		// The text truncates toward zero while the bar gets the exact float: 42.7 shows "42%" and
		// the bar receives 42.7.
		this.statusText.setText(statusText.getResources().getString(R.string.cachevideo_downing, (int) process + "%"));
		this.progressView.setDowningProgress(process);

	}

	/**
	 * 隐藏缓存状态
	 * 
	 * @param context
	 * @param view
	 */
	public void hideStatus(Context context, View view, DownloadInfo info) {
		if (view == null) {
			return;
		}
		bindViews(view);
		// GONE rather than INVISIBLE, so the hidden views take no layout space.
		this.statusIcon.setVisibility(View.GONE);
		this.statusText.setVisibility(View.GONE);
		this.progressView.setVisibility(View.GONE);
	}

	public void showPaused(Context context, View view, DownloadInfo info) {
		if (view == null) {
			return;
		}
		bindViews(view);
		this.statusIcon.setVisibility(View.VISIBLE);
		this.statusText.setVisibility(View.VISIBLE);
		this.progressView.setVisibility(View.VISIBLE);

		// The paused, error and complete states all reset the bar to 0 instead of keeping the last
		// progress.
		this.statusIcon.setImageResource(R.drawable.offline_btn_start_selector);
		this.statusText.setText(statusText.getResources().getString(R.string.cachevideo_pro));
		this.progressView.setDowningProgress(0f);
	}

	public void showError(Context context, View view, DownloadInfo info) {
		if (view == null) {
			return;
		}
		bindViews(view);
		this.statusIcon.setVisibility(View.VISIBLE);
		this.statusText.setVisibility(View.VISIBLE);
		this.progressView.setVisibility(View.VISIBLE);

		this.statusIcon.setImageResource(R.drawable.offline_btn_msg_selector);
		this.statusText.setText(statusText.getResources().getString(R.string.cachevideo_error));
		this.progressView.setDowningProgress(0f);
	}

	/**
	 * 显示 完成状态
	 * 
	 * @param context
	 * @param view
	 */
	public void showCacheComplete(Context context, View view, DownloadInfo info) {
		if (view == null) {
			return;
		}
		bindViews(view);
		this.statusIcon.setVisibility(View.VISIBLE);
		this.statusText.setVisibility(View.VISIBLE);
		this.progressView.setVisibility(View.VISIBLE);

		this.statusIcon.setImageResource(R.drawable.offline_btn_msg);
		this.statusText.setText(statusText.getResources().getString(R.string.cachevideo_cacheover));
		this.progressView.setDowningProgress(0f);
	}
}
