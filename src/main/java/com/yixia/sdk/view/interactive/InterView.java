/*
 * A vertical card built entirely in code, with one one-second countdown driven by a main-thread
 * handler. setSeconds cancels any running countdown and starts a new one. Each tick lowers
 * secondsLeft, redraws the label and either reposts itself or, at zero, runs the time-up Runnable.
 * stop cancels both that countdown and the GIF animation of the image.
 */
package com.yixia.sdk.view.interactive;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yixia.sdk.R;
import com.yixia.sdk.view.gif.GifImageView;

/**
 * The card of an interactive ad shown over a video: material image (GIF or still), title,
 * description, action button, close button and the seconds the card stays, counted down; at zero
 * its time-up listener is told.
 */
public class InterView extends LinearLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GifImageView image;
    private final TextView title;
    private final TextView des;
    private final TextView button;
    private final TextView close;
    private final TextView seconds;
    private int secondsLeft;
    private Runnable onTimeUp;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Each tick counts down by exactly one and reposts 1000 ms later. Example:
            // setSeconds(3) shows 3, then 2 after one second, 1 after two, and 0 after three, when
            // onTimeUp runs.
            secondsLeft--;
            showSeconds();
            if (secondsLeft > 0) {
                handler.postDelayed(this, 1000);
            } else if (onTimeUp != null) {
                onTimeUp.run();
            }
        }
    };

    public InterView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        image = new GifImageView(context);
        title = new TextView(context);
        des = new TextView(context);
        button = new TextView(context);
        button.setText(R.string.details);
        close = new TextView(context);
        close.setText(R.string.sdk_close);
        seconds = new TextView(context);
        // The order of addView calls is the top-to-bottom order of the card: countdown, image,
        // title, description, action button, close.
        addView(seconds, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(des, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitleVisible(boolean visible) {
        title.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setDesVisible(boolean visible) {
        des.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDes(String text) {
        des.setText(text);
    }

    public void setBtnVisible(boolean visible) {
        button.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBtnText(String text) {
        button.setText(text);
    }

    public void setCloseBtnVisible(boolean visible) {
        close.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows the card for this many seconds, counting down; 0 or less shows no countdown. */
    public void setSeconds(int count) {
        // Removing the pending tick first makes a second call restart the count, instead of
        // running two ticks that each lower secondsLeft.
        handler.removeCallbacks(tick);
        secondsLeft = count;
        // With a count of 0 or less, the label is hidden and no tick is posted, so onTimeUp never
        // runs.
        seconds.setVisibility(count > 0 ? VISIBLE : GONE);
        showSeconds();
        if (count > 0) {
            handler.postDelayed(tick, 1000);
        }
    }

    /** Told when the countdown of setSeconds reaches zero. */
    public void setOnTimeUpListener(Runnable onTimeUp) {
        this.onTimeUp = onTimeUp;
    }

    private void showSeconds() {
        // Math.max keeps a negative count from being displayed; the label reads 0 at the lowest.
        seconds.setText(getResources().getString(R.string.sdk_timer_text, Math.max(0, secondsLeft))
                + getResources().getString(R.string.sdk_second));
    }

    /** Stops the countdown. */
    public void stop() {
        handler.removeCallbacks(tick);
        // Also stops the image's GIF, which posts on its own main-thread handler.
        image.stopAnimation();
    }
}
