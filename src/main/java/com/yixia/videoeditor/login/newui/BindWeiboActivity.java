/*
 * Starts a login request as soon as it is created and closes itself with a result once the login
 * manager reports back. onCreate registers the activity with the LoginManager singleton and calls
 * requestLogin with 0 when the isFromShareLogin extra is true, otherwise with 1. The LoginView
 * callbacks then drive the progress dialog and end the activity: login or registration success
 * returns RESULT_OK, and an error returns RESULT_CANCELED. onActivityResult passes the returned
 * authorization data to the ssoHandler held by the LoginPresenter singleton.
 */
package com.yixia.videoeditor.login.newui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.login.account.LoginManager;
import com.yixia.videoeditor.login.account.LoginPresenter;
import com.yixia.videoeditor.login.account.LoginView;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.widget.toast.ToastUtil;

public class BindWeiboActivity extends BaseActivity implements LoginView {

    private ProgressDialog progressDialog;
    public boolean fromShareLogin;
	private LoginManager loginManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is built before requestLogin runs, so onStatusChanged can show it during the
        // request.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.progessbar_toast_opeateing));
        // The extra defaults to false when absent, which sends request argument 1.
        fromShareLogin = this.getIntent().getBooleanExtra("isFromShareLogin", false);
        loginManager = LoginManager.getInstance(this);
        loginManager.init(this);
        if (fromShareLogin) {
            loginManager.requestLogin(this, 0);
        } else {
        	loginManager.requestLogin(this, 1);
        }
    }

    @Override
    public int getLoginType() {
        return 0;
    }

    @Override
    public void onLoginSuccess(int flag, POUser user) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLoginError(int errorCode) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onStatusChanged(int status) {
        // Any status value shows the dialog; the only place it is hidden again is onLogout.
        showProgress();
    }
    @Override
    public void onLogout() {
        Logger2.errorTagged("BindWeiboActivity","cancelLoginProgress");
        hideProgress();
    }

    @Override
    public String getPhoneNumber() {
        return null;
    }

    @Override
    public String getInviteCode() {
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.showShortText(message);
    }

    @Override
    public void showToast(int res) {
        ToastUtil.showShort(res);
        // The activity closes without calling setResult here, so a caller waiting for a result
        // gets RESULT_CANCELED unless a result was set earlier.
        finish();

    }

    @Override
    public String getCaptcha() {
        return null;
    }

    @Override
    public void onCodeSent(String phoneNumber, String captcha) {

    }

    @Override
    public void showWarning(String message) {

    }


    @Override
    public void onRefreshRequired() {

    }


    @Override
    public void showToastText(String toast) {
    }

    @Override
    public void onRegisterSuccess(int flag, POUser user) {
        setResult(RESULT_OK);
        finish();
    }

    protected void showProgress() {
        // Skipping show while the activity is finishing avoids attaching a dialog to a window that
        // is going away.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Nothing is forwarded when no ssoHandler exists; when one does, a visible dialog becomes
        // cancelable so the user can dismiss it while the callback runs.
        if (LoginPresenter.getInstance(this).ssoHandler != null) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setCancelable(true);
            }

            LoginPresenter.getInstance(this).ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
