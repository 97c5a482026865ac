/*
 * Public entry point. A null context makes init do nothing; otherwise the channel is stored first
 * and SessionManager.initialize then receives the application context.
 */
package com.q;

import android.content.Context;

import com.milevio.session.SessionManager;
import com.q.util.AppUtils;

/**
 * Entry point of the session statistics: sets the channel the reports carry and starts the module.
 */
public final class Qt {

    private Qt() {
    }

    /**
     * Stores channel for the reports and initializes the session statistics (config, then a
     * session for the running app).
     */
    public static void init(Context context, String channel) {
        if (context == null) {
            return;
        }
        AppUtils.setChannel(context, channel);
        SessionManager.initialize(context.getApplicationContext());
    }
}
