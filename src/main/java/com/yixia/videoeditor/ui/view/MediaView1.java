/*
 * Plays one video onto this view's texture with a single MediaPlayer. Playback starts only once
 * two things have happened: a path was set and the texture's surface exists, whichever comes last.
 * Each path gets a new player, and the view's listeners check the player a callback comes from
 * against the current one, so late callbacks from a released player are dropped. The owner calls
 * start after its prepared listener fires. stopPlayback, or the surface being destroyed, releases
 * the player and tells the release listener.
 */
package com.yixia.videoeditor.ui.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.yixia.videoeditor.commom.log.Logger2;

import java.util.Map;

/**
 * A small video view for the feed banners: plays one file or address with a {@link MediaPlayer}
 * onto a texture, so that it scrolls with the banner pages. The owner drives it: it sets the path,
 * starts playback when told the video is prepared, and stops it when the page changes.
 * <p>
 * The listeners are the MediaPlayer's own, so an error listener that returns false lets the player
 * go on to the completion listener, as MediaPlayer does. Like a VideoView the view takes the focus
 * when it is made, and its owner only starts a page whose view still has it.
 */
public class MediaView1 extends TextureView implements TextureView.SurfaceTextureListener {

    /** Told when the view lets its player go (stopPlayback, or the view leaves the screen). */
    public interface OnReleaseListener {
        void onRelease();
    }

    /** Whether {@link #start} may begin playback. */
    public boolean enabled = true;

    /**
     * The current player, or null. The wrapped listeners compare callbacks against this field, so
     * replacing or clearing it silences the old player.
     */
    private MediaPlayer player;
    private Surface surface;
    private String path;
    private Map<String, String> headers;
    private String videoId;
    /**
     * Set only by onPrepared of the current player; cleared on error and on every release. start,
     * replay and the isPrepared/isPlaying queries all require it.
     */
    private boolean prepared;
    /** Marks a play request of the owner ("" when it is withdrawn). */
    private String playTag = "";

    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private OnReleaseListener releaseListener;

    public MediaView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSurfaceTextureListener(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The view takes focus as soon as it is made.
        requestFocus();
    }

    /**
     * Plays path (a file path or an address) from the start: any earlier video is let go, and the
     * new one is prepared as soon as the view has its surface. videoId and videoUrl name the video
     * in the logs; headers are sent with a network address (may be null).
     */
    public void setVideoPath(String path, String videoId, String videoUrl, Map<String, String> headers) {
        // Any earlier player is released even when no surface exists yet, so a stale video never
        // keeps playing under a new path.
        releasePlayer();
        this.path = path;
        // The log name falls back to videoUrl when videoId is null.
        this.videoId = videoId != null ? videoId : videoUrl;
        this.headers = headers;
        openVideo();
    }

    private void openVideo() {
        // Without a surface the open is deferred; onSurfaceTextureAvailable calls back here. A
        // path set before the view is attached is therefore opened when the texture arrives.
        if (path == null || surface == null) {
            return;
        }
        releasePlayer();
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (p != player) {
                    return;
                }
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(p);
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (p == player && completionListener != null) {
                    completionListener.onCompletion(p);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (p != player) {
                    // Returning true for a stale player marks the error as handled, so MediaPlayer
                    // does not go on to its completion callback.
                    return true;
                }
                prepared = false;
                return errorListener != null && errorListener.onError(p, what, extra);
            }
        });
        try {
            if (path.startsWith("/")) {
                mp.setDataSource(path);
            } else {
                mp.setDataSource(getContext(), Uri.parse(path), headers);
            }
            mp.setSurface(surface);
            mp.prepareAsync();
        } catch (Exception e) {
            Logger2.errorTagged("MediaView1", "cannot open " + (videoId != null ? videoId : path) + ": " + e);
            releasePlayer();
            if (errorListener != null) {
                errorListener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void start() {
        // Calls made before preparation, or while enabled is false, are ignored rather than
        // queued.
        if (enabled && player != null && prepared) {
            player.start();
        }
    }

    /** Plays the prepared video again from its beginning. */
    public void replay() {
        if (player != null && prepared) {
            // start still checks enabled, so a replay on a disabled view only rewinds.
            player.seekTo(0);
            start();
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public boolean isPrepared() {
        return player != null && prepared;
    }

    /** Stops and lets the player go; the video has to be set again to play. */
    public void stopPlayback() {
        // Clearing the path stops a later surface arrival from reopening the video.
        path = null;
        if (releasePlayer() && releaseListener != null) {
            releaseListener.onRelease();
        }
    }

    /** True when there was a player to let go. */
    private boolean releasePlayer() {
        MediaPlayer mp = player;
        // The fields are cleared before reset and release, so callbacks fired during teardown
        // already fail the p == player check.
        player = null;
        prepared = false;
        if (mp == null) {
            return false;
        }
        try {
            mp.reset();
            mp.release();
        } catch (Exception e) {
            Logger2.errorTagged("MediaView1", "release: " + e);
        }
        return true;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag != null ? playTag : "";
    }

    public void setOnPrepareListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnReleaseListener(OnReleaseListener listener) {
        this.releaseListener = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // If a player already exists it is moved onto the new surface; otherwise any pending path
        // is opened.
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        } else {
            openVideo();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The path is kept here, unlike in stopPlayback, so when the texture comes back the same
        // video opens again from the start.
        if (releasePlayer() && releaseListener != null) {
            releaseListener.onRelease();
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself once this callback
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
