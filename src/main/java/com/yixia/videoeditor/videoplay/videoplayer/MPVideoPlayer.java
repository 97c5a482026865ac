/*
 * Video player view that layers a black container for the video TextureView under a controller
 * view and drives a VideoManager through integer playback states. setUp stores the channel, and
 * start() then picks a source: a bundled asset, a downloaded file, an ad mp4, or a network URL
 * that is either preloaded or fetched on the thread pool and returned through urlHandler. The
 * player listeners then advance the state to playing, completed or error. Mode switches stash the
 * state and TextureView in VideoPlayerHolder so another instance can reattach them in
 * restoreLastPlayer. release() swallows late callbacks, saves or clears the resume position and
 * reports play statistics.
 */
package com.yixia.videoeditor.videoplay.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.analytics.DeliverStatistics;
import com.yixia.videoeditor.analytics.ReportState;
import com.yixia.videoeditor.analytics.StatisticsCollection;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.api.PlayStatsApi;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.commom.utils.ThreadPoolManager;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POVideoPlay;
import com.yixia.videoeditor.po.POVideoPlayList;
import com.yixia.videoeditor.tinywindow.TinyWindowManager;
import com.yixia.videoeditor.ui.home.ads.SdkADUtil;
import com.yixia.videoeditor.videoplay.callback.Marker;
import com.yixia.videoeditor.videoplay.callback.PlayerEventListener;
import com.yixia.videoeditor.videoplay.callback.PlayerReleasable;
import com.yixia.videoeditor.videoplay.controller.PlayerController;
import com.yixia.videoeditor.videoplay.controller.PlayerControllerExtra;
import com.yixia.videoeditor.videoplay.controller.network.NetworkPlayController;
import com.yixia.videoeditor.videoplay.utils.IMPPlayer;
import com.yixia.videoeditor.videoplay.utils.PlayRecordManager;
import com.yixia.videoeditor.videoplay.utils.PreloadManager;
import com.yixia.videoeditor.videoplay.utils.ScreenOrientationManager;
import com.yixia.videoeditor.videoplay.utils.Utils;
import com.yixia.videoeditor.videoplay.utils.VideoFullManager;
import com.yixia.videoeditor.videoplay.utils.VideoManager;
import com.yixia.videoeditor.videoplay.utils.VideoPlayerHolder;
import com.yixia.videoeditor.videoplay.views.FullscreenTextureView;

import java.util.Map;

