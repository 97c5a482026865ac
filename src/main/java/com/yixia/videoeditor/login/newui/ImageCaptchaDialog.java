/*
 * Asks for a four-character image code before an SMS code is requested. refreshImageCode picks a
 * new UUID request id and loads the image for that id. The same id is sent with requestPhoneCode,
 * so the typed code is checked against the image last shown. When onCodeSent arrives, the dialog
 * closes and forwards the name and id to the LoginView it was given, and showWarning loads a new
 * image for a retry.
 */
package com.yixia.videoeditor.login.newui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.login.account.LoginManager;
import com.yixia.videoeditor.login.account.LoginView;
import com.yixia.videoeditor.po.POUser;
import com.yixia.widget.toast.ToastUtil;

public class ImageCaptchaDialog extends Dialog implements View.OnClickListener, LoginView {

    private LinearLayout nextStepLayout;
    private LinearLayout changeImageLayout;
    private SimpleDraweeView imageCodeView;
    private EditText imageCodeInput;
    private ImageView closeButton;

    private Context context;
    /**
     * Receives onCodeSent on success and showWarning("cancle") on every dismiss.
     */
    private LoginView callback;
    /**
     * Id of the image currently shown; replaced on each refresh and sent with the phone-code
     * request.
     */
    private String requestId;
    private ProgressDialog progressDialog = null;

    public ImageCaptchaDialog(Context context, LoginView callback) {
        super(context, R.style.loginactivity_dialog);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_imgcaptcha_dialog);
        // Opens the keyboard at once and pans the window so the input stays visible.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setCanceledOnTouchOutside(false);

        changeImageLayout = (LinearLayout) findViewById(R.id.changeImageLay);
        changeImageLayout.setOnClickListener(this);
        nextStepLayout = (LinearLayout) findViewById(R.id.next_step);
        imageCodeInput = (EditText) findViewById(R.id.imageCodeText);
        // Consumes Enter key events so they trigger nothing else.
        imageCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    handled = true;
                }
                return handled;
            }
        });
        imageCodeView = (SimpleDraweeView) findViewById(R.id.imageCode);
        imageCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled only at four trimmed characters, the most the filter allows.
                if (s == null || s.toString().trim().length() < 4) {
                    nextStepLayout.setEnabled(false);
                } else {
                    nextStepLayout.setEnabled(true);
                }
            }
        });
        // Runs after the image view and input are found, so the first show loads an image and
        // clears the field.
        refreshImageCode();
        nextStepLayout.setOnClickListener(this);
        imageCodeInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(4)
        });

        closeButton = (ImageView) findViewById(R.id.btn_close_dialog);
        closeButton.setOnClickListener(this);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.progessbar_toast_opeateing));
    }

    /**
     * Every dismiss, including the one in onCodeSent and back presses, notifies the callback with
     * a "cancle" warning.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (callback != null) {
            callback.showWarning("cancle");
        }
    }

    public void refreshImageCode() {
        // A fresh id per refresh ties the image just loaded to the next requestPhoneCode call.
        requestId = StringUtils.getUUID();
        ImageLoader.displayImage(imageCodeView, Uri.parse(HttpUtils.getBaseUrl()
                + "sms_img_cap.json?reqid=" + requestId));
        // Clears any code typed for the previous image.
        if (imageCodeInput != null) {
            imageCodeInput.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        hideKeyboard();
        switch (view.getId()) {
            case R.id.next_step:
                // The empty case gets a toast instead of a request.
                if (imageCodeInput.getText().toString().trim().length() == 0) {
                    ToastUtil.showShortInContext(context, R.string.imagecode_empty_text);
                } else {
                    // Sends the current request id with this dialog as the view, so results come
                    // back to the callbacks below.
                    LoginManager.getInstance(context).requestPhoneCode(requestId, this);
                }
                break;
            case R.id.btn_close_dialog:
                this.dismiss();
                break;
            case R.id.changeImageLay:
                refreshImageCode();
                break;
            default:
                break;
        }
    }

    protected void showProgress() {
        if (progressDialog == null) {
            return;
        }
        progressDialog.show();
    }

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
        return 0;
    }

    @Override
    public void onLoginSuccess(int loginType, POUser user) {
    }

    @Override
    public void onLoginError(int loginType) {
    }

    @Override
    public void onStatusChanged(int status) {
        showProgress();
    }

    @Override
    public void onLogout() {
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
    public void showMessage(String msg) {
        ToastUtil.showShortTextInContext(context, msg);
    }

    @Override
    public void showToast(int resid) {
        ToastUtil.showShortInContext(context, resid);
    }

    @Override
    public String getCaptcha() {
        // Returns the text as typed, without trimming.
        return imageCodeInput.getText().toString();
    }

    @Override
    public void onCodeSent(String name, String requestId) {
        // Dismissing first also sends the "cancle" warning to the callback before onCodeSent is
        // forwarded.
        this.dismiss();
        if (callback != null) {
            callback.onCodeSent(name, requestId);
        }
    }

    @Override
    public void showWarning(String text) {
        refreshImageCode();
        ToastUtil.showShortText(text);
    }

    @Override
    public void onRefreshRequired() {
    }

    @Override
    public void showToastText(String text) {
    }

    @Override
    public void onRegisterSuccess(int result, POUser user) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.dismiss();
    }

    protected void hideKeyboard() {
        // Returns early when there is no context, no input manager, an inactive input manager or
        // no window. Otherwise it hides the keyboard for the code field.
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
            inputMgr.hideSoftInputFromWindow(imageCodeInput.getWindowToken(), 0);
        }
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
}
