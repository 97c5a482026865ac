package com.yixia.videoeditor.login.newui;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.login.account.LoginPresenter;
import com.yixia.videoeditor.login.account.LoginView;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.widget.toast.ToastUtil;

/**
 * Sign-in with phone number and password, opened by {@link LoginActivity} for a result: a
 * successful sign-in (LoginPresenter.loginWithPhonePassword, which checks the input first and
 * stores the user) finishes the screen with RESULT_OK.
 */
public class PhoneLoginActivity extends BaseActivity implements LoginView, View.OnClickListener {

    private EditText phoneInput;
    private EditText passwordInput;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkLoginState = false;
        int padding = (int) (24 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);

        phoneInput = new EditText(this);
        phoneInput.setId(R.id.phone_textview);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        phoneInput.setHint(R.string.phone_number_empty_text);
        root.addView(phoneInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        passwordInput = new EditText(this);
        passwordInput.setId(R.id.password_textview);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        passwordInput.setHint(R.string.password_error);
        root.addView(passwordInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        loginButton = new Button(this);
        loginButton.setId(R.id.login_button);
        loginButton.setText(R.string.dialog_login);
        loginButton.setOnClickListener(this);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding;
        root.addView(loginButton, buttonParams);

        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            LoginPresenter.getInstance(this).loginWithPhonePassword(this);
        }
    }

    @Override
    public int getLoginType() {
        return 0;
    }

    @Override
    public void onLoginSuccess(int type, POUser user) {
        hideProgress();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLoginError(int status) {
        hideProgress();
    }

    @Override
    public void showToast(int resId) {
        ToastUtil.showShortInContext(this, resId);
    }

    @Override
    public void showToastText(String toastText) {
        ToastUtil.showShortTextInContext(this, toastText);
    }

    @Override
    public void showMessage(String msg) {
        ToastUtil.showShortTextInContext(this, msg);
    }

    @Override
    public void showWarning(String error) {
        ToastUtil.showShortTextInContext(this, error);
    }

    @Override
    public void onCodeSent(String mCaptcha_id, String code_url) {
    }

    @Override
    public void onRegisterSuccess(int type, POUser user) {
        onLoginSuccess(type, user);
    }

    /** LoginApi's finish of a request: the spinner goes away. */
    @Override
    public void onLogout() {
        hideProgress();
    }

    /** LoginApi's start of a request: a spinner while it runs. */
    @Override
    public void onStatusChanged(int status) {
        showProgress(getString(R.string.progessbar_toast_opeateing));
    }

    @Override
    public void onRefreshRequired() {
    }

    @Override
    public String getInviteCode() {
        return null;
    }

    @Override
    public String getCaptcha() {
        return null;
    }

    @Override
    public String getPhoneNumber() {
        return phoneInput.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return passwordInput.getText().toString().trim();
    }
}
