/*
 * Drives sign-in by Weibo, Weixin, QQ, phone plus password and phone plus SMS code from one shared
 * presenter. Each entry method stores the calling LoginView, validates what it can, and then
 * either starts a platform SDK authorization or calls LoginApi directly. A successful SDK
 * authorization leads to a LoginApi call with the token or code it produced. LoginApi answers
 * through the callback methods at the end, which forward to whichever view was stored last. On
 * success the user is persisted, push ids are reported, and follow, channel and like data are
 * synced in background tasks.
 */
package com.yixia.videoeditor.login.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.MessageApi;
import com.yixia.videoeditor.api.UserFollowApi;
import com.yixia.videoeditor.base.common.tasks.FriendsLoadTask;
import com.yixia.videoeditor.commom.UserManager;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.LikeMark;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.api.CommentService;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.helper.EventReporter;
import com.thirdparty.weibo.auth.store.WeiboTokenStore;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that keeps one view, one Context and per-platform SDK state at a time, so a new login
 * call replaces the previous caller's view.
 */
public class LoginPresenter implements LoginApi.LoginCallback2 {

	/**
	 * Set by the entry methods: 1 for Weibo with authMode 0, 2 for Weixin, 3 for QQ, 4 for phone
	 * plus password, 5 for phone plus SMS code.
	 */
	public int loginMethod;
	public SsoHandler ssoHandler;
	public AuthInfo authInfo;
	public Oauth2AccessToken accessToken;
	/**
	 * QQ authorization listener: the base class casts the response and hands it to handleComplete.
	 */
	public IUiListener qqListener = new QqListenerBase() {

		// The token must be stored on tencent before fetchQqUserInfo runs, because the UserInfo
		// request is built from tencent.getQQToken().
		protected void handleComplete(JSONObject values) {

			Logger2.error("qqLoginListener doComplete");
			saveQqToken(values);
			fetchQqUserInfo();
		};

		public void onCancel() {
			Logger2.error("qqLoginListener onCancel");
			super.onCancel();

		}

		@Override
		public void onError(UiError e) {
			Logger2.error("qqLoginListener onError e:" + e.errorMessage);
			super.onError(e);
		}

		@Override
		public void onComplete(Object response) {
			super.onComplete(response);
			Logger2.error("qqLoginListener onComplete");

		};
	};
	private Context context;
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static LoginPresenter instance;
	protected POUser user;
	private String weiboToken;
	private String weiboRefreshToken;
	private long weiboExpiresAt;
	protected int weiboAuthMode;
	/**
	 * Created lazily by createWeixinReceiver and reset to null on unregister, so a later register
	 * builds a fresh receiver.
	 */
	private BroadcastReceiver weixinReceiver = null;
	/**
	 * State sent with the last Weixin auth request; a broadcast is acted on only if it carries the
	 * same state.
	 */
	private String weixinState;

	/**
	 * Double-checked locking, so only the first caller's Context is used at construction; later
	 * callers must use setContext to swap it.
	 */
	public static LoginPresenter getInstance(Context context) {
		if (instance == null) {
			synchronized (LoginPresenter.class) {
				if (instance == null) {
					instance = new LoginPresenter(context);
				}
			}
		}
		return instance;
	}

