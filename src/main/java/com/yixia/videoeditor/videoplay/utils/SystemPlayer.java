/*
 * Wraps android.media.MediaPlayer behind the IMPPlayer interface. Opening a source, changing the
 * surface and releasing are sent as messages 0, 1 and 2 to PlaybackHandler, which runs them in
 * order on a dedicated HandlerThread. Every MediaPlayer callback is reposted to mainHandler, so
 * the IMP listeners and the state changes they observe run on the constructing thread. Start,
 * pause, seek and the queries instead act directly on mediaPlayer from the caller's thread,
 * guarded by isInPlaybackState. A typical order is: set listeners, setVideoPath or setAssetPath,
 * setSurface, then start1 once prepared.
 */
package com.yixia.videoeditor.videoplay.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.StringUtils;

import java.io.IOException;
import java.util.Map;

public class SystemPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, IMPPlayer,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener {

	private final String tag = "MPMediaPlayerSystem";
	private Uri uri;
	private Map<String, String> headers;
	/**
	 * Worker thread whose looper drives PlaybackHandler.
	 */
	HandlerThread handlerThread;
	PlaybackHandler playbackHandler;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so that thread must have
	 * one.
	 */
	Handler mainHandler;
	private IMPPlayer.IMPCompleteListener completeListener;
	private IMPPlayer.IMPPreparedListener preparedListener;
	private IMPPlayer.IMPOnInfoListener infoListener;
	private IMPPlayer.IMOnVideoSizeChangedListener videoSizeListener;
	private IMPPlayer.IMOnSeekCompleteListener seekListener;
	private IMPPlayer.IMPErrorListener errorListener;
	private IMPPlayer.IMPBufferUpdateListener bufferListener;
	private IMPPlayer.IMOnReleaseListener releaseListener;
	private Context context;

	public int videoWidth;
	public int videoHeight;
	/**
	 * Set by the first non-zero size report. start1 refuses to start until it is true.
	 */
	private boolean videoSizeKnown;
	private AudioManager audioManager;
	private boolean useAssetSource = false;
	private String assetPath = "";
	/**
	 * When true, startPlayback records the target state but does not start the player.
	 */
	private boolean userStop = false;
	private long duration;
	/**
	 * Makes the extra onInfo sent on prepare happen once, until release resets the flag.
	 */
	private boolean preparedNotified = false;

	private final static int STATE_ERROR = -1;
	private final static int STATE_IDLE = 0;
	private final static int STATE_PREPARING = 1;
	private final static int STATE_PREPARED = 2;
	private final static int STATE_PLAYING = 3;
	private final static int STATE_PAUSED = 4;
	private final static int STATE_PLAYBACK_COMPLETED = 5;

	/**
	 * The current state, one of the STATE_ constants. targetState holds the state last requested
	 * by a caller or forced by completion or an error.
	 */
	private int playState;
	private int targetState;

	/**
	 * Recreated by each open request. stopPlayback releases it but keeps the reference, so it is
	 * playState IDLE that blocks later control calls.
	 */
	public MediaPlayer mediaPlayer=null;

	public SystemPlayer(Context cot) {
		Logger2.debugTagged(tag, " system player");
		playState = STATE_IDLE;
		targetState = STATE_IDLE;
		init(cot);
	}

	/**
	 * Before calling the prepared listener, the first prepare after construction or release also
	 * reports onInfo with what 3, which MediaPlayer defines as MEDIA_INFO_VIDEO_RENDERING_START.
	 */
	public void onPrepared(MediaPlayer mp) {
		mainHandler.post(new Runnable() {
			public void run() {
				Logger2.debugTagged(tag, "onPrepared");
				if (!preparedNotified) {
					preparedNotified = true;
					if (infoListener != null) {
						infoListener.onInfo(SystemPlayer.this, 3, 100);
					}
				}
				playState = STATE_PREPARED;
				if (preparedListener == null) {
				} else {
					preparedListener.onPrepared(SystemPlayer.this);
				}
			}
		});
	}

	public void onCompletion(MediaPlayer mp) {
		mainHandler.post(new Runnable() {
			public void run() {
				Logger2.debugTagged(tag, "onCompletion");
				// Completion sets both states to completed. isInPlaybackState still accepts that
				// state, so seek and restart work afterwards.
				playState = STATE_PLAYBACK_COMPLETED;
				targetState = STATE_PLAYBACK_COMPLETED;
				if (completeListener != null) {
					completeListener.onCompletion(SystemPlayer.this);
				}
			}
		});
	}

