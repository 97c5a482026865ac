/*
 * Builds the shared phone form with a sign-in button and passes each click to the LoginPresenter
 * singleton, with this screen as the LoginView. Through that view the presenter can read the phone
 * number and password, and the base class callbacks report the result.
 */
package com.yixia.videoeditor.login.newui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.login.account.LoginPresenter;

/**
 * Sign-in with phone number and password, opened by {@link LoginActivity} for a result: a
 * successful sign-in (LoginPresenter.loginWithPhonePassword, which checks the input first and
 * stores the user) finishes the screen with RESULT_OK.
 */
public class PhoneLoginActivity extends PhoneFormActivity {

    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = buildForm(R.id.phone_textview);
        loginButton = addPasswordAndButton(root, R.id.login_button, R.string.dialog_login);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        // Compares identity with the single button built in onCreate; other clicks are ignored.
        if (v == loginButton) {
            LoginPresenter.getInstance(this).loginWithPhonePassword(this);
        }
    }
}
