/*
 * Forwards UI login actions to the LoginPresenter singleton, created with the Context from the
 * first getInstance call. addListener starts the presenter's Weixin login, removeListener its QQ
 * login, logout its phone-password login, and login its Weibo login with mark 0. start and stop
 * register and unregister the presenter's Weixin receiver, so they should be called as a pair.
 */
package com.yixia.videoeditor.login.account;

import android.content.Context;

public class LoginManager {
    private Context context;
    private static LoginManager instance;
    private LoginPresenter delegate;

    public static LoginManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) instance = new LoginManager(context);
            }
        }
        return instance;
    }

    private LoginManager(Context context) {
        this.context = context;
        delegate = LoginPresenter.getInstance(this.context);
    }

    /**
     * Replaces the presenter's context; the manager's own context stays the one from its first
     * creation.
     */
    public void init(Context context) {
        delegate.setContext(context);
    }

    public void addListener(LoginView listener) {
        delegate.loginWithWeixin(listener);
    }

    public void start() {
        delegate.registerWeixinReceiver();
    }

    public void stop() {
        delegate.unregisterWeixinReceiver();
    }

    public void removeListener(LoginView listener) {
        delegate.loginWithQq(listener);
    }

    public void requestLogin(LoginView listener, int mMark) {
        delegate.loginWithWeibo(listener, mMark);
    }

    public void login(LoginView view) {
        requestLogin(view, 0);
    }

    public void logout(LoginView view) {
        delegate.loginWithPhonePassword(view);
    }

    public void requestPhoneCode(String mUserPhone, LoginView view) {
        delegate.requestPhoneCode(mUserPhone, view);
    }

    public void requestRegisterCode(String mUserPhone, String mUserId, boolean needUserType, LoginView view) {
        delegate.requestRegisterCode(mUserPhone, mUserId, needUserType, view);
    }

    public void loginWithPhoneCaptcha(int verifyType, LoginView view) {
        delegate.loginWithPhoneCaptcha(verifyType, view);
    }
}
