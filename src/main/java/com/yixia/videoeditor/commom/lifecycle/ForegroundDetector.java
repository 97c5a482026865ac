/*
 * Tracks whether the app has a visible activity, using activity lifecycle callbacks. A resume
 * marks it visible at once and notifies listeners only on the change from background. A pause
 * schedules a check 100 ms later that reports background only if no activity has resumed
 * meanwhile. init must run once before getInstance, on a thread with a Looper such as the main
 * thread.
 */
package com.yixia.videoeditor.commom.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundDetector implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = ForegroundDetector.class.getName();

    public interface Listener {

        public void onBecameForeground();

        public void onBecameBackground();
    }

    private static ForegroundDetector instance;
    private boolean isVisible = false;
    private boolean isPaused = true;
    private Handler handler = new Handler();
    private List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    /**
     * At most one check is pending; each pause or resume removes the previous one.
     */
    private Runnable pendingCheck;

    public static ForegroundDetector init(Application application) {
        // Registers with the application only the first time; later calls return the same instance
        // and ignore their argument.
        if (instance == null) {
            instance = new ForegroundDetector();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundDetector getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised - invoke at"
                    + " least once with parameterised init/get");
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        isPaused = false;
        boolean wasBackground = !isVisible;
        isVisible = true;

        if (pendingCheck != null) {
            // If activity A pauses and B resumes 40 ms later, the check is removed here and
            // isVisible stays true, so no callback fires.
            handler.removeCallbacks(pendingCheck);
        }

        if (wasBackground) {
            for (Listener listener : listeners) {
                // A throwing listener is skipped so the rest are still told.
                try {
                    listener.onBecameForeground();
                } catch (Exception exc) {
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        isPaused = true;
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }
        // Delay the check so switching between activities is not reported as going to background
        handler.postDelayed(pendingCheck = new Runnable() {
            @Override
            public void run() {
                // When the last visible activity pauses and nothing resumes within 100 ms, this
                // reports background once and clears isVisible so the next resume counts as coming
                // to the foreground.
                if (isVisible && isPaused) {
                    isVisible = false;
                    for (Listener l : listeners) {
                        try {
                            l.onBecameBackground();
                        } catch (Exception exc) {
                        }
                    }
                }
            }
        }, 100);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
