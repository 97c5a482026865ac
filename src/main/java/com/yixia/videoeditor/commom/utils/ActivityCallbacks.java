/*
 * Keeps one static count of started activities, raised in onActivityStarted and lowered in
 * onActivityStopped. isForeground answers from that count, and the other callbacks do nothing. The
 * count moves only once an instance is registered with the Application, and all instances share
 * it.
 */
package com.yixia.videoeditor.commom.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity lifecycle callbacks that count the app's started activities, so that
 * {@link #isForeground()} tells whether any of its activities is visible.
 */
public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Guarded by the class lock, both in the static synchronized isForeground and in the
     * synchronized(ActivityCallbacks.class) blocks.
     */
    private static int startedActivities;

    /** True while at least one activity of the app is started (visible). */
    public static synchronized boolean isForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Locks on the class object, the same lock that the static synchronized isForeground
        // takes.
        synchronized (ActivityCallbacks.class) {
            startedActivities++;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (ActivityCallbacks.class) {
            // The guard keeps the count from going below zero. This can happen when a stop is
            // reported for an activity whose start came before registration.
            if (startedActivities > 0) {
                startedActivities--;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
