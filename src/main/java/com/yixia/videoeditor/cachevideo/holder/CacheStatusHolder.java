/*
 * Drives the status area of a cached-video item: a flag icon, a status text and a custom progress
 * bar, all looked up once in the constructor. Each show method makes all three visible and then
 * sets the icon, text and progress for one state. States can therefore be switched in any order,
 * including after hide() has set them to GONE.
 */
package com.yixia.videoeditor.cachevideo.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.cachevideo.view.CacheViewProgress;

/**
 * 更改缓存中显示的界面
 */
public class CacheStatusHolder {

	private ImageView statusFlagView;
	private TextView statusText;
	private CacheViewProgress progressView;
	private LinearLayout statusLayout;
	
	/**
	 * The view must contain the flag, text and progress ids; a missing one leaves its field null,
	 * and the first show call would then throw.
	 */
	public CacheStatusHolder(View view) {
		
		statusFlagView = (ImageView)view.findViewById(R.id.cachevideo_statusfalg);
		statusText = (TextView)view.findViewById(R.id.cachevideo_status);
		progressView=(CacheViewProgress)view.findViewById(R.id.cacheviewprogress);
		statusLayout=(LinearLayout)view.findViewById(R.id.status_layout);
	}
	
	public View getStatusFlagView(){
		return statusFlagView;
	}
	
	/**
	 * 正在下载中
	 */
	public void showDownloading(int position){
		// position is a percent: 42 puts "42%" into the downing text and sets the bar to 42.
		statusFlagView.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.VISIBLE);
		statusFlagView.setImageResource(R.drawable.videoplay_pause_selector);
		statusText.setText(statusText.getResources().getString(R.string.cachevideo_downing, position+"%"));
		progressView.setDowningProgress(position);
	}
	
	/**
	 * 暂停下载
	 */
	public void showPausedProgress(int position){
		// Keeps the bar at the paused percentage, but the text carries no number.
		statusFlagView.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.VISIBLE);
		statusFlagView.setImageResource(R.drawable.offline_btn_start_n);
		statusText.setText(statusText.getResources().getString( R.string.cachevideo_pro ));
		progressView.setDowningProgress(position);
	}
	
	/**
	 *准备下载
	 */
	public void showReady(){
		// The ready, error, delete and complete states all reset the bar to 0 and differ only in
		// icon and text.
		statusFlagView.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.VISIBLE);
		statusFlagView.setImageResource(R.drawable.offline_btn_start_selector);
		statusText.setText(statusText.getResources().getString(R.string.cachevideo_pre));
		progressView.setDowningProgress(0f);
	}
	
	/**
	 * 缓存错误
	 */
	public void showError(){
		statusFlagView.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.VISIBLE);
		statusFlagView.setImageResource(R.drawable.offline_btn_msg_selector);
		statusText.setText(statusText.getResources().getString(R.string.cachevideo_error));
		progressView.setDowningProgress(0f);
	}
	
	/**
	 * 清理界面
	 */
	public void showDeleteOption(){
		statusFlagView.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.VISIBLE);
		statusFlagView.setImageResource(R.drawable.common_btn_videodelete_selector);
		statusText.setText(statusText.getResources().getString(R.string.cachevideo_cleanitem));
		progressView.setDowningProgress(0f);
	}
	
	/**
	 * 缓存完成
	 */
	public void showCacheComplete(){
		statusFlagView.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.VISIBLE);
		statusFlagView.setImageResource(R.drawable.offline_btn_msg);
		statusText.setText(statusText.getResources().getString( R.string.cachevideo_cacheover));
		progressView.setDowningProgress(0f);
	}
	
	/**
	 * 隐藏点击状态
	 */
	public void hide(){
		// GONE also removes the views from layout, so the row gives up their space.
		statusFlagView.setVisibility(View.GONE);
		statusText.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
	}
}
