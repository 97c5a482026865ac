/*
 * Contract between the app and the live plug-in: the app calls these methods through the plug-in's
 * registered service to open live rooms, sign in and out, and encrypt strings.
 */
package com.yixia.plugin.livestub;

import android.content.Context;

/**
 * Service that the live plug-in registers in RService once it is loaded; FakeYZBLoader wraps every
 * call. Beans cross the plug-in boundary as JSON strings.
 */
public interface ILiveService {

    /** Opens the live room (or replay) of the video with id vid; islocal tells a local video. */
    void jmpToYZBVideoPlay(Context context, boolean islocal, String vid);

    /** Opens the live room described by videoInfoJson (a YZBLiveBean as JSON). */
    void jmpToYZBVideoPlay(Context context, boolean islocal, String videoInfoJson, boolean flag);

    /**
     * Whether the live plug-in has a signed-in user.
     */
    boolean isLogin();

    /** Signs in to the live service with the app's user (a MiaoPaiUserBean as JSON). */
    void goYZBLogin(String userJson, LoginCallback callback);

    /** XXTEA encryption of str with key, done by the plug-in. */
    String XXTEAencrypt(String str, String key);

    void logout(Context context);
}
