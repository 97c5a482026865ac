/*
 * Runs a phone number through image captcha, SMS code and confirmation. The send button first
 * checks the number, then opens ImageCaptchaDialog with this screen as its view. A passed captcha
 * comes back as onCodeSent, which asks LoginPresenter to send the SMS code. A sent code arrives as
 * onRefreshRequired and starts a countdown that runs on the main-thread handler and shares the
 * countdown field. The confirm button hands this view to loginWithPhoneCaptcha, which can read the
 * phone number, code, password and type through it.
 */
package com.yixia.videoeditor.login.newui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.login.account.LoginPresenter;
import com.yixia.videoeditor.login.account.LoginUtil;
import com.yixia.widget.toast.ToastUtil;

/**
 * Registers a phone number, or binds one to the signed-in account.
 * <p>
 * Extras: "type" is the LoginApi type of the SMS requests, 0 (the default) to register with a
 * password, 2 to bind the number to the signed-in account (no password); "phone_number" fills in
 * the number. The code is sent after an image captcha ({@link ImageCaptchaDialog}); the send
 * button then counts down 60 seconds. The confirm button checks the SMS code
 * (LoginPresenter.loginWithPhoneCaptcha); success, a new sign-in or a bound number, finishes the
 * screen with RESULT_OK.
 */
public class PhoneRegisterActivity extends PhoneFormActivity {

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_PHONE_NUMBER = "phone_number";

    /** Type 2: bind the number to the signed-in account. */
    private static final int TYPE_BIND = 2;
    private static final int COUNTDOWN_SECONDS = 60;

    private EditText captchaInput;
    private Button sendCaptchaButton;
    private Button nextButton;
    private int type;
    private int countdown;
    private final Handler countdownHandler = new Handler(Looper.getMainLooper());
    /**
     * Each run first decrements, then shows the count. Started at 60 with a one-second delay, the
     * first run shows 59 and the 59th shows 1. The 60th run reaches 0 and restores the button, so
     * the button stays disabled for about 60 seconds.
     */
    private final Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown > 0) {
                sendCaptchaButton.setEnabled(false);
                sendCaptchaButton.setText(getString(R.string.send_captcha_text, String.valueOf(countdown)));
                // Re-posts itself each second while the count is positive; onDestroy removes any
                // pending run.
                countdownHandler.postDelayed(this, 1000);
            } else {
                sendCaptchaButton.setText(R.string.send_captcha_text2);
                sendCaptchaButton.setEnabled(true);
            }
        }
    };

    /** Opens the screen with the extras of intent (its component is replaced). */
    public static void launch(Context context, Intent intent) {
        // Copies the caller's intent, so setting the class on it never changes the caller's
        // object; a null intent starts the screen with no extras.
        Intent start = intent == null ? new Intent() : new Intent(intent);
        start.setClass(context, PhoneRegisterActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as an application context.
        if (!(context instanceof Activity)) {
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(start);
    }

    /** Same as {@link #launch(Context, Intent)}. */
    public static void start(Context context, Intent intent) {
        launch(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra means 0, the password registration; this value is what getLoginType
        // reports.
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        LinearLayout root = buildForm(R.id.phone_number);
        String phone = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
        // The field is pre-filled only when the extra is present; otherwise the user types the
        // number.
        if (phone != null) {
            phoneInput.setText(phone);
        }

        LinearLayout captchaRow = new LinearLayout(this);
        captchaRow.setOrientation(LinearLayout.HORIZONTAL);
        captchaInput = new EditText(this);
        captchaInput.setId(R.id.captcha);
        captchaInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        captchaInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        captchaInput.setHint(R.string.captcha_error_text);
        // Width 0 with weight 1 gives the code field all the row's width that the send button
        // leaves.
        captchaRow.addView(captchaInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        sendCaptchaButton = new Button(this);
        sendCaptchaButton.setId(R.id.send_captcha);
        sendCaptchaButton.setText(R.string.send_captcha_text2);
        sendCaptchaButton.setOnClickListener(this);
        captchaRow.addView(sendCaptchaButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(captchaRow, matchWidth());

        nextButton = addPasswordAndButton(root, R.id.next_step, R.string.dialog_confirm);
        // In bind mode the password field is hidden, so getPassword then returns the field's empty
        // text.
        passwordInput.setVisibility(type == TYPE_BIND ? View.GONE : View.VISIBLE);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        if (v == sendCaptchaButton) {
            // The number is checked before the dialog opens, so an invalid number never reaches
            // the image captcha.
            if (!LoginUtil.getInstance(this).isPhoneValid(getPhoneNumber())) {
                ToastUtil.showShortInContext(this, R.string.phone_number_error_text);
                return;
            }
            new ImageCaptchaDialog(this, this).show();
        } else if (v == nextButton) {
            // Passes 0 along with this view; the presenter can read the code, phone number,
            // password and type through the view.
            LoginPresenter.getInstance(this).loginWithPhoneCaptcha(0, this);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes a pending tick, so the countdown never touches the button of a destroyed screen.
        countdownHandler.removeCallbacks(countdownTick);
        super.onDestroy();
    }

    @Override
    public int getLoginType() {
        return type;
    }

    @Override
    public void showToastText(String toastText) {
        super.showToastText(toastText);
        // Any text toast re-enables the send button, so the user can ask for a code again after a
        // failed request.
        sendCaptchaButton.setEnabled(true);
    }

    /** The captcha dialog reports its closing here ("cancle"); nothing to do. */
    @Override
    public void showWarning(String error) {
    }

    /**
     * The image captcha passed: the SMS code is asked for, with the captcha's request id and
     * answer (a registration asks for the user type as well).
     */
    @Override
    public void onCodeSent(String captcha, String requestId) {
        // The request id goes first and the captcha answer second, the reverse of this method's
        // parameters.
        LoginPresenter.getInstance(this).requestRegisterCode(requestId, captcha, type != TYPE_BIND, this);
    }

    /** The SMS code was sent: the send button counts down before it can be used again. */
    @Override
    public void onRefreshRequired() {
        ToastUtil.showShortInContext(this, R.string.captcha_get_text_voicetips);
        countdown = COUNTDOWN_SECONDS;
        // Clears a pending tick before posting, so a second success does not leave two ticks
        // running and counting down twice as fast.
        countdownHandler.removeCallbacks(countdownTick);
        countdownHandler.postDelayed(countdownTick, 1000);
        // Disabled at once, since the first tick only runs a second later.
        sendCaptchaButton.setEnabled(false);
    }

    @Override
    public String getCaptcha() {
        // Trimmed like the phone and password fields.
        return captchaInput.getText().toString().trim();
    }
}
