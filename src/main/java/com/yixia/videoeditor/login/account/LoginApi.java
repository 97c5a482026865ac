/*
 * Runs the account network calls (phone/password, Weixin, QQ and Sina login, Sina binding,
 * image-captcha checks, and SMS code request and verification), each as a one-shot AsyncTask.
 * Every method builds a form map, posts it to a path under HttpUtils.getBaseUrl() on a background
 * thread, then on the main thread calls onFinish on the LoginCallback2 before any success or error
 * callback. Login successes pass through isLoginResponseValid, which can reject a response with
 * userStatus -2 after toasting its reason. The singleton keeps the Context from its first
 * getInstance call and uses it for resources, event reports, dialogs and preferences.
 */
package com.yixia.videoeditor.login.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.thirdparty.weibo.auth.store.WeiboTokenStore;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.result.UserInfoResult;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.UserManager;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.Md5Utils;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.helper.EventReporter;
import com.yixia.videoeditor.ui.view.AlertDialog2.AlertDialogBuilder;
import com.yixia.widget.toast.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录模块
 */

public class LoginApi {
    /**
     * Context from the first getInstance call; later calls never replace it, and onPostExecute
     * code reads strings, shows dialogs and writes preferences through it.
     */
    private Context context;
    private static LoginApi instance;

