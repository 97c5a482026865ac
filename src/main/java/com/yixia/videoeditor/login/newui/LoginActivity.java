/*
 * Presents a sheet of login buttons and sends each outcome back to the caller through setResult
 * and finish. onCreate registers with the LoginManager singleton, inflates the layout, routes all
 * button clicks to one handler and calls start on the manager; onDestroy calls stop. Phone login
 * and phone registration run in child activities under request codes 1000 and 1001. Third-party
 * authorization results come back through onActivityResult and go either to the LoginPresenter
 * singleton's ssoHandler or to the Tencent SDK, depending on its loginMethod. Manager login
 * success and OK results from both phone activities end in handleLoginSuccess. finish is
 * overridden to animate the exit and to resume the detail video player that onResume paused.
 */
package com.yixia.videoeditor.login.newui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tauth.Tencent;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.login.account.LoginManager;
import com.yixia.videoeditor.login.account.LoginPresenter;
import com.yixia.videoeditor.login.account.LoginView;
import com.yixia.videoeditor.login.ui.GuideCompleteInfo;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;
import com.yixia.videoeditor.videoplay.utils.PlaybackFlags;
import com.yixia.videoeditor.videoplay.utils.VideoPlayerHolder;
import com.yixia.widget.toast.ToastUtil;

public class LoginActivity extends BaseActivity implements OnClickListener, LoginView {

