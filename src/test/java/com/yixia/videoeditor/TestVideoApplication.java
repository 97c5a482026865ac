package com.yixia.videoeditor;

import com.facebook.soloader.SoLoader;
import com.yixia.videoeditor.po.POUser;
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

    /** Signs the seed's user u1 in (by its token), as the app keeps a signed-in user. */
    public static void signIn() {
        POUser me = new POUser();
        me.suid = "u1";
        me.token = "token-u1";
        me.status = 200;
        VideoApplication.setCurrentUser(me);
    }
}
