/*
 * Shows a dialog builder's dialog on the UI thread five seconds after the call, if the builder
 * still allows it at that moment.
 */
package com.yixia.videoeditor.base.common.helper;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.yixia.videoeditor.ui.view.dialog.base.DialogBuilder;

import java.util.Timer;
import java.util.TimerTask;

public class UiDelayRunner {
    /**
     * One Timer thread serves every call, so delayed tasks run one after another on that
     * background thread.
     */
    private static Timer timer = new Timer(); // 全局唯一
    private static long delayMillis = 5 * 1000;

    /*
    * 5s之后在主线程执行
    * */
    public static void runDelayed(final DialogBuilder builder, Context context) {
        try {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // canShow is checked when the task runs, after the delay, not when it is
                    // scheduled.
                    if (builder.canShow()) {
                        builder.show();
                    }
                }
            };

            Activity activity = null;
            // A failed cast is swallowed and leaves the reference null.
            try {
                activity = (Activity) context;
            } catch (Exception e) {
            }

            FragmentActivity fragmentActivity = null;
            try {
                fragmentActivity = (FragmentActivity) context;
            } catch (Exception e) {
            }

            final Activity finalActivity = activity;
            final FragmentActivity finalFragmentActivity = fragmentActivity;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The Timer thread must not touch views, so the work is posted to the
                    // activity's UI thread; if neither cast succeeded, nothing is shown.
                    if (finalActivity != null) {
                        finalActivity.runOnUiThread(runnable);
                    }

                    if (finalFragmentActivity != null) {
                        finalFragmentActivity.runOnUiThread(runnable);
                    }
                }
            }, delayMillis);
        } catch (Exception e) {
        }
    }
}
