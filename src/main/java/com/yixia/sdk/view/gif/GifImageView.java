/*
 * A view that keeps one GifDecoder and steps through its frames on the main thread. setBytes swaps
 * in a new decoder and shows its first frame. startAnimation then posts nextFrame, and each run
 * advances the decoder, counts finished passes against the loop count, shows the frame and posts
 * itself again after that frame's delay. stopAnimation and detaching from the window only cancel
 * the pending post, so a later startAnimation goes on from the current frame. Each shown bitmap
 * replaces and recycles the one before it.
 */
package com.yixia.sdk.view.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.yixia.util.Logger;

/**
 * An ImageView that plays GIF material: {@link #setBytes(byte[])} decodes it, and
 * {@link #startAnimation()} shows one frame after the other, each for its delay, repeating as the
 * GIF's loop count says. Non-GIF images are set as in any ImageView.
 */
public class GifImageView extends ImageView {

    /**
     * Bound to the main looper, so every frame change runs on the UI thread that owns the view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GifDecoder decoder;
    private Bitmap shown;
    private boolean animating;
    /**
     * Number of times playback has wrapped back to the first frame. Only setBytes resets it, so a
     * stop and restart keeps counting from where it was.
     */
    private int loopsDone;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            showNextFrame();
        }
    };

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Decodes the GIF and shows its first frame.
     *
     * @throws IllegalArgumentException when the bytes are no readable GIF (GifDecoder status)
     */
    public void setBytes(byte[] bytes) {
        // Cancels any pending frame post first, so no nextFrame run can touch the decoder while it
        // is being replaced.
        stopAnimation();
        GifDecoder gif = new GifDecoder();
        int status = gif.read(bytes);
        if (status != GifDecoder.STATUS_OK) {
            // On a bad read, the previous decoder and the bitmap on screen stay as they were.
            gif.clear();
            throw new IllegalArgumentException("not a readable GIF, status " + status);
        }
        if (decoder != null) {
            decoder.clear();
        }
        decoder = gif;
        loopsDone = 0;
        // The decoder is advanced once before the first getNextFrame call, so the first frame is
        // shown. The same advance-then-get order is used for every later frame.
        decoder.advance();
        show(decoder.getNextFrame());
    }

    /** Plays the GIF set with setBytes from its current frame; a one-frame GIF just stays. */
    public void startAnimation() {
        // A GIF with fewer than two frames has nothing to step through. The animating check keeps
        // a second call from posting a second chain of frames.
        if (decoder == null || decoder.getFrameCount() < 2 || animating) {
            return;
        }
        animating = true;
        handler.postDelayed(nextFrame, decoder.getNextDelay());
    }

    public void stopAnimation() {
        animating = false;
        handler.removeCallbacks(nextFrame);
    }

    private void showNextFrame() {
        if (!animating || decoder == null) {
            return;
        }
        int before = decoder.getCurrentFrameIndex();
        decoder.advance();
        // A drop in the index means advance wrapped from the last frame to frame 0, so one full
        // pass has ended.
        if (decoder.getCurrentFrameIndex() < before) {
            loopsDone++;
            int loops = decoder.getLoopCount();
            // loop count 0 (not given) plays once, -1 forever
            if (loops == 0 || (loops > 0 && loopsDone > loops)) {
                animating = false;
                return;
            }
        }
        try {
            show(decoder.getNextFrame());
        } catch (Throwable e) {
            Logger.e("GifImageView.nextFrame", e);
            animating = false;
            return;
        }
        handler.postDelayed(nextFrame, decoder.getNextDelay());
    }

    private void show(Bitmap frame) {
        if (frame == null) {
            return;
        }
        Bitmap old = shown;
        shown = frame;
        setImageBitmap(frame);
        // The old bitmap is recycled only after the view shows the new one. It is skipped when the
        // decoder hands back the same object.
        if (old != null && old != frame) {
            old.recycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
