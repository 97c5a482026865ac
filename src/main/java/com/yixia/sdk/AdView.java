/*
 * Base class for ad views that adds a request timeout, an optional host container, a centered
 * loading view and a countdown timer layout. The timeout is armed with sendDelayedMessage and
 * cleared with cancelDelayedMessage. If the timeout message is handled before it is cleared, the
 * view sets timeUp and reports no ad. The timer is attached to adView only when startTimer runs
 * while timerPending is set. onPause and onResume forward to it. destroy cancels the timeout,
 * drops the handler so later send and cancel calls do nothing, and detaches the view from its
 * host.
 */
package com.yixia.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.yixia.sdk.listener.YXAdListener;
import com.yixia.sdk.model.AdSize;
import com.yixia.sdk.widget.TimerLayout;
import com.yixia.util.Logger;

public abstract class AdView extends BaseNativeAdView {

    /**
     * handler delayed requests
     */
    private Handler handler;
    /**
     * What identifies the timeout message; send, cancel and the callback all use this code, so
     * removeMessages clears only the timeout.
     */
    private final int delayMessageCode = 100;
    protected final int defaultTimeout = 3000;
    /**
     * Milliseconds; setTimeOut turns seconds into this value, so it is 3000 until that is called.
     */
    protected int timeOut = defaultTimeout;
    /**
     * Set to true once the timeout message is handled; nothing in this class sets it back to
     * false.
     */
    protected boolean timeUp = false;
    protected boolean paused = false;
    protected ViewGroup adHome;
    protected TimerLayout timerLayout;
    protected int timerWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    protected int timerHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * Passed unchanged to TimerLayout.attachTo as the gravity argument.
     */
    protected int timerGravity = -1;
    protected View adView;
    /**
     * startTimer attaches the timer only while this is true and clears it first, so each time it
     * is set the timer is attached at most once.
     */
    protected boolean timerPending = false;
    /**
     * Field initializers run after the super constructor returns, so getContext is usable here;
     * the ProgressBar is not added to this view until addLoadingView is called.
     */
    protected View loadingView = new ProgressBar(getContext());

    public AdView(@NonNull Context context, String appId, String channel, AdSize adSize) {
        super(context, appId, channel, adSize);
        // Handler(Callback) binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one. The callback returns true only for the timeout code.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                boolean result = false;
                switch (message.what) {
                    case delayMessageCode:
                        cancelDelayedMessage();
                        timeUp = true;
                        // request timed out
                        notifyNoAd(1000304);
                        result = true;
                        break;
                }
                return result;
            }
        });
    }

    /**
     * Chains to the four-argument constructor so the handler exists before the host is stored.
     */
    public AdView(@NonNull Context context, String appId, String channel, AdSize adSize, ViewGroup adHome) {
        this(context, appId, channel, adSize);
        setAdHome(adHome);
    }

    /**
     * Same timeout callback as the four-argument constructor; only the super call differs, passing
     * the listener.
     */
    public AdView(@NonNull Context context, String appId, String channel, AdSize adSize, YXAdListener listener) {
        super(context, appId, channel, adSize, listener);
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                boolean result = false;
                switch (message.what) {
                    case delayMessageCode:
                        cancelDelayedMessage();
                        timeUp = true;
                        // request timed out
                        notifyNoAd(1000304);
                        result = true;
                        break;
                }
                return result;
            }
        });
    }

    public AdView(@NonNull Context context, String appId, String channel, AdSize adSize, ViewGroup adHome, YXAdListener listener) {
        this(context, appId, channel, adSize, listener);
        setAdHome(adHome);
    }

    protected final void sendDelayedMessage(long delayMillis) {
        if (null != handler) {
            handler.sendEmptyMessageDelayed(delayMessageCode, delayMillis);
        }
    }

    protected final void cancelDelayedMessage() {
        if (null != handler) {
            handler.removeMessages(delayMessageCode);
        }
    }

    protected final void attachToHome() {
        if (null != adHome) {
            adHome.addView(this);
        }
    }

    /**
     * The flag is cleared before attaching, so if attachTo throws, the error is only logged and
     * the attach is not retried.
     */
    protected final void startTimer() {
        if (timerPending && null != timerLayout) {
            try {
                timerPending = false;
                timerLayout.attachTo(adView, timerWidth, timerHeight, timerGravity);
            } catch (Throwable tr) {
                Logger.e("userTimerView", tr);
            }
        }
    }

    protected void pauseTimer() {
        if (null != timerLayout) {
            timerLayout.pause();
        }
    }

    protected final void removeLoadingView() {
        if (null != loadingView) {
            try {
                removeView(loadingView);
            } catch (Exception e) {
                Logger.e("addLoadingView.removeView", e);
            }
        }
    }

    /**
     * Takes the new view's own width and height, or WRAP_CONTENT if it has no layout params, and
     * centers it. Passing null removes the current loading view and leaves none.
     */
    public AdView addLoadingView(View loadingView) {
        removeLoadingView();
        this.loadingView = loadingView;
        try {
            if (null != this.loadingView) {
                ViewGroup.LayoutParams layoutParams = this.loadingView.getLayoutParams();
                int width = null == layoutParams ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.width;
                int height = null == layoutParams ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.height;
                addView(this.loadingView, new FrameLayout.LayoutParams(
                        width,
                        height,
                        Gravity.CENTER));
            }
        } catch (Exception e) {
            Logger.e("addLoadingView.addLoadingView", e);
        }
        return this;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Cancelling after super.destroy keeps a pending timeout from calling notifyNoAd on a
        // destroyed view. Nulling the handler turns later send and cancel calls into no-ops.
        cancelDelayedMessage();
        handler = null;
        try {
            if (null != timerLayout) {
                timerLayout.release();
                timerLayout = null;
            }
            if (null != adHome) {
                adHome.removeView(this);
                adHome = null;
            }
            removeAllViews();
        } catch (Throwable tr) {
            Logger.e("destroy", tr);
        }
    }

    public void onPause() {
        paused = true;
        if (null != timerLayout) {
            timerLayout.pause();
        }
    }

    public void onResume() {
        // Resume is ignored once destroyed; onPause has no such check.
        if (!isDestroyed()) {
            paused = false;
            if (null != timerLayout) {
                timerLayout.resume();
            }
        }
    }

    public AdView setAdHome(ViewGroup adHome) {
        this.adHome = adHome;
        return this;
    }

    /**
     * The argument is in seconds and values below 0.5 become 0.5. For example, 0.2f gives 500 ms
     * and 2.5f gives 2500 ms; the int cast drops any fraction of a millisecond.
     */
    public AdView setTimeOut(float timeOut) {
        if (timeOut < 0.5f) {
            timeOut = 0.5f;
        }
        this.timeOut = (int) (1000 * timeOut);
        return this;
    }
}
