package com.yixia.videoeditor;

import com.facebook.soloader.SoLoader;
import com.google.gson.JsonObject;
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
        // Both steps above come first because super.onCreate is where the app's start-up,
        // including requests and Fresco, takes place.
        super.onCreate();
    }

    /** Signs the seed's user u1 in. */
    public static void signIn() {
        signIn("u1");
    }

    /** Signs the stand-in's user suid in (by its token, with its phone), as the app keeps a signed-in user. */
    public static void signIn(String suid) {
        // The store's record must hold a token; phone is optional and is left null when the record
        // has none.
        JsonObject user = StandInServer.store().find("users", "suid", suid);
        POUser me = new POUser();
        me.suid = suid;
        me.token = user.get("token").getAsString();
        me.phone = user.has("phone") ? user.get("phone").getAsString() : null;
        me.status = 200;
        VideoApplication.setCurrentUser(me);
    }
}
