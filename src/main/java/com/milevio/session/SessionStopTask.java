/*
 * Runs every second on SessionManager's timer; once the screen is off or the app is not on top, it
 * reports the session length and clears SessionManager's shared state so the next startSession
 * begins afresh.
 */
package com.milevio.session;

import android.content.Context;

import com.q.util.AppUtils;
import com.q.util.Logger2;

import java.util.TimerTask;

final class SessionStopTask extends TimerTask {

    final Context context;

    SessionStopTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void run() {
        //判断屏幕是否开启了  且当前应用是否在top
        Context appContext = context.getApplicationContext();
        boolean foreground = false;
        if (AppUtils.isScreenOn(context)) {
            if (SessionManager.isAppOnTop(appContext, appContext.getPackageName())) {
                foreground = true;
            }
        }
        if (!foreground) {
            synchronized (SessionManager.class) {
                // Only the first run after the app leaves the foreground tears down; a run that
                // finds the fields already null does nothing.
                if (SessionManager.timer != null && SessionManager.stopTask != null) {
                    // For example, a start of 1000 and a current time of 1600 gives 600 seconds.
                    SessionManager.sessionStart = System.currentTimeMillis() / 1000 - SessionManager.sessionStart;
                    // Durations of 0 or of 7200 seconds and more are not reported, but teardown
                    // still happens.
                    if (SessionManager.sessionStart > 0 && SessionManager.sessionStart < 7200) {
                        Logger2.log("MILEVIO STOP，DUR:" + SessionManager.sessionStart + " STOP—TIME:" + AppUtils.getCurrentTime());
                        SessionManager.reportSession(context, SessionManager.sessionStart);
                    }
                    SessionManager.running = false;
                    // Cancelling from inside run stops later runs; the current run completes.
                    SessionManager.timer.cancel();
                    SessionManager.timer = null;
                    SessionManager.stopTask.cancel();
                    SessionManager.stopTask = null;
                    SessionManager.sessionStart = 0;
                }
            }
        }
    }
}