	public void onBufferingUpdate(android.media.MediaPlayer mp,
			final int percent) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (bufferListener != null) {
					bufferListener.onBufferingUpdate(SystemPlayer.this, percent);
				}
			}
		});
	}

	public boolean onInfo(MediaPlayer mp, final int what, final int extra) {

		mainHandler.post(new Runnable() {
			public void run() {
				Logger2.debugTagged(tag, "onInfo: what=" + what);
				if (infoListener != null) {
					infoListener.onInfo(SystemPlayer.this, what, extra);
				}
			}
		});
		// Returning false tells MediaPlayer that the info was not handled. The listener has
		// already been scheduled regardless.
		return false;
	}

	public void onVideoSizeChanged(MediaPlayer mp, final int width,
			final int height) {
		// A zero dimension is dropped before posting, so videoSizeKnown stays false and start1
		// will report an error instead of starting.
		if (width == 0 || height == 0) {
			Logger2.debugTagged(tag, "invalid video width(" + width
					+ ") or height(" + height + ")");
			return;
		}
		mainHandler.post(new Runnable() {
			public void run() {
				// Get the dimensions of the video
				videoSizeKnown = true;
				SystemPlayer.this.videoHeight = height;
				SystemPlayer.this.videoWidth = width;
				int videoWidth = getVideoWidth();
				int videoHeight = getVideoHeight();
				Logger2.debugTagged(tag, "onVideoSizeChanged width:" + width
						+ " height:" + height);
				Logger2.debugTagged(tag, "video width:" + videoWidth
						+ " height:" + videoHeight);
				if (videoSizeListener != null) {
					videoSizeListener.onVideoSizeChanged(SystemPlayer.this,
							width, height);
				}
			}
		});
	}

	public boolean onError(MediaPlayer mp, final int i, final int j) {

		mainHandler.post(new Runnable() {
			public void run() {
				Logger2.debugTagged(tag, "Error: i=" + i);
				playState = STATE_ERROR;
				targetState = STATE_ERROR;
				if (errorListener != null) {
					errorListener.onError(SystemPlayer.this, i, j);
				}
			}
		});
		// Returning false makes MediaPlayer also call onCompletion. Listeners then see an error
		// followed by a completion, and playState ends as STATE_PLAYBACK_COMPLETED.
		return false;
	}

	public void onSeekComplete(MediaPlayer mp) {

		mainHandler.post(new Runnable() {
			public void run() {
				Logger2.debugTagged(tag, " onSeekComplete...");
				if (seekListener != null) {
					seekListener.onSeekComplete(SystemPlayer.this);
				}
			}
		});
	}

	public void setOnVideoSizeChangedListener(
			IMOnVideoSizeChangedListener listener) {
		this.videoSizeListener = listener;
	}

	public void setOnReleaseListener(IMOnReleaseListener listener) {
		this.releaseListener = listener;
	}

	public void setOnErrorListener(IMPErrorListener listener) {
		this.errorListener = listener;
	}

	public void setOnBufferUpdateListener(IMPBufferUpdateListener listener) {
		this.bufferListener = listener;
	}

	public void setOnPrepareListener(
			IMPPlayer.IMPPreparedListener preparedListener) {
		this.preparedListener = preparedListener;
	}

	public void setOnSeekCompleteListener(
			IMPPlayer.IMOnSeekCompleteListener completeListener) {
		this.seekListener = completeListener;
	}

	public void setOnCompletionListener(
			IMPPlayer.IMPCompleteListener onCompletionListener) {
		this.completeListener = onCompletionListener;
	}

	public void setOnInfoListener(IMPPlayer.IMPOnInfoListener onInfoListener) {
		this.infoListener = onInfoListener;
	}

	/**
	 * Starts the worker thread before creating its handler, because getLooper needs a started
	 * thread.
	 */
	private void init(Context context) {
		Logger2.debugTagged(tag, " start media handler");
		this.context = context;
		playState = STATE_IDLE;
		targetState = STATE_IDLE;
		handlerThread = new HandlerThread(tag);
		handlerThread.start();
		playbackHandler = new PlaybackHandler(handlerThread.getLooper());
		mainHandler = new Handler();
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	/**
	 * Clears the asset flags so that message 0 opens the URI. An empty src queues nothing. scid is
	 * only logged and poid is not used.
	 */
	public void setVideoPath(String src, String scid, String poid) {
		Logger2.debugTagged(tag, " setvideopath scid:" + scid);
		useAssetSource = false;
		assetPath = "";

		if (StringUtils.isNotEmpty(src)) {
			setDataSource(Uri.parse(src), null);
		}
	}

	/**
	 * Queues an open from the app's assets. The message carries no object because the handler
	 * reads the asset fields directly.
	 */
	public void setAssetPath(String asset) {
		this.assetPath = asset;
		useAssetSource = true;
		Message msg = new Message();
		msg.what = 0;
		playbackHandler.sendMessage(msg);
	}

	public void setSurface(Surface surface, int w, int h) {
		Logger2.debugTagged(tag, " setSurface");
		sendSurface(surface);
	}

	public class PlaybackHandler extends Handler {

		public PlaybackHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// open the current source in a new player
			case 0:
				try {
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}

					Logger2.debugTagged(tag, " new mediaPlayer");
					mediaPlayer = new MediaPlayer();

					mediaPlayer.setOnPreparedListener(SystemPlayer.this);

					mediaPlayer.setOnCompletionListener(SystemPlayer.this);

					mediaPlayer.setOnErrorListener(SystemPlayer.this);

					mediaPlayer.setOnBufferingUpdateListener(SystemPlayer.this);

					mediaPlayer.setOnInfoListener(SystemPlayer.this);

					mediaPlayer.setOnSeekCompleteListener(SystemPlayer.this);

					mediaPlayer.setOnVideoSizeChangedListener(SystemPlayer.this);

					// The asset branch needs both a non-empty path and the flag. setVideoPath
					// clears both.
					if (StringUtils.isNotEmpty(assetPath) && useAssetSource) {
						AssetFileDescriptor afd = context.getAssets().openFd(
								assetPath);
						try {
							if (mediaPlayer != null) {
								mediaPlayer.setDataSource(
										afd.getFileDescriptor(),
										afd.getStartOffset(), afd.getLength());
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						mediaPlayer.setDataSource(context, uri, headers);
					}

					audioManager = (AudioManager) context
							.getSystemService(Context.AUDIO_SERVICE);
					mediaPlayer.setScreenOnWhilePlaying(true);
					mediaPlayer.prepareAsync();

					// Set on the worker thread. onPrepared later moves it to PREPARED on the main
					// thread.
					playState = STATE_PREPARING;
				} catch (Exception ex) {

					Logger2.debugTagged(tag, "  exception.....");
					Logger2.errorWithThrowable(tag, "Unable to open content: " + uri,
							ex);
					// Any failure to open marks both states as error and reports onError(1, 1) on
					// the main thread.
					playState = STATE_ERROR;
					targetState = STATE_ERROR;
					mainHandler.post(new Runnable() {
						public void run() {
							if (errorListener != null) {
								errorListener.onError(SystemPlayer.this, 1, 1);
							}
						}
					});
					return;
				}

				break;

			// attach or detach the surface
			case 1:
				if (mediaPlayer != null) {
					try {
						// A null surface detaches the video output. A surface that is not valid is
						// ignored without telling the caller.
						if (msg.obj == null) {
							mediaPlayer.setSurface(null);
						} else {
							Surface surface = (Surface) msg.obj;
							if (surface.isValid()) {
								Logger2.debugTagged(tag, "set surface player");
								mediaPlayer
										.setSurface((Surface) msg.obj);
							}
						}

					} catch (Exception e) {
						Logger2.error(" system player error");
					}
				}
				break;

			// release the player
			case 2:
				// Because release goes through the same queue, it runs after any open or surface
				// message sent before it.
				SystemPlayer.this.stopPlayback();
			}
		}
	}

	/**
	 * Stores the source on the calling thread and queues message 0. dataSource must be non-null,
	 * since toString is called on it.
	 */
	public void setDataSource(Uri dataSource, Map<String, String> headers) {
		Logger2.debugTagged(tag, " setVideoURI");
		this.uri = dataSource;
		this.headers = headers;
		Message msg = new Message();
		msg.what = 0;
		msg.obj = new SourceRequest(uri.toString(), this.headers, false);
		playbackHandler.sendMessage(msg);
	}

	private class SourceRequest {
		String url;
		Map<String, String> headers;
		boolean fromAsset;

		SourceRequest(String url, Map<String, String> headers, boolean fromAsset) {
			this.url = url;
			this.headers = headers;
			this.fromAsset = fromAsset;
		}
	}

	/**
	 * Notifies the release listener before tearing down, then stops, resets and releases the
	 * player and returns both states to idle.
	 */
	public void stopPlayback() {

		Logger2.debugTagged(tag, " stop playback");
		try {
			if (mediaPlayer != null) {
				if (releaseListener != null) {
					releaseListener.onRelease();
				}
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				playState = STATE_IDLE;
				targetState = STATE_IDLE;
			}
		} catch (Exception e) {
			// If stop or reset throws, the player is still released, but playState keeps its
			// previous value.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
		}
	}

	public void setUserStop(boolean b) {
		Logger2.debugTagged(tag, " setUserStop = " + b);
		userStop = b;
	}

	public boolean getUserStop() {
		return userStop;
	}

	/**
	 * Resets the prepare notification at once, while the actual teardown happens later on the
	 * worker thread.
	 */
	public void release() {
		preparedNotified = false;
		Message msg = new Message();
		msg.what = 2;
		playbackHandler.sendMessage(msg);
	}

	/**
	 * Seeks to the start and goes through start1, so the size check and the userStop check apply
	 * to a replay as well.
	 */
	public void restart() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.seekTo(0);
				start1();
			}
		} catch (Exception e) {
			Logger2.error(" system player error");
		}
	}

	private void sendSurface(Surface msg) {
		Message message = new Message();
		message.what = 1;
		message.obj = msg;
		playbackHandler.sendMessage(message);
	}

	/**
	 * Starts only after a video size has been reported. Otherwise it calls the error listener with
	 * (0, 0) on the caller's thread.
	 */
	public void start1() {
		if (videoSizeKnown) {
			Logger2.debugTagged(tag, " start1...");
			startPlayback();
		} else if (errorListener != null) {
			errorListener.onError(this, 0, 0);
		}
	}

	/**
	 * Starts only in a playable state and when the user has not stopped playback. targetState
	 * becomes PLAYING even if nothing started.
	 */
	public void startPlayback() {
		try {
			if (isInPlaybackState() && !userStop) {
				mediaPlayer.start();
				playState = STATE_PLAYING;
			}
			targetState = STATE_PLAYING;
		} catch (Exception e) {
			Logger2.error(" system player error");
		}
	}

	/**
	 * Pauses only a player that is actually playing. targetState becomes PAUSED in every case.
	 */
	public void pause() {
		try {
			if (isInPlaybackState()) {
				if (mediaPlayer.isPlaying()) {
					Logger2.debugTagged(tag, " pause...");
					mediaPlayer.pause();
					playState = STATE_PAUSED;
				}
			}
			targetState = STATE_PAUSED;
		} catch (Exception e) {
			Logger2.error(" system player error");
		}
	}

	/**
	 * Returns 0 while idle, preparing or in error, and otherwise the MediaPlayer duration in
	 * milliseconds, which is also cached in the duration field.
	 */
	public long getDuration() {
		try {
			if (isInPlaybackState()) {
				duration = mediaPlayer.getDuration();
				return duration;
			}
		} catch (Exception e) {
			Logger2.error(" system player error");
		}
		return 0;
	}

	public long getCurrentPosition() {
		try {
			if (mediaPlayer != null && isInPlaybackState()) {
				return mediaPlayer.getCurrentPosition();
			} else {
				return 0;
			}
		} catch (Exception e) {
			Logger2.error(" system player error");
		}
		return 0;
	}

	public void seekTo(long msec) {
		try {
			if (isInPlaybackState() && mediaPlayer != null) {
				// The int cast keeps the low 32 bits, so only positions up to Integer.MAX_VALUE
				// milliseconds seek as given.
				mediaPlayer.seekTo((int) msec);
			}
		} catch (Exception e) {
			Logger2.error(" system player error");
		}

	}

	@Override
	public void setVolume(float v1,float v2) {
		// Applies the volume in any state, as long as a player exists.
		if (mediaPlayer!=null) {
			mediaPlayer.setVolume(v1,v2);
		}
	}

	public boolean isPlaying() {
		Logger2.debugTagged(tag, " isPlaying");
		try {
			if (isInPlaybackState()) {
				if (mediaPlayer.isPlaying()) {
					return true;
				}
			}
		} catch (Exception e) {
			Logger2.error(" system player error");
		}
		return false;
	}

	/**
	 * Reports the state recorded by pause(), not the live player state.
	 */
	public boolean isPause() {
		Logger2.debugTagged(tag, " isPause");
		if (isInPlaybackState()) {
			if (playState == STATE_PAUSED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED with a player present. These
	 * are the states in which the control calls touch mediaPlayer.
	 */
	protected boolean isInPlaybackState() {
		return (mediaPlayer != null && playState != STATE_ERROR
				&& playState != STATE_IDLE && playState != STATE_PREPARING);
	}

	@Override
	public void rePlay() {
		restart();
	}

}
