/*
 * Lets the user bind a phone number by entering the number and a six-character SMS code. Tapping
 * send opens an ImageCaptchaDialog with this dialog as its LoginView callback. When that dialog
 * calls onCodeSent, the SMS code is requested here, and onRefreshRequired starts a 60-second
 * countdown on the send button. One TextWatcher on both fields enables the send and next buttons
 * only for acceptable input. Next passes this view to LoginManager, while the LoginView callbacks
 * drive the spinner, toasts and dismissal.
 */
package com.yixia.videoeditor.login.newui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.login.account.LoginManager;
import com.yixia.videoeditor.login.account.LoginUtil;
import com.yixia.videoeditor.login.account.LoginView;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;
import com.yixia.videoeditor.videoplay.utils.PlaybackFlags;
import com.yixia.videoeditor.videoplay.utils.VideoPlayerHolder;
import com.yixia.widget.toast.ToastUtil;

public class BindPhoneDialog extends Dialog implements View.OnClickListener, LoginView {

    private EditText phoneInput;
    private EditText captchaInput;
    private TextView nextStep;
    private ImageView closeButton;
    private TextView noChinesePhoneButton;
    private Context context;
    private TextView sendCaptchaButton;
    private TextView agreeText;
    private TextView titleText;
    private String title;
    private boolean showNoChinesePhone;
    private ProgressDialog progressDialog = null;
    /**
     * Kept between send taps so the same image dialog is refreshed instead of rebuilt; set to null
     * in onCodeSent so the next send creates a new one.
     */
    private ImageCaptchaDialog captchaDialog;
    /**
     * Seconds left before the send button comes back; reset to 60 in onRefreshRequired and
     * decremented once per handler tick.
     */
    private int countdown = 60;
    private Handler countdownHandler = null;

    /**
     * A null or empty title leaves the title view blank; showNoChinesePhone decides whether the
     * non-Chinese-number link is visible.
     */
    public BindPhoneDialog(Context context, String title, boolean showNoChinesePhone) {
        super(context, R.style.loginactivity_dialog);
        this.context = context;
        this.title = title;
        this.showNoChinesePhone = showNoChinesePhone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bindphone_dialog);
        // Keeps the keyboard closed when the dialog first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initViews();

        bindListeners();

