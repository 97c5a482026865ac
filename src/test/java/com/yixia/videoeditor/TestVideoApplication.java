package com.yixia.videoeditor;

import com.facebook.soloader.SoLoader;

/** Robolectric uses Test&lt;ApplicationName&gt; from the same package in tests: Fresco needs SoLoader in test mode. */
public class TestVideoApplication extends VideoApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
