package com.yixia.videoeditor;

import com.facebook.soloader.SoLoader;
import stubs.server.StandInServer;

/**
 * Robolectric uses Test&lt;ApplicationName&gt; from the same package in tests: the stand-in server is
 * started before the app makes any request, and Fresco needs SoLoader in test mode.
 */
public class TestVideoApplication extends VideoApplication {
    @Override
    public void onCreate() {
        StandInServer.ensureStarted();
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
