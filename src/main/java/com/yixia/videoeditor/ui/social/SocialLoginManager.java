/*
 * Drives login through Weibo, QQ, WeChat or phone number and password, plus a session sign check,
 * and reports every outcome to one SocialLoginCallback. Each entry point sets loginType, validates
 * locally, then posts parameters to a server endpoint in an AsyncTask. On success the response is
 * parsed into the shared user, stored through persistUser and reported with onLoginCode(200).
 * Weibo and QQ go through their SDK listeners before submitting. WeChat only sends an auth request
 * here, and the code it returns must later be passed to submitWxLogin. One instance is kept per
 * process and rebound to whichever Activity last called getInstance, while the callback set
 * earlier stays in place, so each screen should call setCallback after getInstance.
 */
package com.yixia.videoeditor.ui.social;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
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
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.UserApi;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.commom.UserManager;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.Md5Utils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POUser;
import com.yixia.widget.toast.ToastUtil;
import com.thirdparty.weibo.auth.store.WeiboTokenStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialLoginManager {

	/**
	 * Result object that every successful submit parses the server response into and then stores;
	 * it is created once per instance, so successive logins reuse and overwrite the same POUser.
	 */
	protected POUser user;
	private SocialLoginCallback callback;
	private Activity activity;

	/**
	 * Process-wide instance, read and written only under the class lock in getInstance.
	 */
	private static SocialLoginManager instance;

	/**
	 * Creates the instance on the first call. When a different Activity is passed, the instance is
	 * rebound to it and both SDK API objects are dropped so they get rebuilt against the new
	 * Activity: weiboApi right away, wxApi lazily in loginWeixin. The Tencent object and the
	 * callback are kept across rebinds.
	 */
	public static SocialLoginManager getInstance(Activity activity) {
		synchronized (SocialLoginManager.class) {
			if (instance == null) {
				instance = new SocialLoginManager(activity);
			} else if (instance.activity != activity) {
				instance.activity = activity;
				instance.weiboApi = null;
				instance.wxApi = null;
				instance.initWeiboApi();
			}
		}
		return instance;
	}

	public SocialLoginManager(Activity activity) {
		this.activity = activity;
		// Fields of this class have no initialiser, so user is always null at this point and a
		// fresh POUser is always created.
		if (user == null) {
			user = new POUser();
		}
		initWeiboApi();
	}

	// 微博sdk初始化
	private IWeiboShareAPI weiboApi;

	/**
	 * Builds the share API only when none exists; getInstance sets weiboApi to null first so that
	 * a new Activity gets its own.
	 */
	public void initWeiboApi() {
		if (weiboApi == null) {
			weiboApi = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
		}
	}

	public void setCallback(SocialLoginCallback callback) {
		this.callback = callback;
	}

	public SocialLoginCallback getCallback() {
		return this.callback;
	}

	/* 1 新浪微博登录 */
	public int loginType;
	private AuthInfo authInfo;
	private SsoHandler ssoHandler;
	/**
	 * Values from the last Weibo authorization whose session was valid, filled in by
	 * WeiboAuthCallback.onComplete.
	 */
	private Oauth2AccessToken weiboToken;
	private String weiboAccessToken;
	private long weiboExpiresTime;
	private String weiboRefreshToken;

	/**
	 * Null until loginWeibo has run; every loginWeibo call replaces it with a new handler.
	 */
	public SsoHandler getSsoHandler() {
		return ssoHandler;
	}

	/**
	 * Sets loginType to 1 (QQ uses 2, WeChat 3, phone 4) and starts authorization with a new
	 * AuthInfo and SsoHandler; the outcome arrives later in WeiboAuthCallback, and loginType is
	 * echoed back as the type of each error callback.
	 */
	public void loginWeibo() {
		loginType = 1;
		/* 微博授权 */
		authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://www.videoapp.example", "follow_app_official_microblog");
		ssoHandler = new SsoHandler(activity, authInfo);
		ssoHandler.authorize(new WeiboAuthCallback());
	}

	/* 微博登录认证 */
	class WeiboAuthCallback implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// Only a session-valid token goes on to the checks below; any other token reports
			// error 1026.
			weiboToken = Oauth2AccessToken.parseAccessToken(values);
			if (weiboToken.isSessionValid()) {
				weiboAccessToken = weiboToken.getToken();
				weiboRefreshToken = weiboToken.getRefreshToken();
				weiboExpiresTime = weiboToken.getExpiresTime();
				weiboToken.getUid();

				// Error 1025 means no access token came back; 1026 below means the expiry time is
				// zero or negative.
				if (StringUtils.isEmpty(weiboAccessToken)) {
					if (callback != null) {
						callback.onLoginErrorRes(loginType, 1025, R.string.weibo_login_error);// 获取Token失败
					}
					return;
				}

				try {
					if (weiboExpiresTime <= 0) {
						if (callback != null) {
							callback.onLoginErrorRes(loginType, 1026, R.string.weibo_login_error);// 没有过期时间，也是授权失败
						}
						return;
					}
				} catch (Exception e) {

				}

				if (StringUtils.isEmpty(weiboAccessToken)) {
					if (callback != null) {
						callback.onLoginErrorRes(loginType, 1025, R.string.weibo_login_error);
					}
					return;
				}
				// The token is stored before the server call, so it is kept even when the server
				// login then fails.
				WeiboTokenStore.save(activity, weiboToken);
				// getExpiresTime is in milliseconds and the server gets seconds, so 3600000 is
				// sent as "3600".
				submitWeiboLogin(weiboAccessToken, weiboRefreshToken, String.valueOf(weiboToken.getExpiresTime() / 1000));
			} else {
				if (callback != null) {
					callback.onLoginErrorRes(loginType, 1026, R.string.weibo_login_error);
				}
				return;
			}

		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Every SDK exception maps to error 1027 with its own string resource.
			if (callback != null) {
				callback.onLoginErrorRes(loginType, 1027, R.string.sns_weibo_authorize_error);
			}
		}

		@Override
		public void onCancel() {
			if (callback != null) {
				// A cancel is reported with type -1 rather than loginType.
				callback.onAuthCancel(-1);
			}
		}
	};

	/* QQ登录 */
	private Tencent tencent;
	/**
	 * Installs the returned token and openid on the Tencent object first, then fetches the
	 * profile; the order matters because fetchQqUserInfo builds its UserInfo from
	 * tencent.getQQToken().
	 */
	IUiListener qqListener = new BaseQqListener() {
		@Override
		protected void handleQqUserInfo(JSONObject values) {
			handleQqToken(values);
			fetchQqUserInfo();
		}
	};

	/**
	 * Requires the QQ app to be installed and only then sets loginType to 2. If a session is
	 * already valid, it logs out and reports error 2 instead of logging in, so the next call
	 * starts a fresh login.
	 */
	public void loginQq() {
		if (!isQqInstalled(activity)) {
			ToastUtil.showShort(R.string.install_qq_hint);
			return;
		}
		loginType = 2;
		if (tencent == null) {
			// Created with the application context, so it survives Activity rebinds in
			// getInstance.
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", VideoApplication.getInstance().getApplicationContext());
		}

		if (!tencent.isSessionValid()) {
			tencent.login(activity, "all", qqListener);
		} else {
			tencent.logout(activity);
			if (callback != null) {
				callback.onLoginErrorMsg(loginType, 2, "QQ cannot be valid");
			}
		}

	}

	/**
	 * Scans every installed package for the QQ package name; a null list counts as not installed.
	 */
	public static boolean isQqInstalled(Activity context) {
		PackageManager pManager = context.getPackageManager();
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);
		if (paklist != null) {
			for (int i = 0; i < paklist.size(); i++) {
				PackageInfo pak = paklist.get(i);
				if (pak.packageName.equals("com.tencent.mobileqq")) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Hands out the same listener used in loginQq, so results routed through it continue with the
	 * token and profile steps.
	 */
	public IUiListener getQqListener() {
		return qqListener;
	}

	/**
	 * All three of access_token, expires_in and openid must be non-empty to be applied; a missing
	 * key throws from getString and ends the method with nothing applied.
	 */
	private void handleQqToken(JSONObject values) {// 处理登陆QQ后获得的token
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
	 * Requests the QQ profile. Only a response containing figureurl copies avatar and nickname,
	 * plus the session's expiry, openid and token, onto the current application user and then
	 * calls submitQqLogin. Cancel and error do nothing, so the callback hears nothing in those
	 * cases.
	 */
	final void fetchQqUserInfo() {
		if (tencent != null) {
			IUiListener listener = new IUiListener() {// 获取QQ用户信息
				@Override
				public void onCancel() {

				}

				@Override
				public void onComplete(final Object values) {
					final JSONObject json = (JSONObject) values;
					if (json.has("figureurl")) {
						try {
							// getString throws when figureurl_qq_2 is absent, which jumps to the
							// catch and skips submitQqLogin even though figureurl was present.
							Logger2.errorMessage("figureurl_qq_2 " + json.getString("figureurl_qq_2"));
							VideoApplication.getCurrentUser().qqIcon = json.optString("figureurl_qq_2");
							VideoApplication.getCurrentUser().qqWeiboNick = json.optString("nickname");
							VideoApplication.getCurrentUser().qqExpire = tencent.getExpiresIn();
							VideoApplication.getCurrentUser().qqWeiboId = tencent.getOpenId();
							VideoApplication.getCurrentUser().qqWeiboToken = tencent.getAccessToken();
							submitQqLogin();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onError(UiError arg0) {

				}
			};
			// Stored in AppGlobals.userInfo, replacing any earlier instance.
			AppGlobals.userInfo = new UserInfo(activity, tencent.getQQToken());
			AppGlobals.userInfo.getUserInfo(listener);
		}
	}

	/* 微信登录 */
	private IWXAPI wxApi;

	/**
	 * Sets AppGlobals.weiboShareEnabled before any check. It then reports 1028 when WeChat is not
	 * installed and 1029 when its supported API level is below the SDK's, and otherwise sends the
	 * auth request. No server call happens here.
	 */
	public void loginWeixin() {
		AppGlobals.weiboShareEnabled = true;
		loginType = 3;
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WEIXIN_APP_ID", false);
			wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		}
		if (!wxApi.isWXAppInstalled()) {
			if (callback != null) {
				callback.onLoginErrorRes(loginType, 1028, R.string.sns_weixin_uninstall);
			}
			return;
		}
		if (wxApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.SDK_INT) {
			if (callback != null) {
				callback.onLoginErrorRes(loginType, 1029, R.string.sns_weixin_version_low);
			}
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// A fixed prefix plus the current time in milliseconds, so each request carries a
		// different state value.
		req.state = "videoapp" + (new Date().getTime());
		wxApi.sendReq(req);
	}

	/* 手机登录 */
	public void loginByPhone() {
		// Checks run in this order: phone empty, phone format, password empty, password length,
		// network; then the submit. Every validation error uses code 1030 with a different
		// resource. Without a callback the phone stays null and fails the first check, so nothing
		// is submitted.
		loginType = 4;
		String phoneStr = null;
		String passwordStr = null;

		if (callback != null) {
			phoneStr = callback.getPhone();
		}
		if (StringUtils.isEmpty(phoneStr)) {
			if (callback != null) {
				callback.onLoginErrorRes(loginType, 1030, R.string.phone_number_empty_text);
			}
			return;
		}
		if (!isValidPhone(phoneStr)) {
			if (callback != null) {
				callback.onLoginErrorRes(loginType, 1030, R.string.phone_number_error_text);
			}
			return;
		}

		if (!isValidPhone(phoneStr)) {
			if (callback != null) {
				callback.onLoginErrorRes(loginType, 1030, R.string.phone_number_error_text);
			}
			return;
		}

		if (callback != null) {
			passwordStr = callback.getPassword();
		}
		if (StringUtils.isEmpty(passwordStr)) {
			if (callback != null) {
				callback.onLoginErrorRes(loginType, 1030, R.string.password_error);
			}
			return;
		} else if (!(passwordStr.length() >= 6 && passwordStr.length() <= 20)) {
			if (callback != null) {
				callback.onLoginErrorRes(loginType, 1030, R.string.password_length_error);
			}
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			if (callback != null) {
				callback.onNoNetwork();
			}
			return;
		}
		submitPhoneLogin(phoneStr, passwordStr);
	}

	protected boolean isValidPhone(String phoneStr) {
		// Anchored at both ends: an optional +86 or 86 prefix, then 1 and exactly ten more digits.
		// So 13812345678 and +8613812345678 match, while 23812345678 and 1381234567 do not.
		Pattern pattern = Pattern.compile("^((\\+86)|(86))?[1]\\d{10}$");
		Matcher matcher = pattern.matcher(phoneStr);
		return matcher.find();
	}

	/* 微博登录提交信息到服务端 */
	private void submitWeiboLogin(String accessToken, String refreshToken, String expires) {
		// Empty values are left out instead of sent blank, and agent is added only when a callback
		// is set.
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (StringUtils.isNotEmpty(accessToken)) {
			params.put("weiboToken", accessToken);
		}
		if (StringUtils.isNotEmpty(refreshToken)) {
			params.put("refreshToken", refreshToken);
		}
		if (StringUtils.isNotEmpty(expires)) {
			params.put("expire", expires);
		}
		if (callback != null) {
			params.put("agent", callback.getAgent());
		}
		params.put("withSign", "liveapp");
		params.put("channel", VideoApplication.getConfig().getChannel());
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				if (callback != null) {
					callback.showLoading();
				}
			}

			@Override
			protected String doInBackground(Void... voids) {
				String url = HttpUtils.getBaseUrl() + "sinasso.json";// 微博登录
				return HttpUtils.request(url, params);
			}

			@Override
			protected void onPostExecute(String response) {
				this.handleResult(response);
			}

			protected void handleResult(String response) {
				// On failure the server's msg is shown as a toast and no callback method is
				// called; a response that is not JSON shows nothing.
				if (ResponseParser.isSuccess(response)) {
					ResponseParser.parseUser(response, user);
					persistUser();
					if (callback != null) {
						callback.onLoginCode(200);
					}
				} else {
					try {
						JSONObject jsonObject = new JSONObject(response);
						ToastUtil.showShortText(jsonObject.optString("msg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}

	/* QQ登录提交信息到服务端 */
	private void submitQqLogin() {
		// Reads the values that fetchQqUserInfo just copied onto the current application user.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("weiboToken", VideoApplication.getCurrentUser().qqWeiboToken);
		params.put("expire", VideoApplication.getCurrentUser().qqExpire);
		params.put("weiboId", VideoApplication.getCurrentUser().qqWeiboId);
		params.put("icon", VideoApplication.getCurrentUser().qqIcon);
		params.put("withSign", "liveapp");
		try {
			// The nickname is URL-encoded as UTF-8; the other values are sent as stored.
			params.put("nick", URLEncoder.encode(VideoApplication.getCurrentUser().qqWeiboNick, "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (callback != null) {
			params.put("agent", callback.getAgent());
		}
		params.put("channel", VideoApplication.getConfig().getChannel());
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				if (callback != null) {
					callback.showLoading();
				}
			}

			@Override
			protected String doInBackground(Void... voids) {
				String url = HttpUtils.getBaseUrl() + "qqsso.json";// QQ登录
				return HttpUtils.request(url, params);
			}

			@Override
			protected void onPostExecute(String response) {
				this.handleResult(response);
			}

			protected void handleResult(String response) {
				if (ResponseParser.isSuccess(response)) {
					ResponseParser.parseUser(response, user);
					try {
						Oauth2AccessToken weiqqToken = new Oauth2AccessToken(user.getWeiboToken(), String.valueOf(user.weiboExpiresTime));

					} catch (Exception e) {
						e.printStackTrace();
					}
					persistUser();
					if (callback != null) {
						callback.onLoginCode(200);
					}
				} else {
					try {
						JSONObject jsonObject = new JSONObject(response);
						ToastUtil.showShortText(jsonObject.optString("msg"));
					} catch (JSONException e) {

					}

				}
			}
		}.execute();
	}

	/* QQ授权回调 */
	class BaseQqListener implements IUiListener {
		@Override
		public void onComplete(Object values) {
			Logger2.errorMessage("ok");
			handleQqUserInfo((JSONObject) values);
		}

		/**
		 * Hook that onComplete calls with the response cast to JSONObject; empty here and
		 * overridden by qqListener.
		 */
		protected void handleQqUserInfo(JSONObject values) {

		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(UiError msg) {
			Logger2.errorMessage("onError: " + msg.errorDetail);
		}
	}

	/**
	 * 提交手机登录
	 */
	protected void submitPhoneLogin(String phone, String pwd) {
		// Hides the keyboard, then sends the phone number with the MD5 of the password and type
		// md5. Unlike the social submits, no agent or channel is sent.
		if (activity != null) {
			DeviceUtils.hideSoftInput(activity);
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("type", "md5");
		params.put("pwd", Md5Utils.md5(pwd));
		params.put("othertype", String.valueOf(0));
		params.put("withSign", "liveapp");
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				if (callback != null) {
					callback.showLoading();
				}
			}

			@Override
			protected String doInBackground(Void... voids) {
				String url = HttpUtils.getBaseUrl() + "login.json";// 手机登录
				return HttpUtils.request(url, params);
			}

			@Override
			protected void onPostExecute(String response) {
				this.handleResult(response);
			}

			protected void handleResult(String response) {
				if (ResponseParser.isSuccess(response)) {
					ResponseParser.parseUser(response, user);
					try {
						/* 设置各种Token */
						Oauth2AccessToken accessToken = new Oauth2AccessToken(user.getWeiboToken(), String.valueOf(user.weiboExpiresTime));
						/* 保存微博信息 */
						WeiboTokenStore.save(activity, accessToken);
					} catch (Exception e) {
						e.printStackTrace();
					}
					persistUser();
					if (callback != null) {
						callback.onLoginCode(200);
					}
				} else {
					// A non-empty failure response passes the server's message as error 1030; an
					// empty or null response is reported as no network.
					if (StringUtils.isNotEmpty(response)) {
						if (callback != null) {
							callback.onLoginErrorMsg(loginType, 1030, ResponseParser.getMsg(response));
						}
					} else {
						// 未启动网络
						if (callback != null) {
							callback.onNoNetwork();
						}
					}
				}
			}
		}.execute();
	}

	/* 保存通过接口返回的用户信息对象 */
	protected void persistUser() {
		// Writes the user to preferences and to the account JSON, then makes it the application's
		// current user.
		UserManager.saveUserToPrefs(activity, user);
		UserManager.saveAccountJson(activity, user);
		VideoApplication.setCurrentUser(user);
	}

	/* 提交微信登录 */
	public void submitWxLogin(final String code) {
		// Unlike the other submits, the parameters are built inside doInBackground, so
		// callback.getAgent runs on the worker thread. Any exception there leaves result null, and
		// that null is passed to handleResult.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				if (callback != null) {
					callback.showLoading();
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				try {
					HashMap<String, Object> args = new HashMap<String, Object>();
					args.put("code", code);
					if (callback != null) {
						args.put("agent", callback.getAgent());
					}
					args.put("channel", VideoApplication.getConfig().getChannel());
					args.put("withSign", "liveapp");
					String url = HttpUtils.getBaseUrl() + "wxsso.json";// 微信登录
					result = HttpUtils.request(url, args);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				this.handleResult(result);
			}

			protected void handleResult(String result) {
				if (ResponseParser.isSuccess(result)) {
					ResponseParser.parseUser(result, user);
					persistUser();
					if (callback != null) {
						callback.onLoginCode(200);
					}
				} else {
					// Any failure only shows a retry toast; the callback gets no error call.
					ToastUtil.showShort(R.string.login_retry);
				}
			}

		}.execute();
	}

	/* 检查Sign是否过期 */
	public void checkSignStatus() {
		// Requires a callback to be set, because doInBackground calls its session getters without
		// a null check.
		new SignCheckTask().execute();
	}

	private class SignCheckTask extends ThreadTask<Void, Void, Boolean> {

		private String signErrorMsg;

		@Override
		protected void onPreExecute() {
			if (callback != null) {
				callback.showLoading();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = UserApi.checkLogin(callback.getSessionId(), callback.getSessionToken(), callback.getSessionSecret());
			if (result) {
				// When the session check passes and the logged-in user has a sign holder whose
				// sign is empty, a new sign is requested. If that fails, result becomes false with
				// a message; in every other case signErrorMsg stays null.
				if (VideoApplication.isLoggedIn() && VideoApplication.getCurrentUser().mPoYizhiboSign != null) {
					if (StringUtils.isEmpty(VideoApplication.getCurrentUser().mPoYizhiboSign.sign)) {
						boolean ret = UserApi.saveYizhiboSign(VideoApplication.getToken());
						if (!ret) {
							result = false;
							signErrorMsg = "获取sign失败";
						}
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Reports the result and then hides the loading shown in onPreExecute.
			if (callback != null) {
				callback.onSignChecked(result, signErrorMsg);
				callback.hideLoading();
			}
		}
	}

}