        // Only the close button or back can close the dialog; outside touches are ignored.
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.phone_number);
        captchaInput = (EditText) findViewById(R.id.captcha);
        nextStep = (TextView) findViewById(R.id.next_step);
        sendCaptchaButton = (TextView) findViewById(R.id.send_captcha);
        closeButton = (ImageView) findViewById(R.id.btn_close_dialog);
        agreeText = (TextView) findViewById(R.id.tv_agree_text);
        titleText = (TextView) findViewById(R.id.bind_title);
        titleText.setText(StringUtils.isNotEmpty(title) ? title : "");
        noChinesePhoneButton = (TextView) findViewById(R.id.no_chinese_phone_bind);
        // The label's own trimmed text is underlined over its full length so it reads as a link.
        String str = noChinesePhoneButton.getText().toString().trim();
        SpannableString content = new SpannableString(str);
        content.setSpan(new UnderlineSpan(), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noChinesePhoneButton.setText(content);
        noChinesePhoneButton.setVisibility(showNoChinesePhone ? View.VISIBLE : View.GONE);
        noChinesePhoneButton.setOnClickListener(this);
        // Stays disabled until the watcher sees a valid phone and a six-character code.
        nextStep.setEnabled(false);

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.progessbar_toast_opeateing));
        // Ticks once per second until the send button can be used again.
        countdownHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                // Decrementing before the check means that, starting from 60, the button reads 59
                // after one second and is re-enabled on the 60th tick, about a minute after
                // onRefreshRequired.
                countdown--;
                if (countdown > 0) {
                    sendCaptchaButton.setEnabled(false);
                    sendCaptchaButton.setText(context.getString(R.string.send_captcha_text, String
                            .valueOf(countdown)));
                    sendCaptchaButton.setTextColor(context.getResources().getColor(
                            R.color.color_C8C8C8));
                    // Re-arms itself for the next second; the chain runs only while countdown
                    // stays positive.
                    this.sendEmptyMessageDelayed(0, 1000);
                } else {
                    sendCaptchaButton.setText(R.string.send_captcha_text2);
                    sendCaptchaButton.setTextColor(context.getResources().getColor(
                            R.color.color_ff7b4d));
                    sendCaptchaButton.setEnabled(true);
                    // Drops any queued tick so the counter does not keep running below zero.
                    this.removeMessages(0);
                }
            }
        };
        // Runs after the title text is set so the spans apply to the supplied title.
        styleTitle();
        styleAgreeText();
    }

    private void styleAgreeText() {
        String str = agreeText.getText().toString().trim();
        SpannableString tiStr = new SpannableString(str);
        int featurePos = TextUtils.isEmpty(str) ? -1 : str.indexOf("\n");
        if (featurePos > -1) {
            tiStr.setSpan(new UnderlineSpan(), featurePos, str.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        agreeText.setText(tiStr);
    }

    /**
     * Splits the trimmed title at its first newline: the first line gets color_23232b at 22dp, the
     * rest color_111100 at 18dp. For "Bind\nphone", featurePos is 4, so the spans are 0–4 and 4–9.
     * A one-line title is styled entirely at 18dp.
     */
    private void styleTitle() {
        String str = titleText.getText().toString().trim();
        SpannableString tiStr = new SpannableString(str);
        int featurePos = TextUtils.isEmpty(str) ? -1 : str.indexOf("\n");
        if (featurePos > -1) {
            tiStr.setSpan(new ForegroundColorSpan(
                    context.getResources().getColor(R.color.color_23232b)), 0, featurePos,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tiStr.setSpan(new AbsoluteSizeSpan(22, true), 0, featurePos,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tiStr.setSpan(new ForegroundColorSpan(
                    context.getResources().getColor(R.color.color_111100)), featurePos, str
                    .length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tiStr.setSpan(new AbsoluteSizeSpan(18, true), featurePos, str.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            tiStr.setSpan(new ForegroundColorSpan(
                    context.getResources().getColor(R.color.color_111100)), 0, str.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tiStr.setSpan(new AbsoluteSizeSpan(18, true), 0, str.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        titleText.setText(tiStr);
    }

    private void bindListeners() {
        // The phone is capped at 11 characters and the code at 6; both fields share one watcher,
        // so editing either re-checks both buttons.
        phoneInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(11)
        });
        phoneInput.addTextChangedListener(textWatcher);
        captchaInput.addTextChangedListener(textWatcher);
        captchaInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(6)
        });
        nextStep.setOnClickListener(this);
        sendCaptchaButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        agreeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Closes the keyboard before any click action runs.
        hideKeyboard();
        switch (view.getId()) {
            case R.id.send_captcha:
                // The first tap builds the image dialog; later taps load a new image and request
                // id into the existing one.
                if (captchaDialog == null) {
                    captchaDialog = new ImageCaptchaDialog(context, this);
                } else {
                    captchaDialog.refreshImageCode();
                }
                captchaDialog.show();
                break;
            case R.id.next_step:
                LoginManager.getInstance(context).loginWithPhoneCaptcha(0, this);
                break;
            case R.id.btn_close_dialog:
                // Marks players released and releases all video players before closing.
                PlaybackFlags.playerReleased = true;
                VideoPlayerHolder.releaseAllPlayers();
                dismiss();
                break;
            case R.id.tv_agree_text: {
                // Opens the agreement page in the in-app browser, asking it to refresh and hide
                // sharing.
                Intent navIntent = new Intent(context, InternalBrowserActivity.class);
                navIntent.putExtra("url", context.getString(R.string.login_text_register_agree_url));
                navIntent.putExtra("needRefresh", true);
                navIntent.putExtra("needShare", false);
                context.startActivity(navIntent);
            }
            break;
            case R.id.no_chinese_phone_bind: {
                Intent navIntent = new Intent(context, InternalBrowserActivity.class);
                navIntent.putExtra("url", "http://creator.example");
                context.startActivity(navIntent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Returns early when there is no context, no input manager, an inactive input manager or no
     * window. Otherwise it hides the keyboard for both input fields.
     */
    protected void hideKeyboard() {
        if (context == null) {
            return;
        }

        InputMethodManager inputMgr = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr == null || !inputMgr.isActive()) {
            return;
        }

        if (getWindow() == null) {
            return;
        }
        boolean active = inputMgr.isActive();
        if (active && inputMgr != null) {
            inputMgr.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
            inputMgr.hideSoftInputFromWindow(captchaInput.getWindowToken(), 0);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (phoneInput == null || captchaInput == null) {
                nextStep.setEnabled(false);
                return;
            }
            String phone = phoneInput.getText().toString().trim();
            String code = captchaInput.getText().toString().trim();
            // Send tracks phone validity on every edit of either field.
            sendCaptchaButton.setEnabled(LoginUtil.getInstance(context).isPhoneValid(phone));
            // Next needs a valid phone and a trimmed code longer than five characters; with the
            // 6-character filter that means exactly six.
            if (!LoginUtil.getInstance(context).isPhoneValid(phone)
                    || code.length() <= 5) {
                nextStep.setEnabled(false);
            } else {
                nextStep.setEnabled(true);
            }
        }
    };

    /**
     * Does nothing if the spinner was never created.
     */
    protected void showProgress() {
        if (progressDialog == null) {
            return;
        }
        progressDialog.show();
    }

    /**
     * Dismisses only a showing spinner, so extra calls have no effect.
     */
    protected void hideProgress() {
        if (progressDialog == null) {
            return;
        } else if (!progressDialog.isShowing()) {
            return;
        }
        progressDialog.dismiss();
    }

    @Override
    public int getLoginType() {
        return 2;
    }

    @Override
    public void onLoginSuccess(int loginType, POUser user) {
    }

    @Override
    public void onLoginError(int loginType) {
    }

    /**
     * Any status value shows the spinner; in this class only onLogout hides it.
     */
    @Override
    public void onStatusChanged(int status) {
        showProgress();
    }

    @Override
    public void onLogout() {
        hideProgress();
    }

    /**
     * Returns the number trimmed of surrounding spaces.
     */
    @Override
    public String getPhoneNumber() {
        return phoneInput.getText().toString().trim();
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
    public void showMessage(String msg) {
        ToastUtil.showShortTextInContext(context, msg);
    }

    @Override
    public void showToast(int resid) {
        ToastUtil.showShortInContext(context, resid);
    }

    @Override
    public String getCaptcha() {
        return captchaInput.getText().toString().trim();
    }

    /**
     * Called by the image dialog once its code is accepted. It clears the stored dialog, then
     * requests the SMS code with the name and request id that dialog passed on.
     */
    @Override
    public void onCodeSent(String name, String requestId) {
        captchaDialog = null;
        LoginManager.getInstance(context).requestRegisterCode(requestId, name, false, this);
    }

    @Override
    public void showWarning(String warning) {
    }

    /**
     * Shows a toast, resets the counter to 60 and posts the first tick after one second, which
     * starts the send-button countdown.
     */
    @Override
    public void onRefreshRequired() {
        ToastUtil.showShortInContext(context, R.string.captcha_get_text_voicetips);
        countdown = 60;
        countdownHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Shows the text, re-enables send so the user can retry, and releases all video players.
     */
    @Override
    public void showToastText(String text) {
        ToastUtil.showShortText(text);
        sendCaptchaButton.setEnabled(true);
        PlaybackFlags.playerReleased = true;
        VideoPlayerHolder.releaseAllPlayers();
    }

    @Override
    public void onRegisterSuccess(int result, POUser user) {
        ToastUtil.showShortText("");
        this.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.dismiss();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                hideKeyboard();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            hideKeyboard();
            captchaInput.clearFocus();
            phoneInput.clearFocus();
        }
    }
}