    /**
     * Double-checked lazy creation; the context argument only matters on the very first call.
     */
    public static LoginApi getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginApi.class) {
                if (instance == null) instance = new LoginApi(context);
            }
        }
        return instance;
    }

    private LoginApi(Context context) {
        this.context = context;
    }

    /**
     * 手机号登录
     *
     * @param phonenumber
     * @param password
     */
    public void loginByPhone(final String phonenumber, String password, final LoginCallback2 callback) {
        // The password is sent as its MD5 from Md5Utils, with type md5; othertype 0 and withSign
        // are fixed. The map is built on the caller's thread and only read in doInBackground.
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("phone", phonenumber);// 手机号
        hashMap.put("type", "md5");// 加密类型
        hashMap.put("pwd", Md5Utils.md5(password));// 密码
        hashMap.put("othertype", String.valueOf(0));// 其他用户类型
        hashMap.put("withSign", "yizhibo");

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }

            @Override
            protected void onPreExecute() {
                // Phone login uses flag 4 for both onStart and onSuccess.
                if (null != callback) callback.onStart(4);
            }

            /**
             * 请求
             * @param params
             * @return
             */
            protected String doRequest(Void... params) {
                return HttpUtils.post(HttpUtils.getBaseUrl() + "login.json", hashMap);
            }

            /**
             * 结果处理
             * @param result
             */
            protected void handleResult(String result) {
                // onFinish fires before anything else, so the caller can end its progress state
                // before a success or error callback arrives.
                if (null != callback) callback.onFinish();
                POUser user = new POUser();
                // A success response that isLoginResponseValid rejects gets no callback beyond
                // onFinish; the user only sees the reason toast.
                if (ResponseParser.isSuccess(result)) {
                    if (isLoginResponseValid(result)) {
                        ResponseParser.parseUser(result, user);
                        // 登录成功保存微博token
                        try {
                            // Saves the Weibo token and expiry carried in the login response
                            // through WeiboTokenStore; any exception is swallowed, so a missing or
                            // malformed token never stops the success callback.
                            Oauth2AccessToken oauth2AccessToken = new Oauth2AccessToken(user.getWeiboToken(), String.valueOf(user.weiboExpiresTime));
                            WeiboTokenStore.saveToken(context, oauth2AccessToken);
                        } catch (Exception e) {
                        }
                        EventReporter.reportLogin(context, "PHONE_LOGIN");
                        if (null != callback) callback.onSuccess(4, user);
                    }
                } else {
                    // Failure reports twice: onFailure(0) first, then either the server msg when a
                    // body came back, or a network-error toast when the result is empty.
                    if (null != callback) callback.onFailure(0);
                    if (StringUtils.isNotEmpty(result)) {
                        if (null != callback) callback.onFailure(ResponseParser.getMsg(result));
                    } else {
                        ToastUtils.showNetworkErrorToast();
                    }
                }
            }
        }.execute();
    }

    /**
     * 微信登录
     *
     * @param code
     * @param callback
     */
    public void loginByWeixin(final String code, final LoginCallback2 callback) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }

            @Override
            protected void onPreExecute() {
                // Weixin uses flag 2 for both onStart and onSuccess.
                if (null != callback) callback.onStart(2);
            }

            // The map is built on the background thread; any exception while building it or
            // posting leaves result null, and that null goes on to handleResult.
            protected String doRequest(Void... params) {
                String result = null;
                try {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("code", code);
                    hashMap.put("agent", LoginUtil.getInstance(context).getAgentString());
                    hashMap.put("channel", VideoApplication.getConfig().getChannelId());
                    hashMap.put("withSign", "yizhibo");
                    result = HttpUtils.post(HttpUtils.getBaseUrl() + "wxsso.json", hashMap);
                } catch (Exception e) {
                }
                return result;
            }

            protected void handleResult(String result) {
                if (null != callback) callback.onFinish();
                if (ResponseParser.isSuccess(result)) {
                    if (isLoginResponseValid(result)) {
                        POUser user = new POUser();
                        ResponseParser.parseUser(result, user);
                        if (null != callback) callback.onSuccess(2, user);
                        EventReporter.reportLogin(context, "WEIXIN");
                    }
                } else {
                    // Every non-success response maps to the login_retry string resource; the
                    // server message is not passed on.
                    if (null != callback) callback.onErrorResId(R.string.login_retry);
                }
            }
        }.execute();
    }

    /**
     * QQ登录
     *
     * @param mPOUser
     * @param callback
     */
    public void loginByQq(final POUser mPOUser, final LoginCallback2 callback) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }

            @Override
            protected void onPreExecute() {
                // QQ starts with flag 2 like Weixin but reports success with 3.
                if (null != callback) callback.onStart(2);
            }

            protected String doRequest(Void... params) {
                String result = null;
                try {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    // Token, expiry, id and icon are taken as they are from the passed POUser's qq
                    // fields; only the nickname is URL-encoded as UTF-8.
                    hashMap.put("weiboToken", mPOUser.qqWeiboToken);
                    hashMap.put("expire", String.valueOf(mPOUser.qqExpire));
                    hashMap.put("weiboId", mPOUser.qqWeiboId);
                    hashMap.put("icon", mPOUser.qqIcon);
                    try {
                        hashMap.put("nick", URLEncoder.encode(mPOUser.qqWeiboNick, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    hashMap.put("agent", LoginUtil.getInstance(context).getAgentString());
                    hashMap.put("channel", VideoApplication.getConfig().getChannelId());
                    hashMap.put("withSign", "yizhibo");
                    result = HttpUtils.post(HttpUtils.getBaseUrl() + "qqsso.json", hashMap);
                } catch (Exception e) {
                }
                return result;
            }

            protected void handleResult(String result) {
                if (null != callback) callback.onFinish();
                if (ResponseParser.isSuccess(result)) {
                    if (isLoginResponseValid(result)) {
                        POUser user = new POUser();
                        ResponseParser.parseUser(result, user);
                        if (null != callback) callback.onSuccess(3, user);
                        EventReporter.reportLogin(context, "QQ");
                    }
                } else {
                    if (null != callback) callback.onErrorResId(R.string.login_retry);
                }
            }
        }.execute();
    }

    /**
     * 用于第三方登录或者绑定已有账号使用
     * type=0 直接用第三方帐号登录。
     * type=1 绑定已有账号。
     */
    public void loginBySina(final int type, final String weiboToken, final String refreshToken, final String expire, final LoginCallback2 loginCallback2) {
        // Optional token fields are only sent when non-empty. The map is shared with doRequest,
        // which adds the session token for type 1 on the background thread.
        final HashMap<String, String> hashMap = new HashMap<>();
        if (StringUtils.isNotEmpty(weiboToken)) hashMap.put("weiboToken", weiboToken);
        if (StringUtils.isNotEmpty(refreshToken)) hashMap.put("refreshToken", refreshToken);
        if (StringUtils.isNotEmpty(expire)) hashMap.put("expire", expire);
        hashMap.put("agent", LoginUtil.getInstance(context).getAgentString());
        hashMap.put("withSign", "yizhibo");
        hashMap.put("channel", VideoApplication.getConfig().getChannelId());

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }

            @Override
            protected void onPreExecute() {
                // Sina uses flag 1 for onStart, onSuccess and onSuccessBind.
                if (null != loginCallback2) loginCallback2.onStart(1);
            }

            protected void handleResult(String result) {
                if (null != loginCallback2) loginCallback2.onFinish();
                // Type 0 logs in with the Weibo account; type 1 attaches it to the current user.
                // Any other type posts nothing, and only onFinish is called.
                if (type == 0) {//直接用第三方帐号登录
                    if (ResponseParser.isSuccess(result)) {
                        if (isLoginResponseValid(result)) {
                            POUser user = new POUser();
                            ResponseParser.parseUser(result, user);
                            if (null != loginCallback2) loginCallback2.onSuccess(1, user);
                            EventReporter.reportLogin(context, "SINA_WEIBO");
                        }
                    } else {
                        try {
                            // The failure text is the response's msg field; if reading result as
                            // JSON throws JSONException, only a stack trace is printed and no
                            // failure callback is made.
                            if (null != loginCallback2) loginCallback2.onFailure(new JSONObject(result).optString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (type == 1) {//绑定已有帐号
                    if (ResponseParser.isSuccess(result)) {
                        // Binding writes the Weibo fields into the live current user and persists
                        // it, then reports onSuccessBind with a null user. Unlike the login
                        // branch, there is no isLoginResponseValid check here.
                        ResponseParser.parseWeiboUser(result, VideoApplication.getCurrentUser());
                        UserManager.saveUserToPrefs(context, VideoApplication.getCurrentUser());
                        if (null != loginCallback2) loginCallback2.onSuccessBind(1, null);
                    } else {
                        try {
                            if (null != loginCallback2) loginCallback2.onFailure(new JSONObject(result).optString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            protected String doRequest(Void... params) {
                String result = null;
                if (type == 0) {
                    result = HttpUtils.post(HttpUtils.getBaseUrl() + "sinasso.json", hashMap);
                } else if (type == 1) {
                    // Binding adds the current session token; both types post to the same
                    // sinasso.json endpoint.
                    hashMap.put("token", VideoApplication.getToken());
                    result = HttpUtils.post(HttpUtils.getBaseUrl() + "sinasso.json", hashMap);
                }
                return result;
            }
        }.execute();
    }

    /**
     * 检查登录响应的有效性
     *
     * @param response
     * @return userStatus为-2时提示原因并返回false，否则返回true
     */
    public boolean isLoginResponseValid(String response) {
        // Only userStatus -2 rejects: its reason is toasted and false is returned. A missing
        // userStatus reads as 0 through optInt, and a body that throws JSONException counts as
        // valid, so a response is dropped only when the server flags it explicitly.
        try {
            JSONObject json = new JSONObject(response);
            if (json != null) {
                int userStatus = json.optInt("userStatus");
                String reason = json.optString("reason");
                if (userStatus == -2) {
                    ToastUtil.showShortText(reason);
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 校验图形验证码
     *
     * @param reqid
     * @param cap   图形验证码
     */
    public void checkCaptcha(final String reqid, final String cap, final LoginCallback2 loginCallback2) {
        // Sends the captcha request id, the typed captcha text and the current session token.
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("reqid", reqid);
        hashMap.put("token", VideoApplication.getToken());
        hashMap.put("cap", cap);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }

            @Override
            protected void onPreExecute() {
                if (null != loginCallback2) loginCallback2.onStart(5);
            }

            protected void handleResult(String result) {
                if (null != loginCallback2) loginCallback2.onFinish();
                if (ResponseParser.isSuccess(result)) {
                    // Hands back the same cap and reqid that were just checked.
                    if (null != loginCallback2) loginCallback2.onCaptchaChecked(cap, reqid);
                } else {
                    // An empty body on failure gives no callback beyond onFinish.
                    if (StringUtils.isNotEmpty(result)) {
                        if (null != loginCallback2) loginCallback2.onCaptchaError(ResponseParser.getMsg(result));
                    }
                }
            }

            protected String doRequest(Void... params) {
                return HttpUtils.post(HttpUtils.getBaseUrl() + "chk_img_cap.json", hashMap);
            }
        }.execute();
    }

    /**
     * 请求短信验证码
     *
     * @param phone         用户手机号
     * @param type          类型
     * @param captchaReqId  图形验证码请求id
     * @param captchaImage  图形验证码结果
     * @param verifyType    验证类型。
     * @param needUserType  是否附带needUserType参数
     * @param callback
     */
    protected void sendSmsCode(final String phone, final int type, final String captchaReqId, final String captchaImage,
                               final int verifyType, final boolean needUserType, final LoginCallback2 callback) {
        // An empty phone is rejected locally with a toast and no callbacks at all, not even
        // onStart or onFinish.
        if (StringUtils.isEmpty(phone)) {
            ToastUtil.showShort(R.string.phone_number_empty_text);
            return;
        }

        // 参数中含有整数值
        final HashMap hashMap = new HashMap();
        // The map is a raw HashMap because verifytype and needUserType go in as Integer values
        // while the rest are Strings; needUserType is present, as 1, only when requested.
        hashMap.put("phone", phone);
        hashMap.put("type", String.valueOf(type));
        hashMap.put("reqid", captchaReqId);
        hashMap.put("cap", captchaImage);
        hashMap.put("verifytype", verifyType);
        if (needUserType) hashMap.put("needUserType", 1);

        new AsyncTask<Void, Void, UserInfoResult>() {

            @Override
            protected UserInfoResult doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(UserInfoResult result) {
                handleResult(result);
            }

            @Override
            protected void onPreExecute() {
                if (null != callback) callback.onStart(5);
            }

            /**
             * 处理返回结果
             *
             * @param result 返回结果
             */
            protected void handleResult(UserInfoResult result) {
                if (null != callback) callback.onFinish();
                // A null result, from any request or parse exception in doRequest, produces only
                // onFinish.
                if (null != context && null != result) {
                    // Status 200 calls onSmsSent. Status 202 carries a nick and type that are
                    // turned into a dialog message. Other statuses pass msg to onErrorMessage.
                    if (result.status == 200) {
                        if (null != callback) callback.onSmsSent();
                    } else if (result.status == 202) {
                        if (StringUtils.isNotEmpty(result.nick)) {
                            String newNick;
                            // Masking keeps one character for nicks of length 1 or 2 and two
                            // characters for longer ones: "ab" becomes "a*", and "abcd" becomes
                            // "ab**".
                            if (result.nick.length() <= 2) {
                                newNick = result.nick.substring(0, 1) + "*";
                            } else {
                                newNick = result.nick.substring(0, 2) + "**";
                            }
                            String message;
                            String thirdParty = "";
                            // Types 3, 7 and 10 select the Sina, QQ and Weixin label strings; any
                            // other type leaves thirdParty empty.
                            switch (result.type) {
                                case 3:
                                    thirdParty = context.getResources().getString(R.string.share_layout_sina_text);
                                    break;
                                case 7:
                                    thirdParty = context.getResources().getString(R.string.share_layout_qq_text);
                                    break;
                                case 10:
                                    thirdParty = context.getResources().getString(R.string.share_layout_weixin_text);
                                    break;
                                default:
                                    break;
                            }
                            // A non-zero type formats phone_bind_tip with phone, label and masked
                            // nick; type 0 formats phone_bind_tip1 without a label. A non-zero
                            // type missing from the switch still takes the first format, with an
                            // empty label.
                            if (result.type != 0) {
                                message = context.getString(R.string.phone_bind_tip, phone, thirdParty, newNick);
                            } else {
                                message = context.getString(R.string.phone_bind_tip1, phone, newNick);
                            }
                            showBindPhoneDialog(message);
                        } else {
                            // A 202 without a nick falls back to the server message, like any
                            // other non-200 status.
                            if (StringUtils.isNotEmpty(result.msg)) {
                                if (null != callback) callback.onErrorMessage(result.msg);
                            }
                        }
                    } else {
                        if (StringUtils.isNotEmpty(result.msg)) {
                            if (null != callback) callback.onErrorMessage(result.msg);
                        }
                    }
                }
            }

            /**
             * 请求
             *
             * @param params
             * @return
             */
            protected UserInfoResult doRequest(Void... params) {
                UserInfoResult result = null;
                try {
                    // Any exception, including a non-JSON body, leaves result null.
                    String jsonString = HttpUtils.post(HttpUtils.getBaseUrl() + "sms_captcha.json", hashMap);
                    result = new UserInfoResult(new JSONObject(jsonString));
                } catch (Exception e) {
                }
                return result;
            }

        }.execute();
    }

    private void showBindPhoneDialog(String message) {
        // The positive button only dismisses. The negative button calls VideoApplication.logout
        // and broadcasts the logout action string with extra type 1 through the singleton's
        // context.
        new AlertDialogBuilder(context)
                .setTitle(R.string.hint)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_know_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.dialog_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoApplication.logout();
                        Intent intent = new Intent("com.yixia.vdieoeditor.broadcast.activity.logout");
                        intent.putExtra("type", 1);
                        context.sendBroadcast(intent);
                    }
                })
                .create()
                .show();
    }

    /**
     * 校验短信验证码
     *
     * @param mobile     用户手机号
     * @param type       类型，type=2时为绑定手机
     * @param smsCode    短信验证码
     * @param mPassword  密码
     * @param mForce     force参数
     * @param userinfo   原手机号
     * @param callback
     */
    protected void verifySmsCode(final String mobile, final int type, final String smsCode, final String mPassword, final int mForce, final String userinfo, final LoginCallback2 callback) {
        // An empty SMS code is rejected locally with a toast and no callbacks.
        if (StringUtils.isEmpty(smsCode)) {
            ToastUtil.showShort(R.string.captcha_error_text);
            return;
        }
        // 参数中含有整数值
        final HashMap hashMap = new HashMap();
        hashMap.put("phone", mobile);

        // The password is optional and is sent as MD5 only when given; oldPhone is sent only when
        // userinfo is non-empty.
        if (StringUtils.isNotEmpty(mPassword)) {
            hashMap.put("pwd", Md5Utils.md5(mPassword));
        }

        if (StringUtils.isNotEmpty(userinfo)) {
            hashMap.put("oldPhone", userinfo);
        }

        hashMap.put("captcha", smsCode);
        hashMap.put("agent", LoginUtil.getInstance(context).getAgentString());

        // The session token is added only for type 2, the branch that later reports onSuccessBind
        // instead of a login.
        if (type == 2) {
            hashMap.put("token", VideoApplication.getToken());
        }
        hashMap.put("type", String.valueOf(type));
        hashMap.put("withSign", "yizhibo");
        // force is an Integer, which is why the map is raw.
        hashMap.put("force", mForce);
        new AsyncTask<Void, Void, UserInfoResult>() {

            @Override
            protected UserInfoResult doInBackground(Void... params) {
                return doRequest(params);
            }

            @Override
            protected void onPostExecute(UserInfoResult result) {
                handleResult(result);
            }

            @Override
            protected void onPreExecute() {
                if (null != callback) callback.onStart(5);
            }

            protected void handleResult(UserInfoResult result) {
                if (null != callback) callback.onFinish();
                if (null != result) {
                    // On 200 with type 2, the number is written to the current user and the
                    // MOBILE_PHONE_YIXIA preference, then onSuccessBind(1) receives an empty
                    // POUser. Every other type parses the full user from the raw JSON and reports
                    // onSuccess(1).
                    if (result.status == 200) {
                        POUser user = new POUser();
                        if (type == 2) {
                            VideoApplication.getCurrentUser().phone = mobile;
                            PreferenceUtils.putString(context, POUser.TOKEN.USERINFO.toString(), POUser.TOKEN.MOBILE_PHONE_YIXIA.toString(), mobile);
                            if (null != callback) callback.onSuccessBind(1, user);
                        } else {
                            user.status = result.status;
                            ResponseParser.parseUser(result.rawJson.toString(), user);
                            // 短信登录
                            EventReporter.reportLogin(context, "MESSAGE_LOGIN");
                            if (null != callback) callback.onSuccess(1, user);
                        }
                    } else {
                        // A non-200 response with an empty msg gets only onFinish.
                        if (StringUtils.isNotEmpty(result.msg)) {
                            if (null != callback) callback.onFailure(result.msg);
                        }
                    }
                } else {
                    // A null result is reported as the networkerror string through
                    // onFailure(String).
                    if (null != callback) callback.onFailure(context.getString(R.string.networkerror));
                }
            }

            protected UserInfoResult doRequest(Void... params) {
                UserInfoResult result = null;
                try {
                    String jsonString = HttpUtils.post(HttpUtils.getBaseUrl() + "sms_auth.json", hashMap);
                    result = new UserInfoResult(new JSONObject(jsonString));
                } catch (Exception e) {
                }
                return result;
            }
        }.execute();

    }

    /**
     * Callback contract for every call here; onStart and onFinish bracket each request that is
     * actually sent. onStart receives 1 for Sina, 2 for Weixin and QQ, 4 for phone, and 5 for
     * captcha and SMS calls. onSuccess receives 1 for SMS verify and Sina, 2 for Weixin, 3 for QQ
     * and 4 for phone.
     */
    public interface LoginCallback2 {
        void onSuccess(int loginType, POUser user);

        void onSuccessBind(int loginType, POUser user);

        /**
         * Only the phone login calls this, with 0, just before its message-based onFailure.
         */
        void onFailure(int loginType);

        void onFailure(String msg);

        void onCaptchaChecked(String cap, String reqid);

        void onErrorMessage(String msg);

        /**
         * Receives a string resource id; Weixin and QQ failures send login_retry.
         */
        void onErrorResId(int msg);

        void onCaptchaError(String msg);

        void onSmsSent();

        void onFinish();

        void onStart(int flag);
    }
}
