/*
 * Lets another app ask this app for a login. The launching intent carries an app ID, secret,
 * package and activity name, and unless both ID and secret are present the screen stays blank.
 * When they are, onCreate binds the views to SocialLoginManager, which reports back through the
 * SocialLoginCallback methods. No button acts until checkSignStatus reports success to
 * onSignChecked, which sets loginSuccess and builds userBean from the current user's
 * mPoYizhiboSign. A callback code of 200, or the logged-in button, then broadcasts the user fields
 * to the caller's package, and finish always ends the whole process.
 */
package com.yixia.videoeditor.ui.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tauth.Tencent;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.utils.AppVersionUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.widget.toast.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tv.xiaoka.user.miaopai.MiaoPaiUserBean;

/**
 * Acts as the click listener for every button and as the callback SocialLoginManager reports to;
 * getSessionId, getSessionToken and getSessionSecret return the intent's app ID, secret and
 * package to the manager.
 */
public class OpenLoginActivity extends BaseActivity implements
        View.OnClickListener, SocialLoginCallback {

    private TextView titleLeftView;
    private RelativeLayout noLoginLayout;
    private RelativeLayout loggedInLayout;

    private EditText phoneEditText;
    private EditText passwordEditText;
    private TextView loginButton;
    private TextView loginButton2;

    private ImageView weiboButton;
    private ImageView weixinButton;
    private ImageView qqButton;

    private SocialLoginManager loginManager;
    private String appId;
    private String appSecret;
    private String packageName;
    private String activityName;
    /**
     * Stays null until a sign check succeeds or a code-200 callback arrives;
     * sendLoginResultBroadcast reads every field it sends from this bean.
     */
    private MiaoPaiUserBean userBean = null;
    private ProgressDialog loadingDialog;
    /**
     * Gates onClick: while it is false, every tap only reruns the sign check instead of acting on
     * the button.
     */
    private boolean loginSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_openlogin);
         if(getIntent() != null && getIntent().getExtras() != null) {
        	 Bundle bundle = getIntent().getExtras();
        	 appId = bundle.getString("appID");
        	 appSecret = bundle.getString("appSecret");
        	 packageName = bundle.getString("package");
        	 activityName = bundle.getString("activityname");
        	 // Views are bound only inside this branch, so with a missing ID or secret initViews
        	 // never runs and loginManager stays null.
        	 if(!StringUtils.isEmpty(appId) && !StringUtils.isEmpty(appSecret)) {
        		 loginManager = SocialLoginManager.getInstance((Activity) this);
        		 loginManager.setCallback(this);
        		 
        		 initViews();
        		 bindClickListeners();
        		 
        		 // 判断登录态
        		 if (VideoApplication.isLoggedIn()) {
        			 noLoginLayout.setVisibility(View.GONE);
        			 loggedInLayout.setVisibility(View.VISIBLE);
        		 } else {
        			 loggedInLayout.setVisibility(View.GONE);
        			 noLoginLayout.setVisibility(View.VISIBLE);
        		 }
        		 // The sign check starts at once, so loginSuccess and userBean can be filled in
        		 // before the first tap.
        		 if(loginManager != null) {
        			 loginManager.checkSignStatus();
        		 }
        	 }
         }
    }

    /**
     * Left empty, so an intent delivered to this running instance is ignored and the extras read
     * in onCreate stay in use.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    }
    
    private void initViews() {
        titleLeftView = (TextView) findViewById(R.id.titleLeft);

        noLoginLayout = (RelativeLayout) findViewById(R.id.nologin);
        loggedInLayout = (RelativeLayout) findViewById(R.id.logined);

        phoneEditText = (EditText) findViewById(R.id.phone_textview);
        passwordEditText = (EditText) findViewById(R.id.password_textview);
        loginButton = (TextView) findViewById(R.id.login_button);
        loginButton2 = (TextView) findViewById(R.id.login_button2);

        weiboButton = (ImageView) findViewById(R.id.login_weibo_button);
        weixinButton = (ImageView) findViewById(R.id.login_weixin_button);
        qqButton = (ImageView) findViewById(R.id.login_qq_button);
    }

    private void bindClickListeners() {
        titleLeftView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginButton2.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
    }
    
    private void sendLoginResultBroadcast() {
    	// With no user data yet, a retry toast is shown and the sign check runs again instead of
    	// sending anything; the next tap tries again.
    	if(userBean == null && loginManager != null) {
    		ToastUtil.showShortTextInContext(this, "正尝试重试...");
    		loginManager.checkSignStatus();
    	} else {
    		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent("com.yixia.live.activity.Login");
					// With no target package there is nowhere to send the broadcast, so the screen
					// just closes.
					if (StringUtils.isEmpty(packageName)) {
						finish();
						return;
					}
					intent.setPackage(packageName);
					// The avatar, mid, birthday and nickname pass through
					// StringUtils.unicodeToUtf8, while mtoken, openid and sign are sent unchanged.
					intent.putExtra("avatar", StringUtils.unicodeToUtf8(userBean.getAvatar()));
					intent.putExtra("mid", StringUtils.unicodeToUtf8(userBean.getMid()));
					intent.putExtra("birthday", StringUtils.unicodeToUtf8(userBean.getBirthday()));
					intent.putExtra("mtoken", userBean.getMtoken());
					intent.putExtra("nickname", StringUtils.unicodeToUtf8(userBean.getNickname()));
					intent.putExtra("openid", userBean.getOpenid());

					// Maps the Sex enum back to the int codes that buildUserBeanFromSign reads:
					// MAN is 1, WOMAN is 0 and anything else is 2. For example, a stored sex of 1
					// becomes MAN there and 1 again here.
					if (userBean.getSex() == MiaoPaiUserBean.Sex.MAN) {
						intent.putExtra("sex", 1);
					} else if(userBean.getSex() == MiaoPaiUserBean.Sex.WOMAN) {
						intent.putExtra("sex", 0);
					} else {
						intent.putExtra("sex", 2);
					}
					intent.putExtra("sign", userBean.getSign());
					sendBroadcast(intent);
					
					finish();
				}
			});
    	}
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /** 进程结束,杀死自己 */
    @Override
    public void finish() {
        // Killing its own process after finishing means nothing from this screen, including the
        // login manager's state, outlives it; every exit path here goes through this method.
        super.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onClick(View v) {
    	// Until onSignChecked has reported a login, any click, including the back title, only
    	// starts another sign check.
    	if(loginSuccess == false) {
    		if(loginManager != null) {
    			loginManager.checkSignStatus();
    		}
    		return;
    	}
        switch (v.getId()) {
        // 返回
        case R.id.titleLeft:
            finish();
            break;
        // 手机登录
        case R.id.login_button:
            loginManager.loginByPhone();
            break;
        // 微博登陆
        case R.id.login_weibo_button:
            loginManager.loginWeibo();
            break;
        // 微信登录
        case R.id.login_weixin_button:
            loginManager.loginWeixin();
            break;
        // qq登录
        case R.id.login_qq_button:
            loginManager.loginQq();
            break;
        // 已登录状态按钮
        case R.id.login_button2:
        	sendLoginResultBroadcast();
            break;
        default:
            break;
        }
    }
    
    /**
     * Returns null when no user is logged in, when the sign object is null or when its mid is
     * empty. Otherwise it copies the sign fields into a new bean, and the long birthday becomes a
     * decimal string, so 0 becomes "0".
     */
    public MiaoPaiUserBean buildUserBeanFromSign() {
		MiaoPaiUserBean bean = null;
		if (VideoApplication.isLoggedIn()) { // 如果已经处于登录状态
			if (VideoApplication.getCurrentUser().mPoYizhiboSign != null
					&& !StringUtils
							.isEmpty(VideoApplication.getCurrentUser().mPoYizhiboSign.mid)) {
				String mid = VideoApplication.getCurrentUser().mPoYizhiboSign.mid;
				String openid = VideoApplication.getCurrentUser().mPoYizhiboSign.openid;
				long birthday = VideoApplication.getCurrentUser().mPoYizhiboSign.birthday;
				String avatar = VideoApplication.getCurrentUser().mPoYizhiboSign.avatar;
				int sex = VideoApplication.getCurrentUser().mPoYizhiboSign.sex;
				String nickname = VideoApplication.getCurrentUser().mPoYizhiboSign.nickname;
				String mtoken = VideoApplication.getCurrentUser().mPoYizhiboSign.mtoken;
				
				bean = new MiaoPaiUserBean();
				bean.setMid(mid);
				bean.setOpenid(openid);
				bean.setAvatar(avatar);
				if (sex == 1) {
					bean.setSex(MiaoPaiUserBean.Sex.MAN);
				} else if(sex == 0){
					bean.setSex(MiaoPaiUserBean.Sex.WOMAN);
				} else {
					bean.setSex(MiaoPaiUserBean.Sex.UNKNOWN);
				}
				bean.setNickname(nickname);
				bean.setMtoken(mtoken);
				bean.setBirthday("" + birthday);
				bean.setSign(VideoApplication.getCurrentUser().mPoYizhiboSign.sign);
			}
		}
		return bean;
	}
    
    @Override
	public void onLoginCode(int loginType) {
    	hideLoading();
    	// Only code 200 builds the bean and broadcasts it; any other value just hides the dialog.
    	if(loginType == 200) {
    		userBean = buildUserBeanFromSign();
    		sendLoginResultBroadcast();
    	}
	}

	/**
	 * 无网络时回调
	 */
	@Override
	public void onNoNetwork() {
		hideLoading();
		ToastUtils.showNetworkErrorToast();
	}

	/**
	 * 用户取消授权
	 */
	@Override
	public void onAuthCancel(int loginType) {
		hideLoading();
	}

	/**
	 * 授权报错，后台返回错误信息
	 */
	@Override
	public void onLoginErrorMsg(int loginType, int code, String msg) {
		hideLoading();
		ToastUtil.showShortTextInContext(this, msg);
	}

	/**
	 * 授权报错，返回错误资源码
	 */
	@Override
	public void onLoginErrorRes(int loginType, int errorCode, int msgRes) {
		hideLoading();
		ToastUtil.showShortTextInContext(this, getString(msgRes));
	}

	@Override
	public String getAgent() {
		// May return null, because the builder returns null when encoding fails.
		return buildEncodedUserAgent();
	}

	@Override
	public void onMessage(String msg) {
		if(loginManager != null) {
			// Incoming messages are passed to submitWxLogin on the manager; nothing happens if
			// onCreate never created the manager.
			loginManager.submitWxLogin(msg);
		}
	}

	@Override
	public void showLoading() {
		showLoadingDialog();
	}

	@Override
	public void hideLoading() {
		dismissLoadingDialog();
	}

	@Override
	public String getSessionId() {
		return appId;
	}

	@Override
	public String getSessionToken() {
		return appSecret;
	}

	@Override
	public String getSessionSecret() {
		return packageName;
	}
	
	@Override
	public void onSignChecked(boolean isLogin, String msg) {
		// A failed check leaves userBean as it was and shows the message; a successful one
		// rebuilds userBean from the current sign data.
		loginSuccess = isLogin;
		if(loginSuccess) {
			userBean = buildUserBeanFromSign();
		} else {
			ToastUtil.showShortTextInContext(this, msg);
		}
	}
	
	@Override
	public String getPhone() {
		// Both fields are read only after initViews has run, and leading and trailing spaces are
		// removed.
		return phoneEditText.getText().toString().trim();
	}

	@Override
	public String getPassword() {
		return passwordEditText.getText().toString().trim();
	}

	/**
	 * 拼接系统、版本、设备型号及系统版本等信息，并进行 URL 编码，失败时返回 null
	 */
	private String buildEncodedUserAgent() {
		// The five values are joined with slashes and then URL-encoded, so every separator becomes
		// %2F; for example "a/1/c" becomes "a%2F1%2Fc".
		String encodedUserAgent = null;
		try {
			encodedUserAgent = URLEncoder.encode(
					this.getString(R.string.os)
							+ "/"
							+ AppVersionUtils.getVersionName(this)
							+ "/"
							+ VideoApplication.getInstance().getClientId()
							+ "/"
							+ DeviceUtils.getDeviceModel() + "/"
							+ DeviceUtils.getSDKVersionInt(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodedUserAgent;
	}
	
	protected void dismissLoadingDialog() {
		// Dismisses only a dialog that is showing, so repeated hideLoading calls do nothing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing before destruction keeps the dialog from staying attached to a window that is
		// being torn down.
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	protected void showLoadingDialog() {
		// The dialog is created once and reused, and it is not shown while the activity is
		// finishing.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.progessbar_toast_opeateing));
		}
		if (loadingDialog != null && !isFinishing()) {
			loadingDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Tencent result is dispatched only when the manager's loginType is 2 and the request
		// code is one of the two listed.
		if(loginManager != null && loginManager.loginType == 2) {
			// QQ 登录 / 应用吧 请求码
			if (requestCode == 11101 ||
				requestCode == 10102) {
				Tencent.onActivityResultData(requestCode, resultCode, data,
						loginManager.getQqListener());
			}
		}
	
		if(loginManager.getSsoHandler() != null) {
			// Making the dialog cancelable lets the user dismiss it while the SSO handler
			// processes the returned result.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.setCancelable(true);
			}
			loginManager.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
