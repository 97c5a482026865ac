/*
 * Logs the start time and reports a session of duration 0, marking the start of a foreground
 * session.
 */
package com.milevio.session;

import android.content.Context;

import com.q.util.AppUtils;
import com.q.util.Logger2;

final class SessionStartTask implements Runnable {
    final Context context;

    SessionStartTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Logger2.log("MILEVIO MODULE START，START—TIME:" + AppUtils.getCurrentTime());
        SessionManager.reportSession(context, 0);
    }
}
