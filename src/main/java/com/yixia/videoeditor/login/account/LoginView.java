/*
 * Declares what the login presenter needs from a screen: getters for phone number, password,
 * captcha, invite code and login type, plus callbacks for toasts, messages, results and status
 * changes.
 */
package com.yixia.videoeditor.login.account;

import com.yixia.videoeditor.po.POUser;

public interface LoginView {

	int getLoginType();

	void onLoginSuccess(int type, POUser user);

	void onLoginError(int status);

	void showToast(int resId);

	void showToastText(String toastText);

	void showMessage(String msg);

	void showWarning(String error);

	void onCodeSent(String mCaptcha_id, String code_url);

	void onRegisterSuccess(int type, POUser user);

	void onLogout();

	void onStatusChanged(int status);

	void onRefreshRequired();

	String getInviteCode();

	String getCaptcha();

	String getPhoneNumber();

	String getPassword();

}