public class MPVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
		IMPPlayer.IMOnReleaseListener, VideoPlayerBase {

	/**
	 * Origin of a tiny window, compared against tinyFrom in switchScreenMode to choose which
	 * stashed player takes the video back.
	 */
	public static final int TINY_FROM_LIST = 0;
	public static final int TINY_FROM_DETAIL = 1;
	/**
	 * Screen modes stored in playerScreen; the mode checks test them, and setWatchType maps them
	 * to statistics codes.
	 */
	public static final int PLAYER_NORMAL = 10;
	public static final int PLAYER_FULL_SCREEN = 11;
	public static final int PLAYER_DETAIL = 12;
	public static final int PLAYER_TINY_WINDOW = 13;
	public static final int PLAYER_INDUCE = 14;

	public int tinyFrom = -1;
	private int fromSource;
	/**
	 * Playback state read by the state checks: 0 idle, 1 starting, 2 preloading, 3 playing, 4 or 8
	 * paused (8 after a user pause), 7 completed, 9 stalled, 10 pending play, 11 recovering, -1
	 * error. Each change is passed on through setControllerState.
	 */
	private int playerState = 0;
	private int playerScreen = PLAYER_NORMAL;
	private POChannel poChannel;

	private Map<String, String> extraParams;

	private int channelPosition;
	private String playUrl;

	private Context context;
	/**
	 * ignoreCallbacks is raised by release() so that the next prepared, completion, error or info
	 * callback is swallowed; the listener that swallows one resets it, and start() clears it.
	 * usingLocalSource records whether start() chose a file rather than a network branch.
	 */
	public boolean ignoreCallbacks = false, usingLocalSource = false;

	private FrameLayout rootContainer;
	private FullscreenTextureView textureView;
	/**
	 * Last frame grabbed by cacheCurrentFrame, kept so the placeholder ImageView has a bitmap to
	 * show.
	 */
	private Bitmap cachedBitmap;

	/**
	 * Play type sent to statistics in reportPlayEnd; resumeFromState switches it to 5 when
	 * resuming from a finished or waiting state.
	 */
	private int playType = 2;
	private boolean autoPlay = true;

	private PlayerController controller;
	private PlayerControllerExtra controllerExtra;

	private Marker videoSizeCallback;
	private PlayerEventListener videoListCallback;
	private PlayerReleasable videoDetailCallback;

	private VideoManager playerManager;

	/**
	 * Surface texture adopted from the first onSurfaceTextureAvailable; it is kept across
	 * TextureView re-attachment and freed only in doPlay and release.
	 */
	private SurfaceTexture surfaceTexture;

	private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	private int bufferPercentage;

	private Handler delayHandler;

	/**
	 * Current URL request; urlHandler drops results whose task is not this exact object, and
	 * release() nulls it.
	 */
	private PlayUrlTask urlTask;

	private long startTime;

	private int sensorRotation;

	public MPVideoPlayer(Context context) {
		this(context, null);
	}

	public MPVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		// Real display size, used by adjustVideoSize to compute its reference heights.
		screenWidth = DeviceUtils.getDisplayRealWidth(context);
		screenHeight = DeviceUtils.getDisplayRealHeight(context);
	}

	private void initViews() {
		Logger2.errorTagged("MPVideoPlayer", "init MPVideoPlayer..");
		TinyWindowManager.resumeIfAllowed();
		setBackgroundColor(getResources().getColor(R.color.red));
		rootContainer = new FrameLayout(context);
		// The black container holds only the video TextureView and frame placeholders, so it can
		// be cleared without touching the controller view added later on top.
		rootContainer.setBackgroundColor(0xff000000);
		android.widget.FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(rootContainer, params);
	}

	@Override
	public void setUp(final POChannel poChannel, final Map<String, String> params, int position, int type) {
		// Only stores the data; nothing plays until start(). The controller receives the channel
		// here only if it is already attached.
		this.poChannel = poChannel;
		this.extraParams = params;
		this.channelPosition = position;
		this.playerScreen = type;
		if (controller != null) {
			controller.setData(this.poChannel);
		}
	}

	public void setController(final PlayerController controller) {
		this.controller = controller;
		this.controller.setVideoPlayer(this);
		// Removing first lets the same controller be set again without adding it twice; it is
		// added after rootContainer, so it draws above the video.
		removeView((View) this.controller);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView((View) this.controller, params);
	}

	public void setControllerExtra(final PlayerControllerExtra controllerExtra) {
		this.controllerExtra = controllerExtra;
	}

	@Override
	public void stopCountDown() {
		// Only a player in the pending-play state (10) has a countdown to stop.
		if (null != controllerExtra && isPendingPlay()) {
			Logger2.errorTagged("MPVideoPlayer", " stopCountDown:" + playerScreen);
			controllerExtra.stopCountDown();
		}
	}

	public PlayerController getController() {
		return controller;
	}

	public void setCustomStateIDLE(boolean isLock) {
		controller.setCustomStateIdle(isLock);
	}

	@Override
	public void start() {
		// Without a channel there is nothing to play and the state stays unchanged.
		if (poChannel == null) {
			return;
		}
		Logger2.errorTagged("MPVideoPlayer", " poChannel.width:" + poChannel.video_w + " poChannel.height:"
				+ poChannel.video_h);
		ignoreCallbacks = false;
		// loadStartTime holds a timestamp here; onPrepared or the render-start info later turns it
		// into the elapsed load time.
		startTime = System.currentTimeMillis();
		loadStartTime = System.currentTimeMillis();
		Utils.setScreenOnWhilePlaying(context, true);
		if (videoListCallback != null) {
			videoListCallback.onPlayStart(MPVideoPlayer.this, channelPosition);
		}
		// doPlay must run before the source branches: it binds the listeners to playerManager and
		// creates the fresh textureView that addTextureView attaches.
		doPlay();
		Logger2.errorTagged("MPVideoPlayer", " start...");
		if ((isListMode() || isDetailMode()) && context instanceof Activity && poChannel != null
				&& poChannel.poIdea == null) {
			ScreenOrientationManager.getInstance(context).start(((Activity) context));
		}
		// Source priority: bundled asset, then a fully downloaded file (download_status 2), then
		// an ad mp4 path, then the network. Each file branch sets the path, attaches the texture
		// and waits for onSurfaceTextureAvailable to hand the surface to the player.
		if (poChannel != null && StringUtils.isNotEmpty(poChannel.ASSETS)) {
			// 播放本地资源视频
			usingLocalSource = true;
			playerManager.setPath(poChannel.ASSETS);
			addTextureView();
			updateVideoLayout(poChannel.video_w, poChannel.video_h, playerScreen);
			textureView.setSurfaceTextureListener(this);
		} else if (StringUtils.isNotEmpty(poChannel.video_localpath) && poChannel.download_status == 2) {
			// 本地下载视频的播放
			playUrl = poChannel.video_localpath;
			usingLocalSource = true;
			playerManager.setVideoPath(playUrl, "", "");
			addTextureView();
			updateVideoLayout(poChannel.video_w, poChannel.video_h, playerScreen);
			textureView.setSurfaceTextureListener(this);
		} else if (StringUtils.isNotEmpty(poChannel.video_localpath)
				&& poChannel.video_localpath.endsWith("mp4") && poChannel.isAdVideo) {
			// 广告视频播放
			usingLocalSource = false;
			// When the network check refuses, start returns leaving the state as it was and the
			// texture unattached.
			if (!NetworkPlayController.canPlayWithNetwork(context, MPVideoPlayer.this, controller)) {
				return;
			}
			playUrl = poChannel.video_localpath;
			playerManager.setVideoPath(playUrl, "", "");
			addTextureView();
			updateVideoLayout(poChannel.video_w, poChannel.video_h, playerScreen);
			textureView.setSurfaceTextureListener(this);
		} else {
			// 网络视频播放
			usingLocalSource = false;
			// Offline: the error state is shown and no URL is requested.
			if (!NetworkUtils.isNetworkAvailable(context)) {
				playerState = -1;
				controller.setControllerState(playerState);
				return;
			}
			if (!NetworkPlayController.canPlayWithNetwork(context, MPVideoPlayer.this, controller)) {
				return;
			}
			// A preloaded copy is used only when PreloadManager reports it available; its entry is
			// removed either way so it is not used twice.
			String url = PreloadManager.getInstance().getPlayUrl(poChannel.stream_base);
			boolean isAvalible = PreloadManager.getInstance().isPreloadAvailable(url);
			PreloadManager.getInstance().removeUrl(poChannel.stream_base);
			Logger2.errorTagged("PreloadManager",
					" click Start playUrl:" + url + " isAvalible:" + isAvalible);
			Logger2.errorTagged("PreloadManager", " click Start jsonUrl:" + poChannel.stream_base);
			if (StringUtils.isNotEmpty(url) && isAvalible) {
				playUrl = url;
				Logger2.errorTagged("PreloadManager", " play preload video");
				// Preloaded playback goes straight to state 2 and returns before the common state
				// 1 below; with the system player no texture is attached here.
				playerState = 2;
				controller.setControllerState(playerState);
				playerManager.setVideoPath(url, "", "");
				if (!VideoManager.getInstance(context).isSystemPlayer()) {
					addTextureView();
					updateVideoLayout(poChannel.video_w, poChannel.video_h, playerScreen);
					if (textureView != null) {
						textureView.setSurfaceTextureListener(this);
					}
				}
				return;
			}
			// Otherwise the stream URL is fetched on the thread pool and delivered back through
			// urlHandler, which attaches the texture once it arrives.
			urlTask = new PlayUrlTask();
			ThreadPoolManager.getExecutor().submit(urlTask);
		}
		// Reached by the asset, downloaded, ad and URL-fetch branches, all of which now wait for
		// the surface or the URL.
		playerState = 1;
		controller.setControllerState(playerState);
	}

	public void doPlay() {
		Logger2.errorTagged("MPVideoPlayer", " doPlay...currentState:" + playerState);
		// A list player first releases every other player and registers itself in the full-screen
		// slot, while a detail player registers in the list slot; switchScreenMode and
		// restoreLastPlayer read these slots to return the video.
		if (isListMode()) {
			VideoPlayerHolder.releaseAllPlayers();
			VideoPlayerHolder.setFullScreenPlayer(this);
		}
		ignoreCallbacks = false;
		if (isDetailMode()) {
			VideoPlayerHolder.setListPlayer(this);
		}
		setPlayerSource();
		// ensurePlayer is skipped only for bundled assets.
		if (poChannel == null || !StringUtils.isNotEmpty(poChannel.ASSETS)) {
			VideoManager.getInstance(context).ensurePlayer();
		}
		initPlayerManager();
		// The old texture is dropped and a new one created; releasing the held SurfaceTexture
		// makes the next onSurfaceTextureAvailable adopt the new surface instead of reattaching
		// the old one.
		rootContainer.removeAllViews();
		textureView = new FullscreenTextureView(context);
		if (null != surfaceTexture) {
			surfaceTexture.release();
			surfaceTexture = null;
		}
	}

	@Override
	public void resumeFromState(boolean recovering, boolean forpause) {
		ignoreCallbacks = false;
		// Resuming from completed, pending, recovering or stalled is recorded as play type 5.
		if (isCompleted() || isPendingPlay() || isRecovering() || isStalled()) {
			setPlayType(5);
		}
		// forpause forces the paused state so the resume branch below runs whatever the state was.
		if (forpause) {
			playerState = 4;
		}
		// Resumes only from paused state 4, or from completed when recovering is set. Example:
		// state 8 (user pause) with forpause false only shows the custom pause view and keeps the
		// video stopped.
		if (playerState == 4 || (recovering && playerState == 7)) {
			StatisticsCollection.getInstance().startPlayTiming();
			Utils.setScreenOnWhilePlaying(context, true);
			setPlayerSource();
			// Downloaded files (download_status 2) skip the network check; otherwise a refusal
			// leaves the state unchanged.
			if (poChannel != null && poChannel.download_status != 2 && !NetworkPlayController.canPlayWithNetwork(context, MPVideoPlayer.this, controller)) {
				return;
			}
			if (playerManager != null) {
				playerManager.start();
			}
			playerState = 3;
			controller.setControllerState(playerState);
		} else if (playerState == 8) {
			controller.showCustomPause(true);
		}
	}

	@Override
	public void resumePlayback() {
		if (poChannel != null && poChannel.download_status != 2 && !NetworkPlayController.canPlayWithNetwork(context, MPVideoPlayer.this, controller)) {
			return;
		}
		ignoreCallbacks = false;
		// The previous play is reported before rePlay so each replay is counted as its own play.
		reportPlayEnd();
		StatisticsCollection.getInstance().startPlayTiming();
		Utils.setScreenOnWhilePlaying(context, true);
		setPlayerSource();
		if (playerManager != null) {
			playerManager.rePlay();
			playerState = 3;
			controller.setControllerState(playerState);
		}
	}

	@Override
	public void pausePlayback(final boolean flag) {
		ignoreCallbacks = false;
		Logger2.errorTagged("MPVideoPlayer", " release in pause currentState:" + playerState);
		// Only a playing player is paused; flag marks a user pause, which becomes state 8 and is
		// reported, while other pauses become 4.
		if (playerState == 3) {
			Logger2.errorTagged("MPVideoPlayer", " pause mPlayerType:" + playerScreen);
			Utils.setScreenOnWhilePlaying(context, false);
			if (playerManager != null) {
				playerManager.pause();
			}
			playerState = flag ? 8 : 4;
			controller.setControllerState(playerState);
			// 统计暂停时间
			StatisticsCollection.getInstance().addPlayDuration();
			if (flag) {
				// 统计手动暂停次数
				StatisticsCollection.getInstance().increasePauseTimes();
				reportPlayStart();
			}
		} else if (isPreloading() || isStarting()) {
			release();
		}
	}

	@Override
	public void seekTo(final long i) {
		if (playerManager != null) {
			playerManager.seekTo(i);
			StatisticsCollection.getInstance().increaseSeekTimes();
		}
	}

	@Override
	public boolean isIdle() {
		return playerState == 0;
	}

	@Override
	public boolean isStarting() {
		return playerState == 1;
	}

	@Override
	public boolean isPreloading() {
		return playerState == 2;
	}

	@Override
	public boolean isPlaying() {
		return playerState == 3;
	}

	@Override
	public boolean isPaused() {
		return playerState == 4 || playerState == 8;
	}

	@Override
	public boolean isError() {
		return playerState == -1;
	}

	@Override
	public boolean isCompleted() {
		return playerState == 7;
	}

	@Override
	public boolean isStalled() {
		return playerState == 9;
	}

	@Override
	public boolean isRecovering() {
		return playerState == 11;
	}

	@Override
	public boolean isPendingPlay() {
		return playerState == 10;
	}

	@Override
	public boolean isFullscreenMode() {
		return playerScreen == PLAYER_FULL_SCREEN;
	}

	public void setAbTestVisibleViews(int visibility) {
		this.controller.setABTestViewsVisible(visibility);
	}

	public int getOrientation() {
		return orientation;
	}

	@Override
	public boolean isDetailMode() {
		return playerScreen == PLAYER_DETAIL;
	}

	@Override
	public boolean isListMode() {
		return playerScreen == PLAYER_NORMAL;
	}

	@Override
	public boolean isTinyWindowMode() {
		return playerScreen == PLAYER_TINY_WINDOW;
	}

	@Override
	public long getDuration() {
		// Returns 0 until initPlayerManager has bound a manager.
		if (playerManager != null) {
			return playerManager.getDuration();
		}
		return 0;
	}

	@Override
	public long getCurrentPosition() {
		if (playerManager != null) {
			return playerManager.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		return bufferPercentage;
	}

	@Override
	public int getState() {
		return playerState;
	}

	@Override
	public void setState(int playerState) {
		this.playerState = playerState;
	}

	@Override
	public void setPlayType(int playType) {
		Log.e("PlayerDebug", "type ------>" + playType);
		this.playType = playType;
	}

	private void saveRecordHistory() {
		Logger2.errorTagged("MPVideoPlayer", " saveRecordHistory:" + playerState + " mSurfaTexture is null :"
				+ (surfaceTexture == null));
		// Runs only when a surface was ever attached, so a player that never rendered keeps its
		// previous record. Finished or waiting states clear the saved position so the next play
		// starts at zero; the error state keeps what was saved earlier; any other state stores the
		// current position, keyed by scid, or by an empty key without a channel.
		if (surfaceTexture != null) {
			if (isCompleted() || isPendingPlay() || isRecovering()) {
				PlayRecordManager.getInstance().clearPosition(poChannel != null ? poChannel.scid : "");
			} else if (playerState != -1) {
				PlayRecordManager.getInstance().savePosition(poChannel != null ? poChannel.scid : "",
						playerManager != null ? playerManager.getCurrentPosition() : 0);
			}
		}
	}

	@Override
	public void onRelease() {
		Logger2.errorTagged("MPVideoPlayer", " onRelease..");
	}

	/**
	 * Rebinds every player callback to this view; restoreLastPlayer calls it again so the
	 * callbacks reach whichever view took back the texture.
	 */
	public void initPlayerManager() {
		playerManager = VideoManager.getInstance(context);
		playerManager.setPreparedListener(preparedListener);
		playerManager.setCompletionListener(completeListener);
		playerManager.setErrorListener(errorListener);
		playerManager.setBufferUpdateListener(bufferUpdateListener);
		playerManager.setInfoListener(infoListener);
		playerManager.setVideoSizeChangedListener(videoSizeListener);
	}

	protected void addTextureView() {
		Logger2.errorTagged("MPVideoPlayer", " addTextureView");
		// A view that still has a parent cannot be added, so the texture's former parent is
		// cleared first, including its other children.
		if (textureView != null) {
			rootContainer.removeView(textureView);
			android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
					android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
					android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			if (null != textureView.getParent()) {
				((ViewGroup) textureView.getParent()).removeAllViews();
			}
			rootContainer.addView(textureView, params);
		}
	}

	/**
	 * Takes the texture stashed in VideoPlayerHolder and sizes it for the given orientation;
	 * without a stashed texture the container only loses the old one.
	 */
	public void restoreCachedTextureView(int orientation) {
		this.orientation = orientation;
		rootContainer.removeView(textureView);
		textureView = VideoPlayerHolder.fullScreenTextureView;
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		if (textureView != null) {
			if (null != textureView.getParent() && textureView.getParent() instanceof ViewGroup) {
				((ViewGroup) textureView.getParent()).removeView(textureView);
			}
			Logger2.errorTagged("MPVideoPlayer", "addCacheTextureView");
			rootContainer.addView(textureView, params);
			updateVideoLayout(getVideoWidth(), getVideoHeight(), orientation);
		}
	}

	/**
	 * Asks the first stashed player, checked in the order tiny window, detail slot, list slot, to
	 * switch out of its mode; returns whether that switch handled the back action, and false when
	 * nothing is stashed.
	 */
	public static boolean hasCachedPlayer() {
		if (VideoPlayerHolder.getTinyWindowPlayer() != null) {
			return VideoPlayerHolder.getTinyWindowPlayer().switchScreenMode();
		} else if (VideoPlayerHolder.getDetailPlayer() != null) {
			return VideoPlayerHolder.getDetailPlayer().switchScreenMode();
		} else if (VideoPlayerHolder.getListPlayer() != null) {
			return VideoPlayerHolder.getListPlayer().switchScreenMode();
		}
		return false;
	}

	public boolean switchScreenMode() {
		boolean handlerBack = false;
		// State and texture are stashed before any branch so the player restored below can pick
		// them up.
		VideoPlayerHolder.playerState = playerState;
		VideoPlayerHolder.fullScreenTextureView = textureView;
		ScreenOrientationManager.getInstance(getContext()).setShowing(false);
		if (controller != null) {
			controller.onScreenModeSwitch();
		}
		// Leaving full screen hands the video back to the player in the list slot (one that came
		// from detail) and keeps the window full-screen flag, or else to the player in the
		// full-screen slot (one that came from a list).
		if (playerScreen == PLAYER_FULL_SCREEN) {
			exitFullscreen();
			stopCountDown();
			if (VideoPlayerHolder.getListPlayer() != null) {
				handlerBack = VideoPlayerHolder.getListPlayer().restoreLastPlayer();
				((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else if (VideoPlayerHolder.getFullScreenPlayer() != null) {
				handlerBack = VideoPlayerHolder.getFullScreenPlayer().restoreLastPlayer();
			}
		} else if (playerScreen == PLAYER_DETAIL) {
			stopCountDown();
			controller.onDetailClosed();
			if (VideoPlayerHolder.getFullScreenPlayer() != null) {
				VideoPlayerHolder.setListPlayer(null);
				handlerBack = VideoPlayerHolder.getFullScreenPlayer().restoreLastPlayer();
			} else if (VideoPlayerHolder.getDetailPlayer() != null) {
				VideoPlayerHolder.setListPlayer(null);
				VideoPlayerHolder.releaseAllPlayers();
			} else {
				VideoPlayerHolder.getListPlayer().release();
				VideoPlayerHolder.setListPlayer(null);
			}
		} else if (playerScreen == PLAYER_TINY_WINDOW) {
			if (playerState != 0)
				cacheCurrentFrame();
			if (VideoPlayerHolder.getDetailPlayer() != null) {
				if (VideoPlayerHolder.getDetailPlayer().tinyFrom == TINY_FROM_DETAIL
						&& VideoPlayerHolder.getListPlayer() != null) {
					handlerBack = VideoPlayerHolder.getListPlayer().restoreLastPlayer();
				} else if (VideoPlayerHolder.getDetailPlayer().tinyFrom == TINY_FROM_LIST
						&& VideoPlayerHolder.getFullScreenPlayer() != null) {
					handlerBack = VideoPlayerHolder.getFullScreenPlayer().restoreLastPlayer();
				}
			}
		}
		return handlerBack;
	}

	public void exitFullscreen() {
		// Any failure, including a context that is not an Activity, is swallowed so leaving full
		// screen never throws. The view with the fixed id is removed only if present.
		try {
			ViewGroup contentView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
			View hidenView = contentView.findViewById(33797);
			if (hidenView != null) {
				contentView.removeView(hidenView);
				contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ScreenOrientationManager.getInstance(context).resetOrientation();
			VideoPlayerHolder.setTinyWindowPlayer(null);
		} catch (Throwable ignored) {

		}
	}

	/**
	 * Picks up the state and texture stashed by the player switching out, then clears the stash so
	 * no second player reattaches the same texture. Listeners are rebound to this view, the
	 * screen-on flag follows the restored state, and the view re-registers in the holder slot for
	 * its mode.
	 */
	public boolean restoreLastPlayer() {
		((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		playerState = VideoPlayerHolder.playerState;
		textureView = VideoPlayerHolder.fullScreenTextureView;
		setWatchType();
		if (textureView != null) {
			Logger2.errorTagged("MPVideoPlayer", " Go back last MPVideoPlayer playerState:" + playerScreen
					+ "  currentState:" + playerState);
			VideoPlayerHolder.playerState = 0;
			VideoPlayerHolder.fullScreenTextureView = null;
			rootContainer.removeAllViews();
			if (textureView.getParent() != null && textureView.getParent() instanceof ViewGroup)
				((ViewGroup) textureView.getParent()).removeView(textureView);
			rootContainer.addView(textureView);
			initPlayerManager();
			controller.setControllerState(playerState);
			Utils.setScreenOnWhilePlaying(getContext(), isPlaying());
			updateVideoLayout(getVideoWidth(), getVideoHeight(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (playerScreen == PLAYER_NORMAL) {
				VideoPlayerHolder.setFullScreenPlayer(this);
			} else if (playerScreen == PLAYER_DETAIL) {
				VideoPlayerHolder.setListPlayer(this);
			}
			return true;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture paramSurfaceTexture, int paramInt1, int paramInt2) {
		if (surfaceTexture == null) {
			surfaceTexture = paramSurfaceTexture;
			try {
				if (null != textureView) {
					Logger2.errorTagged("PlayerDebug","---->设置surfce1");
					playerManager.setSurface(new Surface(surfaceTexture), textureView.getCustomWidth(), textureView
							.getCustomHeight());
				}
			} catch (final Exception ignored) {}
			updateVideoLayout(getVideoWidth(), getVideoHeight(), getOrientation());
		} else if (null != textureView) {
			try {
				Logger2.errorTagged("PlayerDebug","---->设置surfce2");
				textureView.setSurfaceTexture(surfaceTexture);
			} catch (Throwable ignored) {

			}
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture paramSurfaceTexture, int paramInt1, int paramInt2) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture paramSurfaceTexture) {
		// Returning false while a SurfaceTexture is held tells TextureView not to release it, so
		// it survives detaching during mode switches; doPlay and release free it.
		Logger2.errorTagged("MPVideoPlayer", " onSurfaceTextureDestroyed..mPlaystate:" + playerScreen
				+ " state:" + this.getState());
		return surfaceTexture == null;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture paramSurfaceTexture) {

	}

	public FullscreenTextureView getPlayerVideoTextureView() {
		// Looks for the texture actually inside the container rather than the field, so sizing
		// only touches an attached view.
		if (rootContainer.getChildCount() > 0) {
			for (int index = 0; index < rootContainer.getChildCount(); index++) {
				if (rootContainer.getChildAt(index) instanceof FullscreenTextureView) {
					return (FullscreenTextureView) rootContainer.getChildAt(index);
				}
			}
			return null;
		}
		return null;
	}

	public void updateVideoLayout(int width, int height, int orientation) {
		FullscreenTextureView playerTextureView = getPlayerVideoTextureView();
		if (playerTextureView != null) {
			// measureSize returns width and height for the mode and orientation, or null, in which
			// case the current size stays.
			int[] size = Utils.measureSize(getContext(), playerScreen,
					width,
					height,
					orientation);
			if (size != null) {
				playerTextureView.setWidth(size[0]);
				playerTextureView.setHeight(size[1]);
				playerTextureView.requestLayout();
			}
		}
	}

	private IMPPlayer.IMPPreparedListener preparedListener = new IMPPlayer.IMPPreparedListener() {
		@Override
		public void onPrepared(IMPPlayer player) {
			// Swallows one callback after release and clears the flag.
			if (MPVideoPlayer.this.ignoreCallbacks) {
				MPVideoPlayer.this.ignoreCallbacks = false;
				return;
			}
			retryCount = 0;
			prepared = true;
			// Converts the start timestamp into load time; for example, start at 1000 ms and
			// prepared at 1800 ms gives 800 ms.
			if (loadStartTime > 0) {
				loadStartTime = System.currentTimeMillis() - loadStartTime;
				StatisticsCollection.getInstance().setBufferTime(loadStartTime);
			}
			preparedTime = System.currentTimeMillis();
			playerManager.getDuration();
			StatisticsCollection.getInstance().startPlayTiming();
			// Resumes from a saved position before starting; state 2 lasts until the render-start
			// info moves it to 3.
			long time = PlayRecordManager.getInstance().getPosition(poChannel != null ? poChannel.scid : "");
			if (time > 0)
				playerManager.seekTo(time);
			playerManager.start();
			playerState = 2;
			controller.setControllerState(playerState);
			showPoIdeaAd();
		}
	};
	
	private IMPPlayer.IMOnVideoSizeChangedListener videoSizeListener = new IMPPlayer.IMOnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(IMPPlayer player, int width, int height) {
			Logger2.errorTagged("MPVideoPlayer", " onVideoSizeChange...width:" + width + " height:" + height);
			// Resizing uses the Activity's requested orientation, so nothing happens with a
			// non-Activity context.
			if (context instanceof Activity) {
				updateVideoLayout(width, height, ((Activity) context).getRequestedOrientation());
			}
		}
	};

	private IMPPlayer.IMPCompleteListener completeListener = new IMPPlayer.IMPCompleteListener() {
		@Override
		public void onCompletion(IMPPlayer player) {
			if (MPVideoPlayer.this.ignoreCallbacks) {
				MPVideoPlayer.this.ignoreCallbacks = false;
				return;
			}
			Logger2.errorTagged("MPVideoPlayer", " onComplete...");
			Utils.setScreenOnWhilePlaying(context, false);
			// Completion clears the resume position so the next play starts from zero.
			playerState = 7;
			PlayRecordManager.getInstance().clearPosition(poChannel != null ? poChannel.scid : "");
			if (controller != null) {
				controller.setControllerState(playerState);
			}
			if (poChannel != null) {
				// 统计播放时长
				StatisticsCollection.getInstance().addPlayDuration();
				// 离线重试上传
				if (!isTinyWindowMode() && !isPendingPlay() && !isRecovering()) {
					DeliverStatistics
							.getInstance()
							.reportRetryShare(poChannel.getconid(), poChannel.getImpressionId(),
							poChannel.getContentId(), false, 0);
					DeliverStatistics
							.getInstance()
							.reportRetryPlay(poChannel.getconid(), poChannel.getImpressionId(),
							poChannel.getContentId(), false, 0);
				}
			}
		}
	};

	private IMPPlayer.IMPErrorListener errorListener = new IMPPlayer.IMPErrorListener() {
		@Override
		public boolean onError(IMPPlayer player, int what, int extra) {
			Logger2.errorTagged("MPVideoPlayer", " ERROR_CODE:" + what);
			// 网络错误时重试播放
			if (what == 1002 && retryCount < maxRetryCount) {
				retryPlay();
				return false;
			}
			if (MPVideoPlayer.this.ignoreCallbacks) {
				MPVideoPlayer.this.ignoreCallbacks = false;
				return false;
			}
			// The error state saves the current position so a later play can resume there.
			playerState = -1;
			controller.setControllerState(playerState);
			StatisticsCollection.getInstance().addPlayDuration();
			PlayRecordManager.getInstance().savePosition(poChannel != null ? poChannel.scid : "", playerManager.getCurrentPosition());
			StatisticsCollection.getInstance().setErrorCount(what);
			return false;
		}

	};

	/**
	 * retryCount counts restarts since the last successful prepare; onPrepared resets it.
	 */
	private int maxRetryCount = 3;
	private int retryCount = 0;
	private IMPPlayer.IMPOnInfoListener infoListener = new IMPPlayer.IMPOnInfoListener() {
		@Override
		public boolean onInfo(IMPPlayer player, int what, int extra) {
			if (MPVideoPlayer.this.ignoreCallbacks) {
				MPVideoPlayer.this.ignoreCallbacks = false;
				return false;
			}
			// Buffering start stops the play timer and counts a buffer event only after prepare;
			// the controller shows state 5 but playerState does not change.
			switch (what) {
			// 缓冲开始
			case 701:
			case 5:
				StatisticsCollection.getInstance().addPlayDuration();
				if (prepared) {
					lastBufferingTime = System.currentTimeMillis();
					StatisticsCollection.getInstance().increaseBufferTimes();
				}
				if (!isCompleted() && !isPendingPlay() && !isRecovering()) {
					controller.setControllerState(5);

				}
				break;
			// 缓冲结束
			case 702:
			case 6:
				// Buffer end: a paused or stalled player is shown as paused (4); otherwise the
				// controller gets display state 6 while playerState stays. Play timing then
				// resumes.
				if (isCompleted() || isPendingPlay() || isRecovering()) {
					return true;
				}
				Logger2.errorTagged("MPVideoPlayer", " info->bufferEnd:" + playerState);
				if (playerState == 4 || playerState == 7
						|| playerState == 9) {
					playerState = 4;
					controller.setControllerState(playerState);
				} else {
					controller.setControllerState(6);
				}
				StatisticsCollection.getInstance().startPlayTiming();
				// After prepare, a buffer lasting over 2000 ms counts once more and its length is
				// added. Example: buffering from 5000 to 8500 ms adds one count and 3500 ms; with
				// lastBufferingTime still 0, a count is added but no time.
				if (prepared) {
					long cur = System.currentTimeMillis();
					if (cur - lastBufferingTime > 2000) {
						StatisticsCollection.getInstance().increaseBufferTimes();
					}
					if (lastBufferingTime > 0) {
						StatisticsCollection.getInstance().addBufferTime(cur - lastBufferingTime );
					}
				}
				break;
			// 开始渲染
			case 3:
				Logger2.errorTagged("MPVideoPlayer", " start render start..");
				// If rendering starts before onPrepared ran, the load time is computed here
				// instead.
				if (!prepared) {
					loadStartTime = System.currentTimeMillis() - loadStartTime;
					StatisticsCollection.getInstance().setBufferTime(loadStartTime);
				}
				// Only render start moves the player to playing (3).
				playerState = 3;
				controller.setControllerState(playerState);
				break;
			}
			return true;
		}
	};
	private IMPPlayer.IMPBufferUpdateListener bufferUpdateListener = new IMPPlayer.IMPBufferUpdateListener() {
		@Override
		public void onBufferingUpdate(IMPPlayer player, int percent) {
			bufferPercentage = percent;
		}
	};
	private int screenWidth, screenHeight;
	/**
	 * Created with the view, so results posted from the worker thread are handled on the thread
	 * that built this view.
	 */
	private Handler urlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Object[] data = (Object[]) msg.obj;
			// Identity check against urlTask: a task replaced by a newer start or nulled by
			// release is ignored.
			if (data[0] != urlTask) {
				return;
			}
			playUrl = (String) data[1];
			// A URL that arrives after release, or from an earlier request, is not used. This
			// stops a late network answer from restarting a stopped player.
			if (playerManager != null && StringUtils.isNotEmpty(playUrl) && !ignoreCallbacks) {
				playerManager.setVideoPath(playUrl, "", "");
				addTextureView();
				updateVideoLayout(poChannel.video_w, poChannel.video_h, playerScreen);
				if (textureView != null) {
					textureView.setSurfaceTextureListener(MPVideoPlayer.this);
				}
			}
		}
	};
	private boolean preSource = false;

	/**
	 * Release then start restarts from the top; start clears the ignore flag that release raised,
	 * so the new prepare is not swallowed.
	 */
	private void retryPlay() {
		if (retryCount < maxRetryCount) {
			Logger2.errorTagged("MPVideoPlayer", " retry... :" + retryCount);
			release();
			start();
			retryCount++;
		}
	}

	public boolean enterFullscreen(int orientation, final boolean isSensor) {
		boolean handleBack = false;
		if (isSensor && isPlaying() && isSensor) {
		}
		// Already full screen: the call acts as a toggle back, and the switch result is not
		// returned.
		if (playerScreen == PLAYER_FULL_SCREEN) {
			hasCachedPlayer();
		} else {
			ScreenOrientationManager.getInstance(getContext()).setShowing(true);
			if (!isSensor) {
				StatsTracker.getInstance().trackFullscreenClick(isDetailMode() ? "2" : "1", poChannel.scid,
						poChannel.contentId, poChannel.impressionId, preSource, fromSource);
			}
			// Stash state and texture for the full-screen player, and register this view in the
			// slot for its mode so it can take the video back.
			rootContainer.removeView(textureView);
			VideoPlayerHolder.playerState = playerState;
			VideoPlayerHolder.fullScreenTextureView = textureView;
			StatisticsCollection.getInstance().setWatchType(4);
			if (playerScreen == PLAYER_DETAIL) {
				VideoPlayerHolder.setListPlayer(this);
			} else if (playerScreen == PLAYER_NORMAL) {
				VideoPlayerHolder.setFullScreenPlayer(this);
			}
			if (videoDetailCallback != null) {
				videoDetailCallback.onRelease();
			}
			// Sensor-driven entry picks orientation from the video: 720x1280 or a square 720x720
			// gives portrait, 1280x720 gives landscape; a tap uses the orientation passed in.
			int orient = isSensor ? poChannel.video_w <= poChannel.video_h ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : orientation;
			VideoFullManager.startFullScreen(context, poChannel, getVideoWidth(), getVideoHeight(), orient,
					playerScreen, controllerExtra != null ? controllerExtra.getCloseForVideoImpl() : null);
			handleBack = true;
		}
		return handleBack;
	}

	/**
	 * 保存当前帧
	 */
	private void cacheCurrentFrame() {
		// A still image sized like the texture covers the container once the texture is moved
		// elsewhere.
		ImageView placeHolder = new ImageView(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		if (null != textureView) {
			layoutParams.width = textureView.getCustomWidth();
			layoutParams.height = textureView.getCustomHeight();
			int videoWidth = getVideoWidth();
			int videoHeight = getVideoHeight();
			Logger2.errorTagged("MPVideoPlayer", " cacheIMG <videoWidth:" + videoWidth + " videoHeight:"
					+ videoHeight + ">");
			try {
				// Grabbing the bitmap can fail; a failure leaves no placeholder.
				cachedBitmap = textureView.getBitmap(videoWidth, videoHeight);
				if (null != cachedBitmap) {
					placeHolder.setImageBitmap(cachedBitmap);
					rootContainer.addView(placeHolder, layoutParams);
				}
			} catch (Exception ignored) {

			}
		}
	}

	/**
	 * 转化小屏
	 */
	public void enterTinyWindow(Context context, final String suid) {
		// A channel whose suid differs from the one given is released instead of moving to a tiny
		// window.
		if (null != poChannel && StringUtils.isNotEmpty(suid) && StringUtils.isNotEmpty(poChannel.suid)
				&& !poChannel.suid.equals(suid)) {
			this.release();
		} else if (isPlaying() || isPaused() || isStarting() || isPreloading() || isError()) {
			Logger2.errorTagged("PlayerDebug", "---------------->开启小窗" + (textureView == null ? "texture 为空" : "texture 不是空"));
			cacheCurrentFrame();
			StatisticsCollection.getInstance().setWatchType(2);
			controller.setControllerState(4);
			rootContainer.removeView(textureView);
			VideoPlayerHolder.playerState = playerState;
			VideoPlayerHolder.fullScreenTextureView = textureView;
			if (playerScreen == PLAYER_DETAIL) {
				VideoPlayerHolder.setListPlayer(this);
			} else if (playerScreen == PLAYER_NORMAL) {
				VideoPlayerHolder.setFullScreenPlayer(this);
			}
		}
	}

	/**
	 * Same lookup order as hasCachedPlayer, but a tiny-window player first starts orientation
	 * listening.
	 */
	public static boolean isCachedPlayerReady() {
		boolean isSwitched = false;
		if (VideoPlayerHolder.getTinyWindowPlayer() != null) {
			ScreenOrientationManager.getInstance(VideoApplication.getInstance()).listenForOrientationChange();
			isSwitched = VideoPlayerHolder.getTinyWindowPlayer().switchScreenMode();
		} else if (VideoPlayerHolder.getDetailPlayer() != null) {
			isSwitched = VideoPlayerHolder.getDetailPlayer().switchScreenMode();
		} else if (VideoPlayerHolder.getListPlayer() != null) {
			isSwitched = VideoPlayerHolder.getListPlayer().switchScreenMode();
		}
		return isSwitched;
	}

	public void openPlayerForScreen(int orientation) {
		VideoFullManager.adjustFullScreenOrientation(context, getVideoWidth(), getVideoHeight(), orientation);
	}

	/**
	 * 暂存当前画面
	 */
	public void stashTextureView() {
		// Stashes the texture and state without switching mode; a list player becomes the only
		// registered player.
		rootContainer.removeView(textureView);
		VideoPlayerHolder.playerState = playerState;
		VideoPlayerHolder.fullScreenTextureView = textureView;
		StatisticsCollection.getInstance().setWatchType(1);
		if (playerScreen == PLAYER_NORMAL) {
			VideoPlayerHolder.setFullScreenPlayer(this);
			VideoPlayerHolder.setListPlayer(null);
			VideoPlayerHolder.setTinyWindowPlayer(null);
		}
	}

	/*
	 * 销毁
	 */
	@Override
	public void release() {
		// The end report reads playUrl, so it runs before the URL is cleared; the empty URL
		// prevents a second report.
		if (StringUtils.isNotEmpty(playUrl)) {
			reportPlayEnd();
			playUrl = "";
		}
		// The teardown runs once per play because the state returns to 0; it needs a channel,
		// since stream_base is read.
		if (!isIdle()) {
			// Raised first so callbacks produced by the teardown are swallowed, and urlTask is
			// nulled so a pending URL result is dropped.
			ignoreCallbacks = true;
			urlTask = null;
			PreloadManager.getInstance().removeUrl(poChannel.stream_base);
			if (videoListCallback != null) {
				videoListCallback.onPlayStop(MPVideoPlayer.this, channelPosition);
			}
			Logger2.errorTagged("MPVideoPlayer", " Release finally! mPlayerScreen:" + playerScreen + " state:"
					+ playerState);
			Utils.setScreenOnWhilePlaying(context, false);
			// Must run while surfaceTexture is still set, since saveRecordHistory does nothing
			// without it.
			saveRecordHistory();
			hidePoIdeaAd();
			if ((isListMode() || isDetailMode()) && context instanceof Activity) {
				ScreenOrientationManager.getInstance(context).stop();
			}
			// The texture leaves the container before the player is released and the surface
			// freed.
			rootContainer.removeView(textureView);
			if (playerManager != null) {
				playerManager.release();
			}
			if (controller != null) {
				controller.reset();
			}
			textureView = null;
			playerState = 0;
			if (null != surfaceTexture) {
				surfaceTexture.release();
				Logger2.errorTagged("MPVideoPlayer", " ReleaseSurfaceTexture playerState:" + playerScreen);
				surfaceTexture = null;
			}
			if (controller != null) {
				controller.setControllerState(playerState);
			}
			if (delayHandler != null) {
				delayHandler.removeMessages(0);
			}
		}
	}

	@Override
	public POChannel getPoChannel() {
		return poChannel;
	}

	@Override
	public int getVideoWidth() {
		// Prefers the size the player reports; before it knows one (0), the channel's size is
		// used, e.g. player 0 and video_w 720 gives 720. With neither, the result is 0.
		int width = 0;
		if (playerManager != null && playerManager.getVideoWidth() > 0)
			width = playerManager.getVideoWidth();
		else if (poChannel != null)
			width = poChannel.video_w;
		return width;
	}

	@Override
	public int getVideoHeight() {
		int height = 0;
		if (playerManager != null && playerManager.getVideoHeight() > 0)
			height = playerManager.getVideoHeight();
		else if (poChannel != null)
			height = poChannel.video_h;
		return height;
	}

	public void setVideoPlayerListActionCallBack(final PlayerEventListener callback) {
		this.videoListCallback = callback;
	}

	public void setVideoControllerDetailCallBack(PlayerReleasable videoControllerDetailCallBack) {
		this.videoDetailCallback = videoControllerDetailCallBack;
	}

	public void setVideoSizeChangedListener(Marker videoSizeCallback) {
		this.videoSizeCallback = videoSizeCallback;
	}

	private int from;

	public void setFrom(int from) {
		this.from = from;
	}

	public void setPreSource() {
		preSource = true;
	}

	@Override
	public void setFromSource(int source) {
		fromSource = source;
	}

	public void setSensorData(String scid, int fromIntegerlist, int sensorRotation) {
		this.sensorRotation = sensorRotation;
	}

	class PlayUrlTask implements Runnable {
		/**
		 * The channel is captured when the task is created, so a later setUp does not change which
		 * URL it fetches.
		 */
		private final POChannel channel = poChannel;

		@Override
		public void run() {
			// Runs on the thread pool. Only the first play entry is used; an empty or failed list
			// posts nothing, so the player stays in the starting state.
			if (channel != null && StringUtils.isNotEmpty(channel.scid)) {
				StatisticsCollection.getInstance().setRequestUriDuration(System.currentTimeMillis() - loadStartTime);
				String url = channel.stream_base;
				Logger2.error("MPVideoPlayer request video url:" + url);
				POVideoPlayList playList = PlayStatsApi.getPlayList(url);
				if (playList != null && playList.getList() != null && playList.getList().size() > 0) {
					POVideoPlay videoPlay = playList.getList().get(0);
					StatisticsCollection.getInstance().setServerIp(videoPlay.name);
					// The playable URL is scheme, host and path joined with the sign as query
					// string; it is posted together with this task so urlHandler can tell stale
					// results apart.
					String fetchedUrl = videoPlay.scheme + videoPlay.host + videoPlay.path + "?" + videoPlay.sign;
					urlHandler.obtainMessage(0, new Object[] { this, fetchedUrl }).sendToTarget();
					Logger2.error("VideoManager getUrlTask:" + fetchedUrl);
				}
			}
		}
	}

	private long loadStartTime, preparedTime;

	/**
	 * 上报手动暂停
	 */
	public void reportPlayStart() {
		if (poChannel != null && StringUtils.isNotEmpty(poChannel.scid)) {
			// Mode code is 3 for full screen, 2 for detail, 1 otherwise.
			StatsTracker.getInstance().trackUserPausePlay(preSource, poChannel.scid, poChannel.getContentId(),
					poChannel.getImpressionId(), isFullscreenMode() ? 3 : isDetailMode() ? 2 : 1, fromSource);
		}
	}

	public void reportPlayEnd() {
		// Duration and play type are always recorded. The report itself is sent only when a source
		// id is set, and a completed play reports the full duration as its end position.
		StatisticsCollection.getInstance().setDuration(getDuration());
		Logger2.errorTagged("PlayerDebug", "释放播放器 统计播放类型 = " + playType);
		StatisticsCollection.getInstance().setPlayType(playType);
		if (StringUtils.isNotEmpty(ReportState.getInstance().getSourceId())) {
			StatisticsCollection.getInstance().addPlayDuration();
			StatisticsCollection.getInstance().setEndPosition(
					isCompleted() ? getDuration() : getCurrentPosition());
			DeliverStatistics.getInstance().reportPlay(context, poChannel, playUrl);
		}
	}

	private boolean prepared = false;
	private long lastBufferingTime = 0;

	public void setPlayerSource() {
		// Null session parameters become empty strings; a null array changes nothing.
		String[] sessionParams = DeliverStatistics.getSourceParams(preSource, fromSource);
		if (sessionParams != null) {
			StatisticsCollection.getInstance().setSessionIds(sessionParams[0] != null ? sessionParams[0] : "",
					sessionParams[1] != null ? sessionParams[1] :"");
		}
	}

	public void setWatchType() {
		// 0 list, 1 detail, 4 full screen, 2 for any other mode such as tiny window.
		int type = playerScreen == PLAYER_NORMAL ? 0 : playerScreen == PLAYER_DETAIL ? 1
				: playerScreen == PLAYER_FULL_SCREEN ? 4 : 2;
		StatisticsCollection.getInstance().setWatchType(type);
	}

	private void showPoIdeaAd() {
		// 上报 POIdea 视频播放开始播放
		if (poChannel != null && poChannel.poIdea != null) {
			SdkADUtil.reportVideoStart(poChannel.poIdea);
		}
	}

	private void hidePoIdeaAd() {
		// 上报 POIdea 视频播放结束
		if (poChannel != null && poChannel.poIdea != null) {
			SdkADUtil.reportVideoComplete(poChannel.poIdea);
		}
	}

	public void adjustVideoSize(int height, float moveDirection) {
		if (textureView == null || poChannel == null) {
			return;
		}
		// Rotation is enabled only when moveDirection is exactly 0 or 1.
		if (moveDirection == 0 || moveDirection == 1) {
			ScreenOrientationManager.getInstance(getContext()).setRotationEnabled(true);
		} else {
			ScreenOrientationManager.getInstance(getContext()).setRotationEnabled(false);
		}
		// Width follows the channel's aspect ratio; for example, 960x720 at height 400 gives width
		// 533.
		float ratio = (float) poChannel.video_w / poChannel.video_h;
		int width = (int) (height * ratio);
		// Resizing is skipped while full screen is showing, and also when either dimension already
		// matches the texture.
		if (!ScreenOrientationManager.getInstance(getContext()).isShowing()
				&& (width != textureView.getCustomWidth() && height != textureView.getCustomHeight())) {

			textureView.setWidth(width);
			textureView.setHeight(height);
			textureView.requestLayout();
		}
		// Reference heights: defaultWidth is 9/16 of screen width; defaultheight is screen width
		// times ratio for ratios from 1 up to 16/9 (1080 wide at 4:3 gives 1440), screen width for
		// any other ratio of 9/16 or more, and 0 below 9/16.
		int defaultheight = 0;
		int defaultWidth = screenWidth * 9 / 16;
		if (ratio >= 1.0f && ratio < 16.0f / 9) {
			defaultheight = (int) (screenWidth * ratio);
		} else if (ratio >= 9.f / 16) {
			defaultheight = screenWidth;
		}
		if (height != defaultheight && height != defaultWidth) {
			ScreenOrientationManager.getInstance(getContext()).setRotationEnabled(true);
		} else {
			ScreenOrientationManager.getInstance(getContext()).setRotationEnabled(true);
		}
	}
}
