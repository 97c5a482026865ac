/*
 * Runs on the IntentService worker thread, one intent at a time, and writes the crash text it is
 * given to a new file, so the write happens off the caller's thread.
 */
package com.yixia.videoeditor.service;

import android.app.IntentService;
import android.content.Intent;

import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.log.FileLogger;

/**
 * Keeps the stack trace of a crash that CrashHandler hands over ("errorText"), as a file in the
 * crash log directory, which CrashHandler.reportErrorLog sends later.
 */
public class ErrorReportService extends IntentService {

    public ErrorReportService() {
        super("ErrorReportService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing intent or a missing extra writes nothing.
        String errorText = intent == null ? null : intent.getStringExtra("errorText");
        if (errorText != null) {
            // The millisecond timestamp gives each crash its own file, named crash_<millis>.log.
            new FileLogger("crash_" + System.currentTimeMillis() + ".log",
                    ProxyApplication.getInstance().getCrashLogDir(), "crash", errorText);
        }
    }
}
