/*
 * Builds the floating full-screen player and later resizes it to fit the video's shape.
 * startFullScreen adds a new MPVideoPlayer with view id 33797 to the Activity's content view,
 * restores its texture and state from VideoPlayerHolder, and registers it there as the tiny-window
 * player. adjustFullScreenOrientation finds that same view by id, chooses portrait or landscape
 * from the requested orientation and the video's aspect ratio, and asks the player to lay itself
 * out again. Both methods expect the Context to be an Activity, and both catch and print
 * exceptions raised inside their try blocks.
 */
package com.yixia.videoeditor.videoplay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.yixia.videoeditor.analytics.ReportState;
import com.yixia.videoeditor.analytics.StatisticsCollection;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.ui.helper.PopAnimator;
import com.yixia.videoeditor.videoplay.controller.CloseForVideoCallback;
import com.yixia.videoeditor.videoplay.controller.MPVideoPlayerControllerBase;
import com.yixia.videoeditor.videoplay.controller.MPVideoPlayerControllerExtra;
import com.yixia.videoeditor.videoplay.controller.MPVideoPlayerControllerFullScreen;
import com.yixia.videoeditor.videoplay.videoplayer.MPVideoPlayer;

import java.lang.reflect.Method;

/***
 * 
 *全屏播放器的创建与方向调整
 */
public class VideoFullManager {
	
	/**
	 * Does nothing unless both context and channel are non-null. The window flag and the removal
	 * of an earlier view with the same id run before the try, so the content view holds at most
	 * one such player.
	 */
	public static void startFullScreen(Context mContext, final POChannel mPOChannel, final int videoWidth , final int videoHeight ,final int mOrientation, int fromWhere , final CloseForVideoCallback mCallback){
		if(mContext != null && mPOChannel != null){
			ReportState.getInstance().setPlayFlag();
			StatisticsCollection.getInstance().markFullscreen();
			((Activity)mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			ViewGroup vp = (ViewGroup) ((Activity)mContext).findViewById(android.R.id.content);
			View oldF = vp.findViewById(33797);
			if(oldF != null){
				vp.removeView(oldF);
			}
			try {
				vp.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				Logger2.errorTagged("VideoFullManager", " Orientation0"+mOrientation);
				// 来源为 12 时使用扩展控制器
				boolean shoundUseExtraController = fromWhere == 12;
				MPVideoPlayer player = new MPVideoPlayer(mContext);
				MPVideoPlayerControllerFullScreen controller = new MPVideoPlayerControllerFullScreen(mContext);
				if(shoundUseExtraController){
					MPVideoPlayerControllerExtra controllerExtra = new MPVideoPlayerControllerExtra(mContext,true);
					if(mCallback != null){
						controllerExtra.setCloseForVideoImpl(mCallback);
					}
					controller.setUpController(controllerExtra,controllerExtra);
					player.setControllerExtra(controllerExtra);
				}else{
					controller.setUpController(new MPVideoPlayerControllerBase(mContext),null);
				}
				// With the extra controller the title is always title; otherwise ftitle is used
				// when it is not empty, falling back to title.
				controller.setCustomToggleViews(shoundUseExtraController);
				controller.setTitleText(shoundUseExtraController ? mPOChannel.title : (StringUtils.isNotEmpty(mPOChannel.ftitle) ? mPOChannel.ftitle : mPOChannel.title));
				player.setController(controller);
				player.setUp(mPOChannel, null, 0, 11);
				player.setId(33797);
				player.initPlayerManager();
				player.restoreCachedTextureView(mOrientation);
				vp.addView(player);
				Logger2.errorTagged("VideoFullManager", " Orientation"+mOrientation);
				// The holder's playerState is copied in first; syncPlayState then runs only if the
				// player reports playing or paused.
				player.setState(VideoPlayerHolder.playerState);
				controller.setControllerState(VideoPlayerHolder.playerState);
				if(player.isPlaying() || player.isPaused()){
					controller.syncPlayState();
				}
				if(mOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
					PopAnimator.playBounceAnimation(player);
				}
				VideoPlayerHolder.setTinyWindowPlayer(player);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	public static void adjustFullScreenOrientation(Context mContext,int videoWidth,int videoHeight,int orientation){
		try {
			Logger2.error("VideoFullManager orientation:"+orientation);
			ViewGroup vp = (ViewGroup) ((Activity)mContext).findViewById(android.R.id.content);
			WindowManager wm = (WindowManager) ((Activity)mContext).getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Class<?> c;
			c = Class.forName("android.view.Display");
			Method method = c.getMethod("getRealMetrics",DisplayMetrics.class);
			DisplayMetrics dm = new DisplayMetrics();
			method.invoke(display, dm);
			// Real display metrics are read through reflection, and only their heightPixels is
			// used.
			int windowWidth = wm.getDefaultDisplay().getWidth();
			int windowHeight = dm.heightPixels;
			FrameLayout.LayoutParams fp = null;
			// Landscape is chosen when landscape or reverse landscape is requested, or when the
			// video is wider than tall; a wide video requested in portrait is switched to
			// landscape. Examples: 1920×1080 with portrait gives landscape, 720×1280 with portrait
			// stays portrait, and 720×1280 with reverse landscape keeps reverse landscape.
			if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || videoWidth > videoHeight){
				fp = new FrameLayout.LayoutParams(windowHeight,windowWidth);
				if(videoWidth > videoHeight && orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; // 横向视频转为横屏
				}
			}else{
				fp = new FrameLayout.LayoutParams(windowWidth,windowHeight);
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
			// Only the player added by startFullScreen is adjusted, and nothing is requested if it
			// is absent. Portrait is never requested here, only the two landscape orientations.
			if(vp.findViewById(33797) != null){
				MPVideoPlayer player = (MPVideoPlayer) vp.findViewById(33797);
				if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
					if(orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
						((Activity)mContext).setRequestedOrientation(orientation);
					}else{
						((Activity)mContext).setRequestedOrientation(orientation);
					}
				}
				Logger2.error("VideoFullManager orientation2:"+orientation);
				player.updateVideoLayout(videoWidth ,videoHeight , orientation);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
