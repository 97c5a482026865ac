/*
 * Keeps one shared LoginSession, created when the class loads, so any screen can read the sign-in
 * type and the QQ and WeChat listeners through getInstance. Its fields are plain shared state with
 * no locking, and loginType can be written by any caller.
 */
package com.yixia.videoeditor.home.base;

import com.tencent.tauth.IUiListener;

/**
 * The sign-in and sharing state that outlives the screen which started it: which way the user is
 * signing in (1 Weibo, 2 QQ, 3 WeChat, 4 phone, as SocialLoginManager numbers them), the QQ
 * listener that must receive the QQ app's answer (Tencent.onActivityResultData), and the listener
 * told how a WeChat share ended (WXEntryActivity).
 */
public class LoginSession {

    /** Told by WXEntryActivity whether a WeChat share went through. */
    public interface ShareListener {
        void onShareSuccess();

        void onShareFailed();
    }

    private static final LoginSession INSTANCE = new LoginSession();

    public int loginType;
    private IUiListener uiListener;
    private ShareListener shareListener;

    /**
     * Private, so INSTANCE stays the only object of this class.
     */
    private LoginSession() {
    }

    public static LoginSession getInstance() {
        return INSTANCE;
    }

    public IUiListener getUiListener() {
        return uiListener;
    }

    public ShareListener getShareListener() {
        return shareListener;
    }
}
