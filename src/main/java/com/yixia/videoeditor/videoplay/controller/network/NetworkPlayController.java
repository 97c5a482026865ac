/*
 * Decides whether online video may play on the current connection, and pauses playing videos when
 * connectivity changes. canPlayWithNetwork allows local sources and Wi-Fi and refuses when there
 * is no network. On mobile data it pauses the player and shows a confirmation dialog, unless the
 * static allowMobilePlay flag is already set. The dialog's two click listeners either clear that
 * flag and put the player back in a non-playing state, or set it and resume playback. A single
 * lazily created NetworkStateReceiver, added to and removed from NetworkListenerRegistry, sends
 * connectivity callbacks to handlers that pause the first playing player found in
 * VideoPlayerHolder.
 */
package com.yixia.videoeditor.videoplay.controller.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.log.Logger;
import com.yixia.videoeditor.commom.network.NetworkListener;
import com.yixia.videoeditor.commom.network.NetworkListenerRegistry;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.ui.view.dialog.base.DialogBuilder;
import com.yixia.videoeditor.videoplay.controller.VideoController;
import com.yixia.videoeditor.videoplay.utils.VideoPlayerHolder;
import com.yixia.videoeditor.videoplay.videoplayer.MPVideoPlayer;

/** 视频流量及播放控制 */
public class NetworkPlayController {

	/**
	 * Shared across all players: once the continue button sets it, later mobile-data checks return
	 * true without prompting, until the cancel button clears it again.
	 */
	public static boolean allowMobilePlay = false;

	public static void setAllowMobilePlay(boolean allow) {
		allowMobilePlay = allow;
	}

	public static boolean getAllowMobilePlay() {
		return allowMobilePlay;
	}