	private ImageView closeButton;
	private TextView weiboButton;
	private TextView weixinButton;
	private TextView qqButton;
	private LinearLayout phoneLoginButton;
	private TextView agreeTextView;
	private LinearLayout phoneRegisterButton;
	private LoginManager loginManager;
	private ProgressDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setImmersiveEnabled(false);
		initLoginManager();
		initViews();
		bindClickListeners();
		initLoginSdk();
		loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.progessbar_toast_opeateing));
        checkLoginState = false;
	}
	
	private void initViews() {
		setContentView(R.layout.dialog_login);
		 closeButton = (ImageView)findViewById(R.id.btn_close_dialog);
		 weiboButton = (TextView)findViewById(R.id.login_weibo_button);
		 weixinButton = (TextView)findViewById(R.id.login_weixin_button);
		 qqButton = (TextView)findViewById(R.id.login_qq_button);
		 phoneLoginButton = (LinearLayout)findViewById(R.id.login_phone_button);
		 agreeTextView = (TextView)findViewById(R.id.agree_text_button);
		 phoneRegisterButton = (LinearLayout)findViewById(R.id.register_phone_button);
		 setAgreeText();
	}
	
	private void initLoginManager() {
		loginManager = LoginManager.getInstance(this);
        loginManager.init(this);
	}
	
	private void initLoginSdk() {
		loginManager.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop is wrapped so that an exception there cannot skip dismissing the dialog below.
		try {
			loginManager.stop();
		} catch (Exception e) {
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Once the field is null, later showLoading and hideLoading calls do nothing.
			loadingDialog = null;			
		}
	}
	
	private void bindClickListeners() {
		closeButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
		weixinButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		phoneLoginButton.setOnClickListener(this);
		agreeTextView.setOnClickListener(this);
		phoneRegisterButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close_dialog:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.login_weibo_button:
			// Of the third-party buttons, this is the only one that calls login on the manager.
			loginManager.login(this);
			break;
		case R.id.login_weixin_button:
			loginManager.addListener(this);
			break;
		case R.id.login_qq_button:
			loginManager.removeListener(this);
			break;
		case R.id.login_phone_button:
			// Request code 1000 is matched in onActivityResult, where an OK result leads to
			// handleLoginSuccess.
			startActivityForResult(new Intent(this, PhoneLoginActivity.class), 1000);
			break;
		case R.id.agree_text_button:
			Intent intent = new Intent(this,InternalBrowserActivity.class);
			// These extras make the internal browser open the agreement page with refresh enabled
			// and sharing disabled.
			intent.putExtra("url",getString(R.string.login_text_register_agree_url));
			intent.putExtra("needRefresh",true);
			intent.putExtra("needShare",false);
			startActivity(intent);
			break;
		case R.id.register_phone_button:
			startActivityForResult(new Intent(this, PhoneRegisterActivity.class), 1001);
			break;
		}
	}
	
	@Override
	public int getLoginType() {
		return 0;
	}

	@Override
	public void onLoginSuccess(int flag, POUser mUser) {
		handleLoginSuccess();
	}

	@Override
	public void onLoginError(int errorCode) {
		
	}

	@Override
	public void onStatusChanged(int status) {
		showLoading();
	}

	@Override
	public void onLogout() {
		hideLoading();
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
		// Unlike BindWeiboActivity, this only shows the toast and keeps the sheet open.
		ToastUtil.showShort(res);
	}

	@Override
	public String getCaptcha() {
		return null;
	}

	@Override
	public void onCodeSent(String phoneNumber, String captcha) {
		
	}

	@Override
	public void showWarning(String content) {

	}


	@Override
	public void onRefreshRequired() {
	}

	@Override
	public void showToastText(String text) {
	}

	@Override
	public void onRegisterSuccess(int flag, POUser mUser) {
		// Registration success finishes with OK right away and skips the first-login and phone
		// checks in handleLoginSuccess.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 拼装注册或者登录完成的文字 
	 */
	private void setAgreeText() {
		String text = getString(R.string.login_text_register_agree);
		SpannableString spannableString = new SpannableString(getString(R.string.login_text_register_agree));
		// end is the index of the first 《, so for "agree 《Terms》" end is 6: characters 0 to 5 get
		// color_919191 and 6 to the end get color_23232b. Empty text or text without 《 gives -1,
		// and the text is shown with no spans.
		int end = TextUtils.isEmpty(text) ? -1 : text.indexOf("《");
		if(end > -1) {
			spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_919191)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_23232b)), end,
					text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		agreeTextView.setText(spannableString);
	}

	/**
	 * Picks the next step from the current user. A first login opens GuideCompleteInfo. A user
	 * with no phone who has loginFromCn set goes to phone registration with type 2 and an OK
	 * result. A user with a phone triggers the login broadcast and an OK result. The first-login
	 * case, a phone-less user without loginFromCn, and a missing current user all finish without
	 * setting a result. When the activity is already finishing, nothing happens at all.
	 */
	protected void handleLoginSuccess() {
		if (this != null && !isFinishing()) {
			if (VideoApplication.getInstance() != null && VideoApplication.getCurrentUser() != null) {
				if (VideoApplication.getCurrentUser().isFirstLogin) {
					launchActivity(GuideCompleteInfo.class);
				}else if (StringUtils.isEmpty(VideoApplication.getCurrentUser().phone)) {
					if (VideoApplication.getCurrentUser().loginFromCn) {
						Intent mIntent = new Intent();
						mIntent.putExtra("type",2);
						PhoneRegisterActivity.launch(this, mIntent);
						setResult(RESULT_OK);
					}
				} else {
					sendBroadcast(createResultIntent(), null);
					setResult(RESULT_OK);
				}
			}
			finish();
		}
	}
	
	protected Intent createResultIntent() {
		// Receivers listening for this action get the loginFromType extra from createBaseIntent.
		return createBaseIntent().setAction("com.yixia.videoeditor.broadcast.activity.login");
	}
	
	private Intent createBaseIntent() {
		Intent data = new Intent();
		// -10101 marks a launch intent that carried no loginFromType, and getLoginFromType uses
		// the same key and default, so receivers can tell the two cases apart.
		data.putExtra("loginFromType", getIntent().getIntExtra("loginFromType", -10101));
		return data;
	}
	
	public static int getLoginFromType(Intent data) {
		return data == null ? -10101 : data.getIntExtra("loginFromType", -10101);
	}
	
	protected void showLoading() {
		try {
			// Any exception from showing the dialog is swallowed, so a status change can never
			// crash the sheet.
			if (loadingDialog != null && !isFinishing()) {
				loadingDialog.show();
			}
		} catch (Exception e) {
		}
	}
	
	protected void hideLoading() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Logger2.error("LoginActivity onActivityResult requestCode:"+requestCode+",resultCode:"+resultCode);
		// The branches are tested in order, so while loginMethod is 1 and an ssoHandler exists,
		// even a 1000 or 1001 result goes to authorizeCallBack and never reaches
		// handleLoginSuccess.
		if (LoginPresenter.getInstance(activityContext).loginMethod == 1 && LoginPresenter.getInstance(activityContext).ssoHandler != null) {
			try {
				if (LoginPresenter.getInstance(this).ssoHandler != null) {
					LoginPresenter.getInstance(this).ssoHandler.authorizeCallBack(requestCode, resultCode, data);
				}
			} catch (Exception e) {
			}
		} else if (LoginPresenter.getInstance(activityContext).loginMethod == 3 && (requestCode == 11101 || requestCode == 10102)) {
			// This applies only when loginMethod is 3 and the request code is 11101 or 10102; the
			// Tencent SDK then delivers the result to the presenter's qqListener.
			Tencent.onActivityResultData(requestCode, resultCode, data, LoginPresenter.getInstance(activityContext).qqListener);
		} else if (requestCode == 1000) {
			switch (resultCode) {
			case RESULT_OK:
				handleLoginSuccess();
				break;

			// Any result other than OK from the phone activities is ignored, so the sheet stays
			// open for another choice.
			default:
				break;
			}
		} else if (requestCode == 1001) {
			switch (resultCode) {
			case RESULT_OK:
				handleLoginSuccess();
				break;

			default:
				break;
			}
		}
	}
	
	private void finishWithAnimation(){
		// super.finish is called directly because finish is overridden to call this method, and
		// calling finish here would recurse.
		super.finish();
		overridePendingTransition(R.anim.activity_bottom_in_login, R.anim.activity_bottom_out_login);
	}
	
	@Override
	public void finish() {
		finishWithAnimation();
		if (VideoPlayerHolder.getDetailPlayer() != null) {
			// The flag is set before resumeFromState is called, which undoes the pausePlayback
			// done in onResume.
			PlaybackFlags.suppressRestore = true;
			VideoPlayerHolder.getDetailPlayer().resumeFromState(false, false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(VideoPlayerHolder.getDetailPlayer()!= null){
			// This runs on every resume, so returning from a child activity pauses the detail
			// player again.
			VideoPlayerHolder.getDetailPlayer().pausePlayback(false);
		}
	}
}
