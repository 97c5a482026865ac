/*
 * Builds the phone-number form in code and gives the phone screens one shared answer to the
 * LoginView calls that LoginPresenter makes. A subclass calls buildForm, adds its own rows to the
 * returned layout, then calls addPasswordAndButton and sets the layout as its content. The order
 * matters, because buildForm sets padding and phoneInput, which the later steps and getPhoneNumber
 * use. Progress is shown on onStatusChanged and hidden on onLogout, onLoginError or success. A
 * registration is treated as a sign-in, so both end the screen with RESULT_OK.
 */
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
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.login.account.LoginView;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.widget.toast.ToastUtil;

/**
 * Base of the phone-number screens ({@link PhoneLoginActivity}, {@link PhoneRegisterActivity}):
 * builds their form in code (phone field, the rows a screen adds, password field, button) and
 * answers the LoginView calls as a plain sign-in does. Success, a sign-in or a registration,
 * finishes the screen with RESULT_OK.
 */
public abstract class PhoneFormActivity extends BaseActivity implements LoginView, View.OnClickListener {

    protected EditText phoneInput;
    protected EditText passwordInput;
    /** The padding around the form and above its button. */
    protected int padding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so it overrides whatever BaseActivity's onCreate left in this
        // flag; subclasses call super first and so inherit the cleared value.
        checkLoginState = false;
    }

    /** A vertical form with the phone field (given id phoneId) at its top. */
    protected LinearLayout buildForm(int phoneId) {
        // Padding is stored here and read again by addPasswordAndButton for the button's top
        // margin, so calling that method before buildForm would give a margin of 0.
        padding = DeviceUtils.dipToPX(this, 24);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);

        phoneInput = new EditText(this);
        phoneInput.setId(phoneId);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // Caps the field at 11 characters; any further input is dropped as it is typed.
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        phoneInput.setHint(R.string.phone_number_empty_text);
        root.addView(phoneInput, matchWidth());
        return root;
    }

    /**
     * Adds the password field and, below it, the button (buttonId, text textId) whose clicks go to
     * onClick; returns the button.
     */
    protected Button addPasswordAndButton(LinearLayout root, int buttonId, int textId) {
        passwordInput = new EditText(this);
        passwordInput.setId(R.id.password_textview);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Caps the password at 20 characters.
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        passwordInput.setHint(R.string.password_error);
        root.addView(passwordInput, matchWidth());

        Button button = new Button(this);
        button.setId(buttonId);
        button.setText(textId);
        button.setOnClickListener(this);
        LinearLayout.LayoutParams buttonParams = matchWidth();
        buttonParams.topMargin = padding;
        root.addView(button, buttonParams);
        return button;
    }

    protected static LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Subclasses may override this; PhoneRegisterActivity returns its "type" extra instead of this
     * 0.
     */
    @Override
    public int getLoginType() {
        return 0;
    }

    @Override
    public void onLoginSuccess(int type, POUser user) {
        // The spinner is hidden before finish so it does not outlive the screen.
        hideProgress();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLoginError(int status) {
        // On an error the screen stays open with the user's input intact, so they can correct it
        // and try again.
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

    /**
     * Does nothing here; PhoneRegisterActivity overrides it to go on from the image captcha.
     */
    @Override
    public void onCodeSent(String mCaptcha_id, String code_url) {
    }

    @Override
    public void onRegisterSuccess(int type, POUser user) {
        // Sends a registration down the sign-in path, so both hide the spinner and finish with
        // RESULT_OK.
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
        // Every status value is handled the same way; the spinner stays until onLogout,
        // onLoginError or a success hides it.
        showProgress(getString(R.string.progessbar_toast_opeateing));
    }

    @Override
    public void onRefreshRequired() {
    }

    /**
     * This form has no invite field, so this is always null here.
     */
    @Override
    public String getInviteCode() {
        return null;
    }

    /**
     * The base form has no code field; PhoneRegisterActivity overrides this to return its SMS
     * code.
     */
    @Override
    public String getCaptcha() {
        return null;
    }

    @Override
    public String getPhoneNumber() {
        // phoneInput is set only by buildForm, so this must not run before it. Leading and
        // trailing spaces are trimmed, so "  138 " comes back as "138".
        return phoneInput.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // Also trimmed; passwordInput exists only after addPasswordAndButton has run.
        return passwordInput.getText().toString().trim();
    }
}