	/**
	 * @param context
	 *            上下文 player 视频播放控制器 controller 视频控制器
	 * @return 是否可以在当前网络中进行视频播放
	 */
	public static boolean canPlayWithNetwork(Context context, MPVideoPlayer player, VideoController controller) {
		if (player == null || player.usingLocalSource) {
			// 没有播放器或使用本地视频源时直接允许播放
			return true;
		}

		// With no connection, the player and controller are set to state -1 only when both are
		// non-null, and playback is refused either way.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			if (player != null && controller != null) {
				player.setState(-1);
				controller.setControllerState(-1);
			}
			return false;
		} else if (NetworkUtils.isWifiAvailable(context)) {
			// wifi网络可直接播放
			return true;
		} else {
			/* 移动网络给出提示 */
			if (!allowMobilePlay) {
				// 非允许情况下，移动网络进行提示框提示
				if (player != null && (player.isPlaying())) {
					// Pausing before the prompt stops the stream from using mobile data while the
					// dialog is waiting for an answer.
					player.pausePlayback(true);
				}

				// Listeners are attached and the dialog is shown only when a content view exists;
				// if it is null, false is still returned, so playback stays blocked with no
				// prompt.
				DialogBuilder builder = new DialogBuilder(context, R.style.DimEnabledDialog, R.layout.videoplayer_notwify_promp).create();
				View popView = builder.getContentView();
				if (popView != null) {
					CancelPlayClickListener cancelPlayClickListener = new CancelPlayClickListener();
					cancelPlayClickListener.bind(builder, player, controller);
					ContinuePlayClickListener continuePlayClickListener = new ContinuePlayClickListener();
					continuePlayClickListener.bind(builder, player, controller);
					popView.findViewById(R.id.cancel).setOnClickListener(cancelPlayClickListener);
					popView.findViewById(R.id.goon_start).setOnClickListener(continuePlayClickListener);
					builder.show();

				}
				// Returns at once because the dialog is asynchronous; playback restarts later only
				// through ContinuePlayClickListener.
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * @description 暂停正在播放的播放器
	 */
	public static void pauseActivePlayers() {
		// The else-if chain pauses at most one player per call, checked in the order tiny window,
		// detail, list, full screen.
		if (VideoPlayerHolder.getTinyWindowPlayer() != null && VideoPlayerHolder.getTinyWindowPlayer().isPlaying()) {
			VideoPlayerHolder.getTinyWindowPlayer().pausePlayback(true);
		}else if(VideoPlayerHolder.getDetailPlayer()!=null&&VideoPlayerHolder.getDetailPlayer().isPlaying()){
			VideoPlayerHolder.getDetailPlayer().pausePlayback(true);
		}else if(VideoPlayerHolder.getListPlayer()!=null&&VideoPlayerHolder.getListPlayer().isPlaying()){
			VideoPlayerHolder.getListPlayer().pausePlayback(true);
		}else if(VideoPlayerHolder.getFullScreenPlayer()!=null&&VideoPlayerHolder.getFullScreenPlayer().isPlaying()){
			VideoPlayerHolder.getFullScreenPlayer().pausePlayback(true);
		}
	}

	/**
	 * @description 网络断开连接
	 */
	public static void onNetworkDisconnected() {
		Logger.w("jdoe", "video------->网络断开");

		// 网络断开
		pauseActivePlayers();
	}

	/**
	 * @description 移动网络
	 */
	public static void onMobileNetwork() {
		Logger.w("jdoe", "video------->移动网络");

		pauseActivePlayers();
	}

	/**
	 * @description wifi网络
	 */
	public static void onWifiNetwork() {
		Logger.w("jdoe", "video------->wifi网络");
	}

	/**
	 * @description 网络状态监听
	 */
	private static class NetworkStateReceiver extends NetworkListener {
		@Override
		public void onNetworkChanged(boolean connected, NetworkInfo activeNetworkInfo, NetworkInfo networkInfo) {
			// A null active network counts as a disconnect whatever the connected flag says. A
			// connected mobile network pauses players, and any other connected type, not only
			// Wi-Fi, goes to onWifiNetwork, which only logs.
			if (activeNetworkInfo == null) {// 当前无可用网络
				onNetworkDisconnected();
			} else {
				if (connected) {
					if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						onMobileNetwork();
					} else {
						onWifiNetwork();
					}
				} else {
					onNetworkDisconnected();
				}
			}
		}
	}

	/** 网络状态监听 */
	private static NetworkStateReceiver networkListener;

	/**
	 * @description 注册网络监听
	 */
	public static void registerNetworkListener(Context context) {
		// Reusing one receiver instance lets unregisterNetworkListener remove the same object that
		// was added.
		if (networkListener == null) {
			networkListener = new NetworkStateReceiver();
		}
		if (networkListener != null) {
			NetworkListenerRegistry.getInstance(context).addListener(networkListener);
			Logger.w("jdoe", "video------->设置监听");
		}
	}

	/**
	 * @description 解除网络监听
	 */
	public static void unregisterNetworkListener(Context context) {
		// Does nothing if registerNetworkListener was never called.
		if (networkListener != null) {
			NetworkListenerRegistry.getInstance(context).removeListener(networkListener);
			Logger.w("jdoe", "video------->解除设置监听");
		}
	}

	public static class CancelPlayClickListener implements View.OnClickListener {

		DialogBuilder dialog;
		MPVideoPlayer player;
		VideoController controller;

		/**
		 * Must be called before the click, because onClick reads the bound dialog, player and
		 * controller.
		 */
		public void bind(DialogBuilder dialog, MPVideoPlayer player, VideoController controller) {
			this.dialog = dialog;
			this.player = player;
			this.controller = controller;
		}

		@Override
		public void onClick(View v) {

			Logger.w("jdoe", "移动流量取消播放-------> 当前状态是 = " + player.getState());
			// Clearing the flag makes the next mobile-data check prompt again.
			allowMobilePlay = false;
			dialog.dismiss();
			if (player != null && controller != null) {
				// States 7 and 9 are kept as they are, 4 and 8 both become 8, and any other state
				// becomes 0. The controller gets the same value; for example, state 4 leaves both
				// player and controller at 8.
				if (player.getState() == 7) {
					player.setState(7);
					controller.setControllerState(7);
				} else if (player.getState() == 4 || player.getState() == 8) {
					player.setState(8);
					controller.setControllerState(8);
				} else if (player.getState() == 9) {
					player.setState(9);
					controller.setControllerState(9);
				} else {
					player.setState(0);
					controller.setControllerState(0);
				}
			}
		}
	}

	public static class ContinuePlayClickListener implements View.OnClickListener {

		DialogBuilder dialog;
		MPVideoPlayer player;
		VideoController controller;

		public void bind(DialogBuilder dialog, MPVideoPlayer player, VideoController controller) {
			this.dialog = dialog;
			this.player = player;
			this.controller = controller;
		}

		@Override
		public void onClick(View v) {
			if (player != null && controller != null) {
				allowMobilePlay = true;
				VideoPlayerHolder.fullScreenActive = true;

				if (player != null) {
					// A player that is neither completed nor stalled resumes from its paused
					// state, or is started fresh if not paused; a completed or stalled player goes
					// through resumePlayback.
					if (!player.isCompleted() && !player.isStalled()) {
						if (player.isPaused()) {
							player.resumeFromState(false, true);
						} else {
							player.start();
						}
					} else {
						player.resumePlayback();
					}
				}
			}
			// Dismissed even when the player or controller is null, so the dialog always closes.
			dialog.dismiss();
		}
	}
}
