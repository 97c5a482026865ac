/*
 * An overlay that measures its countdown against SystemClock.uptimeMillis instead of counting
 * ticks. The countdown holds the milliseconds left as of the last resume, plus the moment of that
 * resume. attachTo adds the overlay to the ad view and calls start, which loads the full time and
 * calls resume. resume posts tick at once, and each tick recomputes the seconds left, updates the
 * badge, and reposts to land on the next whole-second boundary. Pausing, skip, close and release
 * all go through stop, which folds the elapsed time into the time left and cancels the tick, so
 * the countdown is preserved across a pause.
 */
package com.yixia.sdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yixia.sdk.R;

/**
 * The countdown of an ad: an overlay laid over the ad view that holds the timer badge
 * (view_ad_timer: seconds left, "skip" and "close"). Attaching it starts the countdown; one tick a
 * second updates the seconds; "skip" shows once the skip delay has passed; at zero the listener is
 * told the time is up. Pause and resume keep the time left.
 */
public class TimerLayout extends FrameLayout {

    /** What happens on the countdown; called on the main thread. */
    public interface TimerListener {
        void onTick(int secondsLeft);

        /** The user pressed "skip". */
        void onSkip();

        /** The user pressed "close". */
        void onClose();

        /** The countdown reached zero. */
        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView secondsText;
    private final View skipView;
    private final View closeView;

    private TimerListener listener;
    /**
     * Read only by start and show. setSeconds must therefore come before attachTo to change the
     * length of the countdown.
     */
    private int totalSeconds = 5;
    private int skipDelaySeconds = 0;
    /** Time left in ms, counted from the last start or resume. */
    private long remainingMillis;
    /**
     * The uptimeMillis value at the last resume. It is meaningful only while running is true.
     */
    private long resumedAt;
    /**
     * running means a tick chain is active. started means start has been called. finished means
     * the countdown reached zero or the overlay was released, after which resume does nothing.
     */
    private boolean running;
    private boolean started;
    private boolean finished;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    /**
     * @param badge the timer badge (a view_ad_timer) taken from the ad's layout, with its own
     *              layout params; null inflates a new one at the top right
     */
    public TimerLayout(Context context, View badge) {
        super(context);
        if (badge == null) {
            // The badge is inflated with this as parent but not attached, so its layout resources
            // apply. The params are then replaced with fixed top-right ones.
            badge = LayoutInflater.from(context).inflate(R.layout.view_ad_timer, this, false);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    getResources().getDimensionPixelSize(R.dimen.layout_height_ad_timer),
                    Gravity.TOP | Gravity.RIGHT);
            badge.setLayoutParams(params);
        } else if (badge.getParent() instanceof ViewGroup) {
            ((ViewGroup) badge.getParent()).removeView(badge);
        }
        secondsText = (TextView) badge.findViewById(R.id.ad_timer_text);
        skipView = badge.findViewById(R.id.ad_timer_skip);
        closeView = badge.findViewById(R.id.ad_timer_close);
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before attachTo or after the end are ignored, and so is every click once
                // the listener is cleared by release.
                if (listener != null && started && !finished) {
                    // The countdown is stopped before the listener is told, so no tick or onFinish
                    // can follow an onSkip.
                    stop();
                    listener.onSkip();
                }
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && started && !finished) {
                    stop();
                    listener.onClose();
                }
            }
        });
        // "skip" stays hidden until the first tick decides it. "close" stays hidden unless
        // setCloseVisible(true) is called.
        skipView.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);
        addView(badge);
    }

    public TimerLayout setListener(TimerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Length of the countdown; 0 or less keeps the default of 5 seconds. */
    public TimerLayout setSeconds(int seconds) {
        if (seconds > 0) {
            totalSeconds = seconds;
        }
        return this;
    }

    /** Seconds before "skip" shows; 0 shows it at once. */
    public TimerLayout setSkipDelaySeconds(int seconds) {
        skipDelaySeconds = Math.max(0, seconds);
        return this;
    }

    public TimerLayout setCloseVisible(boolean visible) {
        closeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Lays the overlay over adView (a ViewGroup) with the given size and gravity (-1: none) and
     * starts the countdown.
     *
     * @throws IllegalArgumentException when adView cannot hold children (no ViewGroup)
     */
    public void attachTo(View adView, int width, int height, int gravity) {
        if (!(adView instanceof ViewGroup)) {
            throw new IllegalArgumentException("the ad view cannot hold the timer: " + adView);
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ((ViewGroup) adView).addView(this, new LayoutParams(width, height, gravity));
        // Attaching again restarts the countdown from the full length.
        start();
    }

    private void start() {
        started = true;
        finished = false;
        // The time left always resets to the whole length, e.g. 5 seconds gives 5000 ms, whatever
        // was left before.
        remainingMillis = totalSeconds * 1000L;
        resume();
    }

    /** Seconds left, rounded up (5 right after the start of a 5 second countdown). */
    public int getSecondsLeft() {
        // The time left is rounded up to whole seconds. Example: 5000 ms left at resume and 300 ms
        // run since gives 4700, and (4700 + 999) / 1000 = 5. When paused, remainingMillis already
        // holds the time left.
        long left = remainingMillis - (running ? SystemClock.uptimeMillis() - resumedAt : 0);
        return (int) Math.max(0, (left + 999) / 1000);
    }

    private void onTick() {
        int left = getSecondsLeft();
        show(left);
        // The countdown finishes when the rounded value reaches 0, which is once all remaining
        // milliseconds have passed.
        if (left <= 0) {
            stop();
            finished = true;
            if (listener != null) listener.onFinish();
            return;
        }
        // The value computed here is the milliseconds until the next whole-second boundary, not
        // the time elapsed. Example: 4700 ms left gives 700, so the next tick lands at 4000 and
        // shows 4. Exactly on a boundary the remainder is 0, and a full second is used instead.
        long elapsedInSecond = (remainingMillis - (SystemClock.uptimeMillis() - resumedAt)) % 1000;
        handler.postDelayed(tick, elapsedInSecond <= 0 ? 1000 : elapsedInSecond);
    }

    private void show(int secondsLeft) {
        secondsText.setText(getResources().getString(R.string.sdk_timer_text, secondsLeft)
                + getResources().getString(R.string.sdk_second));
        // "skip" shows once the seconds counted reach the delay. Example: 5 seconds with a delay
        // of 3 shows it from 2 seconds left.
        boolean skippable = totalSeconds - secondsLeft >= skipDelaySeconds;
        skipView.setVisibility(skippable ? View.VISIBLE : View.GONE);
        // onTick is never called with 0; that case goes to onFinish in the tick that follows.
        if (listener != null && secondsLeft > 0) listener.onTick(secondsLeft);
    }

    private void stop() {
        if (running) {
            // The elapsed part is folded into the time left here, so a later resume starts
            // measuring from the new resumedAt without losing time.
            remainingMillis -= SystemClock.uptimeMillis() - resumedAt;
            running = false;
        }
        handler.removeCallbacks(tick);
    }

    public void pause() {
        stop();
    }

    /** Continues a started countdown that is paused; does nothing otherwise. */
    public void resume() {
        // Before attachTo, after the end, or while already running, nothing happens. The last
        // check keeps two tick chains from running at once.
        if (!started || finished || running) return;
        running = true;
        resumedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(tick);
        // The first tick is posted at once, so the badge updates immediately instead of a second
        // later.
        handler.post(tick);
    }

    /** Stops for good and leaves the ad view. */
    public void release() {
        stop();
        // Marking finished makes any later resume or click a no-op.
        finished = true;
        listener = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
