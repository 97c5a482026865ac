/*
 * The static current field acts as the ownership token for the shared player. startPlay claims it,
 * resets the per-play flags, installs fresh player listeners that each ignore events unless their
 * page still owns the player, and then hands over the path and, if it already exists, the surface.
 * Playback begins only through startWhenReady, after the prepared and size callbacks have both
 * arrived, unless a pause came first. Progress is pushed by a self-rescheduling main-thread
 * runnable. The texture callbacks keep the Surface in step with the player whichever comes first,
 * the texture or startPlay. setup and setPlayerVideoPathAssets must be called before startPlay.
 */
package com.yixia.videoeditor.guide;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.videoplay.gesture.PlaybackListener;
import com.yixia.videoeditor.videoplay.utils.IMPPlayer;
import com.yixia.videoeditor.videoplay.utils.VideoManager;

/**
 * One page of the intro: a video from the app's assets, full size, with an overlay
 * ({@code R.id.rl_content}) holding a down arrow at the bottom and a sound switch at the top.
 * <p>
 * All pages play through the one {@link VideoManager} player (the system player, so that it can
 * open assets), so only one page plays at a time: the one that called {@link #startPlay()} last.
 * Stopping, pausing or resuming a page that is not playing does nothing. While a page plays, its
 * listener gets the progress about five times a second, with the page's position as the first
 * value, and {@link PlaybackListener#onComplete()} when the video ends.
 * <p>
 * The sound setting is shared by the pages: the preference "introduce_volume" is true while the
 * sound is on. The intro starts with it off (the guide sets it to false), so a page mutes the
 * player when its video is ready unless the sound was switched on; the switch stores the new
 * setting and tells the listener ({@link Listener#onVolumeOn()} / {@link Listener#onVolumeOff()}),
 * which sets the player's volume and refreshes every page ({@link #setVolumeState()}).
 */
