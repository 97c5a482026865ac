/*
 * Plain stand-in for the RePlugin class com.qihoo360.loader2.PMF (RePlugin is not served by any
 * registry); only getApplicationContext, which the project uses.
 */
package com.qihoo360.loader2;

import android.content.Context;

public class PMF {

    private PMF() {
    }

    /** The host application's Context (the process's current Application), null before it exists. */
    public static Context getApplicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app instanceof Context ? (Context) app : null;
        } catch (Exception e) {
            return null;
        }
    }
}