	/**
	 * The Context must be an Activity before loginWithQq or loginWithWeibo, since both cast it; it
	 * is also the Context receivers are registered on.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	private LoginPresenter(Context context) {
		this.context = context;
		accountService = LoginApi.getInstance(context);
		this.user = new POUser();
	}

	/**
	 * On Android 13 and later the receiver is registered as not exported, so only broadcasts from
	 * this app reach it.
	 */
	public void registerWeixinReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.yixia.videoeditor.broadcast.activity.login");
		IntentFilter weixinFilter = new IntentFilter("com.yixia.videoeditor.broadcast.activity.login.weixin");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(createWeixinReceiver(), weixinFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(createWeixinReceiver(), weixinFilter);
		}

	}

	/**
	 * Safe to call repeatedly: the null check makes extra calls do nothing.
	 */
	public void unregisterWeixinReceiver() {
		if (weixinReceiver != null) {
			context.unregisterReceiver(weixinReceiver);
			weixinReceiver = null;
		}
	}

	/**
	 * Starts Weixin authorization; the answer does not return here but arrives as a broadcast
	 * handled by the receiver from createWeixinReceiver, which must already be registered.
	 */
	public void loginWithWeixin(LoginView loginView) {
		this.view = loginView;
		loginMethod = 2;
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID");
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		if (!NetworkUtils.isNetworkAvailable(context)) {
			loginView.showToast(R.string.networkerror);
			return;
		}
		if (!wxApi.isWXAppInstalled()) {
			view.showToast(R.string.sns_weixin_uninstall);
			return;
		} else if (wxApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.SDK_INT) {
			view.showToast(R.string.sns_weixin_version_low);
			return;
		}

		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// For example, a request at millisecond time 1500000000000 gets state
		// "videoeditor1500000000000", which the receiver later compares.
		req.state = "videoeditor" + (new Date().getTime());
		weixinState = req.state;
		wxApi.sendReq(req);

	}

	public IWXAPI wxApi;

	private BroadcastReceiver createWeixinReceiver() {
		if (weixinReceiver == null) {
			weixinReceiver = new BroadcastReceiver() {
				// Only status 1 with a state equal to weixinState triggers loginByWeixin; any
				// other status, a missing state or a mismatched state is ignored with no view
				// callback.
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if ("com.yixia.videoeditor.broadcast.activity.login.weixin".equals(action)) {
						// only a successful authorization carries a code to log in with
						switch (intent.getIntExtra("status", 0)) {
						case 1:
							if (weixinState == null || !weixinState.equals(intent.getStringExtra("state"))) {
								break;
							}
							String code = intent.getStringExtra("code");
							accountService.loginByWeixin(code, LoginPresenter.this);
							break;
						default:
							break;
						}
					}
				}

			};
		}
		return weixinReceiver;
	}

	public Tencent tencent;

	public UserInfo qqUserInfo;
	private LoginView view;
	LoginApi accountService;

	/**
	 * No network check is done here; a missing or unsupported QQ app shows a hint, and an
	 * exception thrown by login is swallowed silently.
	 */
	public void loginWithQq(LoginView view) {
		this.view = view;
		loginMethod = 3;
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		// Throws ClassCastException if the stored Context is not an Activity.
		if (!tencent.isSupportSSOLogin((Activity) context)) {
			view.showToast(R.string.install_qq_hint);
			return;
		}
		if (!tencent.isSessionValid()) {
			try {
				Logger2.error("loginForQQ  login");
				tencent.login((Activity) context, "all", qqListener);

			} catch (Exception e) {
			}
		} else {
			// an existing session is only cleared here
			Logger2.error("loginForQQ  logout");
			tencent.logout(context);
		}
	}

	/**
	 * All three values must be present and non-empty; a missing key throws JSONException, which is
	 * swallowed, leaving tencent unchanged.
	 */
	public void saveQqToken(JSONObject values) {

		try {
			String token = values.getString("access_token");
			String expires = values.getString("expires_in");
			String openId = values.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				tencent.setAccessToken(token, expires);
				tencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing when tencent is null. Cancel and error are ignored, so in those cases neither
	 * LoginApi nor the view hears anything.
	 */
	final void fetchQqUserInfo() {
		if (tencent != null) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onCancel() {
				}

				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(Object response) {
					// Assumes the SDK delivers a JSONObject; a response without "figureurl" is
					// dropped.
					JSONObject jsonResponse = (JSONObject) response;
					if (jsonResponse.has("figureurl")) {
						try {
							// getString throws when "figureurl_qq_2" is absent, and the catch
							// below then skips loginByQq entirely.
							Logger2.errorMessage("figureurl_qq_2 " + jsonResponse.getString("figureurl_qq_2"));
							VideoApplication.getCurrentUser().qqIcon = jsonResponse.optString("figureurl_qq_2");
							VideoApplication.getCurrentUser().qqWeiboNick = jsonResponse.optString("nickname");
							VideoApplication.getCurrentUser().qqExpire = tencent.getExpiresIn();
							VideoApplication.getCurrentUser().qqWeiboId = tencent.getOpenId();
							VideoApplication.getCurrentUser().qqWeiboToken = tencent.getAccessToken();
							// The QQ profile and token are written onto the shared current user,
							// which is then sent as the login payload.
							accountService.loginByQq(VideoApplication.getCurrentUser(), LoginPresenter.this);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			};
			qqUserInfo = new UserInfo(context, tencent.getQQToken());
			qqUserInfo.getUserInfo(listener);
		}
	}

	/**
	 * Turns a Weibo SSO result into loginBySina; cancel and SDK errors are reported to the view as
	 * status -1.
	 */
	class WeiboListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			accessToken = Oauth2AccessToken.parseAccessToken(values);
			if (accessToken.isSessionValid()) {
				weiboToken = accessToken.getToken();
				weiboRefreshToken = accessToken.getRefreshToken();
				weiboExpiresAt = accessToken.getExpiresTime();
				accessToken.getUid();
				// Rejected before anything is saved: an empty token.
				if (StringUtils.isEmpty(weiboToken)) {
					view.showToast(R.string.weibo_login_error);
					return;
				}
				try {
					// Rejected before anything is saved: a non-positive expiry.
					if (weiboExpiresAt <= 0) {
						view.showToast(R.string.weibo_login_error);
						return;
					}
					user.weiboExpiresTime = weiboExpiresAt;
				} catch (Exception e) {
					view.showToast(R.string.weibo_login_error);
					return;
				}
				// The token is persisted before the server login, so it is stored even if
				// loginBySina later fails.
				WeiboTokenStore.saveToken(context, accessToken);
				// The expiry is sent in seconds: for example, 1500000000000 becomes "1500000000".
				accountService.loginBySina(weiboAuthMode, weiboToken, weiboRefreshToken, String.valueOf(accessToken.getExpiresTime() / 1000), LoginPresenter.this);

			} else {
				// When the session is invalid, any "code" in the bundle is appended to the error
				// text for display.
				String code = values.getString("code");
				String message = context.getString(R.string.weibo_login_error);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				view.showMessage(message);
			}
		}

		@Override
		public void onCancel() {
			view.onLoginError(-1);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			view.onLoginError(-1);
			view.showToast(R.string.sns_weibo_authorize_error);
		}

	}

	/**
	 * Adapter that casts each completion to JSONObject and passes it to handleComplete, which
	 * subclasses override; error only logs and cancel does nothing.
	 */
	class QqListenerBase implements IUiListener {
		@Override
		public void onComplete(Object response) {
			Logger2.errorMessage("ok");
			handleComplete((JSONObject) response);
		}

		protected void handleComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
			Logger2.errorMessage("onError: " + e.errorDetail);
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * loginMethod changes only for authMode 0; other modes keep the earlier value. authInfo is
	 * built once and reused, while each call creates a new SsoHandler on the current Activity.
	 */
	public void loginWithWeibo(LoginView view, final int authMode) {
		this.view = view;

		if (authMode == 0) {
			loginMethod = 1;
		}
		if (!NetworkUtils.isNetworkAvailable(context)) {
			view.showToast(R.string.networkerror);
			return;
		}

		try {
			weiboAuthMode = authMode;
			if (authInfo == null) {
				authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://www.videoeditor.example", "follow_app_official_microblog");
			}
			ssoHandler = new SsoHandler((Activity) context, authInfo);
			ssoHandler.authorize(new WeiboListener());
		} catch (Exception e) {
			Logger2.error("AuthDialogListener e:" + e.getMessage());
		}
	}

	/**
	 * Checks run in order: network, empty phone, phone format, empty password, then length 6 to 20
	 * inclusive. For example, 5 characters fails and 20 passes.
	 */
	public void loginWithPhonePassword(LoginView view) {
		loginMethod = 4;
		this.view = view;
		if (!NetworkUtils.isNetworkAvailable(context)) {
			view.showToast(R.string.networkerror);
			return;
		}

		if (view.getPhoneNumber().length() == 0) {
			view.showToast(R.string.phone_number_empty_text);
			return;
		}

		if (!LoginUtil.getInstance(context).isPhoneValid(view.getPhoneNumber())) {
			view.showToast(R.string.phone_number_error_text);
			return;
		}
		String pass = view.getPassword();
		if (StringUtils.isEmpty(pass)) {
			view.showToast(R.string.password_error);
			return;
		}
		if (view.getPassword().length() < 6 || view.getPassword().length() > 20) {
			view.showToast(R.string.password_length_error);
			return;
		}
		accountService.loginByPhone(view.getPhoneNumber(), view.getPassword(), this);
	}

	/**
	 * Only the typed captcha is checked here; captchaId is passed through unvalidated to
	 * checkCaptcha.
	 */
	public void requestPhoneCode(String captchaId, LoginView view) {
		this.view = view;
		if (!NetworkUtils.isNetworkAvailable(context)) {
			view.showToast(R.string.networkerror);
			return;
		}
		if (StringUtils.isEmpty(view.getCaptcha())) {
			view.showToast(R.string.imagecode_empty_text);
			return;
		}
		accountService.checkCaptcha(captchaId, view.getCaptcha(), this);
	}

	/**
	 * Validates the phone the same way as the login methods; captchaId, captchaCode and isRegister
	 * are passed to sendSmsCode unchecked.
	 */
	public void requestRegisterCode(String captchaId, String captchaCode, boolean isRegister, LoginView view) {
		this.view = view;
		if (!NetworkUtils.isNetworkAvailable(context)) {
			view.showToast(R.string.networkerror);
			return;
		}
		if (view.getPhoneNumber().length() == 0) {
			view.showToast(R.string.phone_number_empty_text);
			return;
		}
		if (!LoginUtil.getInstance(context).isPhoneValid(view.getPhoneNumber())) {
			view.showToast(R.string.phone_number_error_text);
			return;
		}
		accountService.sendSmsCode(view.getPhoneNumber(), view.getLoginType(), captchaId, captchaCode, 1, isRegister, this);
	}

	public void loginWithPhoneCaptcha(int loginFrom, LoginView view) {
		loginMethod = 5;
		this.view = view;
		if (!NetworkUtils.isNetworkAvailable(context)) {
			view.showToast(R.string.networkerror);
			return;
		}
		if (view.getPhoneNumber().length() == 0) {
			view.showToast(R.string.phone_number_empty_text);
			return;
		}
		if (!LoginUtil.getInstance(context).isPhoneValid(view.getPhoneNumber())) {
			view.showToast(R.string.phone_number_error_text);
			return;
		}
		// a password is required unless the login type is 2
		if (view.getLoginType() != 2) {
			String pass = view.getPassword();
			if (StringUtils.isEmpty(pass)) {
				view.showToast(R.string.password_error);
				return;
			}
			if (view.getPassword().length() < 6 || view.getPassword().length() > 20) {
				view.showToast(R.string.password_length_error);
				return;
			}
		}
		String captcha = view.getCaptcha();
		if (StringUtils.isEmpty(captcha)) {
			view.showToast(R.string.captcha_error_text);
			return;
		}
		// The password is sent even when login type 2 skipped its checks.
		accountService.verifySmsCode(view.getPhoneNumber(), view.getLoginType(), view.getCaptcha(), view.getPassword(), loginFrom, view.getInviteCode(), this);
	}

	/**
	 * Local state is saved before the view is told, so the view can read the stored user.
	 */
	@Override
	public void onSuccess(int loginType, POUser user) {
		onUserLoggedIn(user);
		if (view != null) {
			view.onLoginSuccess(loginType, user);
		}

	}

	/**
	 * Saves the user to prefs, account JSON and the in-memory manager, reports push ids, refreshes
	 * app login state, loads friends and starts background sync.
	 */
	protected void onUserLoggedIn(POUser user) {
		UserManager.saveUserToPrefs(context, user);
		UserManager.saveAccountJson(context, user);
		UserManager.getInstance().setUser(user);

		// report this device's push registration ids for the logged-in user
		if (user != null && StringUtils.isNotEmpty(user.token)) {
			if (DeviceUtils.isMIUI()) {
				final String regId = MiPushClient.getRegId(VideoApplication.getInstance());
				if (regId != null && !"".equals(regId)) {

					new AsyncTask<Void, Void, Boolean>() {

						@Override
						protected Boolean doInBackground(Void... params) {
							return MessageApi.reportDeviceStatus(3, regId);
						}
					}.execute();
				}

			} else {
				if (StringUtils.isNotEmpty(VideoApplication.getApp().pushClientId)) {

					new AsyncTask<Void, Void, Boolean>() {

						@Override
						protected Boolean doInBackground(Void... params) {
							return MessageApi.reportDeviceStatus(15, VideoApplication.getApp().pushClientId);
						}
					}.execute();
				}

				PushAgent agent = PushAgent.getInstance(VideoApplication.getApp());

				final String regId = agent.getRegistrationId();

				if (regId != null && !StringUtils.isEmpty(regId)) {
					new AsyncTask<Void, Void, Boolean>() {

						@Override
						protected Boolean doInBackground(Void... params) {
							return MessageApi.reportDeviceStatus(14, regId);
						}
					}.execute();
				}
			}
		}

		VideoApplication.getApp().refreshLoginState();
		new FriendsLoadTask(context, VideoApplication.getUserSuid(), VideoApplication.getUserToken()).execute(new String[0]);
		// The register event is reported only on the first login.
		if (user.isFirstLogin) {
			EventReporter.reportRegisterSuccess(context);
		}

		// Uploads the follow list, whose result is ignored, then marks channels and likes
		// comments; it returns true only if both of the latter succeed.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				UserFollowApi.uploadFollowList();

				boolean okBatchMark = UserFollowApi.batchMarkChannels();

				boolean okLike = new CommentService().likeComment();
				return okBatchMark && okLike;
			}

			// Runs on the calling thread before the background work, broadcasting that user data
			// changed.
			protected void onPreExecute() {
				super.onPreExecute();
				Intent intent = new Intent("com.yixia.ui.my.android.USER_ACTION_UPDATE");
				context.sendBroadcast(intent);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Local likes are cleared only after both uploads succeed, so they are kept if
				// either fails.
				if (result == true)
					new LikeMark().clearLikes();

			}
		}.execute();
	}

	/**
	 * Every callback below forwards only when a view has been stored; otherwise the event is
	 * dropped.
	 */
	@Override
	public void onFailure(int statusCode) {
		if (view != null)
			view.onLoginError(statusCode);
	}

	@Override
	public void onStart(int loginType) {
		if (view != null)
			view.onStatusChanged(loginType);
	}

	/**
	 * The login-finished callback is mapped to onLogout on the view.
	 */
	@Override
	public void onFinish() {
		if (view != null) {
			view.onLogout();
		}
	}

	/**
	 * This overload shows text in a message dialog, while onFailure(int) passes a status code.
	 */
	@Override
	public void onFailure(String title) {
		if (view != null) {
			view.showMessage(title);
		}
	}

	@Override
	public void onErrorResId(int resId) {
		if (view != null) {
			view.showToast(resId);
		}

	}

	/**
	 * Captcha results go to onCodeSent with the code and its URL.
	 */
	@Override
	public void onCaptchaChecked(String code, String code_url) {
		if (view != null) {
			view.onCodeSent(code, code_url);
		}
	}

	@Override
	public void onSuccessBind(int from, POUser user) {
		if (view != null) {
			view.onRegisterSuccess(from, user);
		}

	}

	/**
	 * A captcha error is shown as a warning, not a toast.
	 */
	@Override
	public void onCaptchaError(String error) {
		if (view != null) {
			view.showWarning(error);
		}

	}

	@Override
	public void onErrorMessage(String message) {
		if (view != null) {
			view.showToastText(message);
		}
	}

	/**
	 * After an SMS is sent, the view is asked to refresh.
	 */
	@Override
	public void onSmsSent() {
		if (view != null) {
			view.onRefreshRequired();
		}
	}

}