public class IndtroduceVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static final String TAG = "IndtroduceVideoView";
    private static final String VOLUME_KEY = "introduce_volume";
    private static final long PROGRESS_INTERVAL = 200;

    /** The page whose video the shared player holds, or null. */
    private static IndtroduceVideoView current;

    private final TextureView textureView;
    private final RelativeLayout contentLayout;
    private final ImageView arrowView;
    private final ImageView volumeView;
    /**
     * A main-looper handler, so progress reports always run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int position;
    private Listener listener;
    private String assetPath;
    /**
     * Kept from onSurfaceTextureAvailable until the texture is destroyed; it is null until the
     * TextureView has a texture.
     */
    private Surface surface;
    /**
     * startPlay resets paused, prepared, sizeKnown and started together. started makes
     * startWhenReady call start at most once per play, and paused holds that start back until
     * resumePlay.
     */
    private boolean paused;
    private boolean prepared;
    private boolean sizeKnown;
    private boolean started;

    /**
     * Reschedules itself every PROGRESS_INTERVAL and ends on its own once another page becomes
     * current. Pause, stop, completion and detach also remove it.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (current != IndtroduceVideoView.this) {
                return;
            }
            VideoManager manager = VideoManager.getInstance(getContext());
            if (listener != null) {
                listener.onProgress(position, manager.getCurrentPosition(), manager.getDuration());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public IndtroduceVideoView(Context context) {
        this(context, null);
    }

    public IndtroduceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        // Added before the overlay, so the overlay is drawn over the video.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        contentLayout = new RelativeLayout(context);
        contentLayout.setId(R.id.rl_content);
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 16 dp in pixels; the sound switch gets half of it (8 dp) as padding on each side.
        int margin = DeviceUtils.dipToPX(context, 16);

        arrowView = new ImageView(context);
        arrowView.setImageResource(android.R.drawable.arrow_down_float);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        arrowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        arrowParams.bottomMargin = margin;
        contentLayout.addView(arrowView, arrowParams);

        volumeView = new ImageView(context);
        volumeView.setPadding(margin / 2, margin / 2, margin / 2, margin / 2);
        RelativeLayout.LayoutParams volumeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        volumeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        volumeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        volumeParams.topMargin = margin;
        volumeParams.rightMargin = margin;
        contentLayout.addView(volumeView, volumeParams);
        volumeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVolume();
            }
        });
        // The icon reflects the stored setting from the start, since another page may already have
        // switched it.
        setVolumeState();
    }

    /**
     * @param position the page's index, passed back as the first value of onProgress
     * @param listener told about the progress, the end of the video and the sound switch
     */
    public void setup(int position, Listener listener) {
        this.position = position;
        this.listener = listener;
    }

    /** Shows or hides the down arrow of the page. */
    public void setShowArrow(boolean show) {
        arrowView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The video of the page, a file name in the app's assets, e.g. "one.mp4". */
    public void setPlayerVideoPathAssets(String assetPath) {
        this.assetPath = assetPath;
    }

    /** Shows the sound switch as the shared setting stands. */
    public void setVolumeState() {
        volumeView.setImageResource(isVolumeOn()
                ? android.R.drawable.ic_lock_silent_mode_off
                : android.R.drawable.ic_lock_silent_mode);
    }

    private static boolean isVolumeOn() {
        // With nothing stored the default is false, so the sound counts as off.
        return PreferenceUtils.getBoolean(VOLUME_KEY, false);
    }

    private void toggleVolume() {
        // The new value is stored before the listener is told, so a listener that reads the
        // preference already sees it. The player itself is not touched here.
        boolean on = !isVolumeOn();
        PreferenceUtils.saveBoolean(VOLUME_KEY, on);
        setVolumeState();
        if (listener != null) {
            if (on) {
                listener.onVolumeOn();
            } else {
                listener.onVolumeOff();
            }
        }
    }

    /**
     * Opens this page's video in the shared player and plays it from the start, taking the player
     * from any other page. Does nothing when the page has no video.
     */
    public void startPlay() {
        // With no video, current is left unchanged, so another page keeps the player.
        if (StringUtils.isEmpty(assetPath)) {
            return;
        }
        if (current != null && current != this) {
            // Removing the old page's tick cancels its pending callback at once; otherwise the
            // check in progressTick would only end it at its next run.
            current.handler.removeCallbacks(current.progressTick);
        }
        current = this;
        // All four flags are reset, so a replay from the start waits for both player events again.
        paused = false;
        prepared = false;
        sizeKnown = false;
        started = false;

        final VideoManager manager = VideoManager.getInstance(getContext());
        // The listeners are replaced on every startPlay. Each one checks current first, so late
        // events meant for a page that lost the player are dropped.
        manager.setPreparedListener(new IMPPlayer.IMPPreparedListener() {
            @Override
            public void onPrepared(IMPPlayer player) {
                if (current != IndtroduceVideoView.this) {
                    return;
                }
                prepared = true;
                // The player is muted only while the setting is off; with the sound on, its volume
                // is left as it is.
                if (!isVolumeOn()) {
                    manager.setVolume(0, 0);
                }
                startWhenReady();
            }
        });
        manager.setVideoSizeChangedListener(new IMPPlayer.IMOnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMPPlayer player, int width, int height) {
                if (current != IndtroduceVideoView.this) {
                    return;
                }
                sizeKnown = true;
                startWhenReady();
            }
        });
        manager.setCompletionListener(new IMPPlayer.IMPCompleteListener() {
            @Override
            public void onCompletion(IMPPlayer player) {
                if (current != IndtroduceVideoView.this) {
                    return;
                }
                handler.removeCallbacks(progressTick);
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        manager.setErrorListener(new IMPPlayer.IMPErrorListener() {
            @Override
            public boolean onError(IMPPlayer player, int what, int extra) {
                // Errors are only logged, and no flag changes here.
                Logger2.errorTagged(TAG, "play error " + what + "/" + extra + " of " + assetPath);
                return false;
            }
        });
        // If the texture does not exist yet, onSurfaceTextureAvailable passes the surface later,
        // because current already points to this page.
        manager.setPath(assetPath);
        if (surface != null) {
            manager.setSurface(surface, textureView.getWidth(), textureView.getHeight());
        }
    }

    /** The system player starts only once it is prepared and knows the video size. */
    private void startWhenReady() {
        // The two events may come in either order. With prepared true and sizeKnown still false
        // nothing happens, and the later onVideoSizeChanged starts the video. A pause before both
        // events keeps it waiting until resumePlay.
        if (prepared && sizeKnown && !started && !paused) {
            started = true;
            VideoManager.getInstance(getContext()).start();
            // The tick is removed before it is posted, so only one chain of ticks ever runs.
            handler.removeCallbacks(progressTick);
            handler.post(progressTick);
        }
    }

    /** Stops this page's video and frees the player, if this page is the one playing. */
    public void stopPlay() {
        if (current != this) {
            return;
        }
        handler.removeCallbacks(progressTick);
        VideoManager.getInstance(getContext()).release();
        // current is cleared after the release, so later stop, pause or resume calls on this page
        // return at once.
        current = null;
        paused = false;
        started = false;
    }

    /** Pauses this page's video, if this page is the one playing. */
    public void pausePlay() {
        if (current != this) {
            return;
        }
        // paused is set even before the video has started, which also blocks a later
        // startWhenReady.
        paused = true;
        handler.removeCallbacks(progressTick);
        VideoManager.getInstance(getContext()).pause();
    }

    /** Continues this page's video after {@link #pausePlay()}. */
    public void resumePlay() {
        if (current != this || !paused) {
            return;
        }
        paused = false;
        // A page paused before its first start (started false) goes through startWhenReady, which
        // begins once both player events have arrived.
        if (started) {
            VideoManager.getInstance(getContext()).start();
            handler.removeCallbacks(progressTick);
            handler.post(progressTick);
        } else {
            startWhenReady();
        }
    }

    /** Continues this page's video if it was paused, else plays it from the start. */
    public void playVideo() {
        // Resumes only when this page owns the player and is paused; every other case restarts
        // from the beginning.
        if (current == this && paused) {
            resumePlay();
        } else {
            startPlay();
        }
    }

    /** Same as {@link #pausePlay()}. */
    public void pauseVideo() {
        pausePlay();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface wraps each texture and is given to the player right away only if this page
        // owns it.
        surface = new Surface(surfaceTexture);
        if (current == this) {
            VideoManager.getInstance(getContext()).setSurface(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (current == this) {
            // The player is detached from the surface before the surface is released, so it never
            // draws into a released surface. Returning true lets the TextureView release the
            // SurfaceTexture.
            VideoManager.getInstance(getContext()).setSurface(null, 0, 0);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the progress callbacks are removed here; the player and current are left as they
        // are.
        handler.removeCallbacks(progressTick);
        super.onDetachedFromWindow();
    }

    /**
     * What a page reports: the progress and end of its video (from {@link PlaybackListener}; its
     * onStart and onPause are not called) and the sound switch.
     */
    public interface Listener extends PlaybackListener {
        void onVolumeOff();

        void onVolumeOn();
    }
}
