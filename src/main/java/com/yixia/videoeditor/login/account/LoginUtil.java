/*
 * Helpers for the login screens: building the URL-encoded agent string sent with login requests,
 * checking phone numbers and typed input, closing a login activity after certain child results,
 * fetching the phone bound to the account, and showing a BindPhoneDialog. The singleton is always
 * built on the ProxyApplication instance, whatever Context the caller passes, so methods that need
 * a screen Context take one as a parameter.
 */
package com.yixia.videoeditor.login.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.UserManager;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.AppVersionUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.login.newui.BindPhoneDialog;
import com.yixia.videoeditor.po.POUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 登录注册的工具类
 */
public class LoginUtil {
    private Context context;
    /**
     * Last dialog shown by showLoadingDialog; each call replaces it.
     */
    private BindPhoneDialog dialog;
    private static LoginUtil instance;

    /**
     * Ignores its argument and uses ProxyApplication.getInstance(); the lock is taken on
     * LoginApi.class.
     */
    public static LoginUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginApi.class) {
                if (instance == null) instance = new LoginUtil(ProxyApplication.getInstance());
            }
        }
        return instance;
    }

    private LoginUtil(Context context) {
        this.context = context;
    }

    /**
     * Joins OS label, version name, channel id, device model and SDK level with slashes, then
     * URL-encodes the whole string as UTF-8, so "os/1.0/ch/model/30" becomes
     * "os%2F1.0%2Fch%2Fmodel%2F30". Returns null only if the UTF-8 encoding throws.
     */
    public String getAgentString() {
        String encodeStr = null;
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.os));
        builder.append("/");
        builder.append(AppVersionUtils.getVersionName(context));
        builder.append("/").append(VideoApplication.getConfig().getChannelId());
        builder.append("/").append(DeviceUtils.getDeviceModel());
        builder.append("/").append(DeviceUtils.getSDKVersionInt());
        try {
            encodeStr = URLEncoder.encode(builder.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeStr;
    }

    public boolean isPhoneValid(String phone) {
        // Allows an optional +86 or 86 prefix, then 1 and exactly ten more digits; with ^ and $,
        // find() acts as a full match. "8613912345678" and "13912345678" pass, and "23912345678"
        // does not.
        String regex = "^((\\+86)|(86))?[1]\\d{10}$";
        return Pattern.compile(regex).matcher(phone).find();
    }

    /**
     * 只允许数字或者英文字母或汉字特殊字符
     */
    public boolean isValidInput(String content, boolean isNumberOrEnglish) {
        // Each character is tested alone against a digit, a Latin letter, and either the listed
        // ASCII symbols (isNumberOrEnglish true) or a CJK ideograph in U+4E00 to U+9FA5 (false).
        // The first failing character returns false, and an empty string returns true.
        Pattern pn = Pattern.compile("[0-9]*");
        Pattern pNh = Pattern.compile("[a-zA-Z]"); //匹配英文字母
        Pattern pZh = Pattern.compile("[\u4e00-\u9fa5]"); //匹配汉字
        for (int i = 0; i < content.length(); i++) {
            String str = content.substring(i, i + 1);
            Matcher matcher1 = pn.matcher(str);
            Matcher matcher2 = pNh.matcher(str);
            if (isNumberOrEnglish) {
                // Only the symbols in this literal are allowed, so space, double quote, slash,
                // backslash and square or curly brackets fail.
                if (!(matcher1.matches() || matcher2.matches() || "`~!@#$%^&*()-_=+,.;':|><?".contains(str))) {
                    return false;
                }
            } else {
                Matcher matcher3 = pZh.matcher(str);
                if (!(matcher1.matches() || matcher2.matches() || matcher3.matches())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * For request codes 1000, 1001 and 1006, copies RESULT_OK or RESULT_CANCELED onto the activity
     * and finishes it; any other result code still finishes it without setting a result. Other
     * request codes are ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1000:
            case 1006:
            case 1001:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        activity.setResult(Activity.RESULT_OK);
                        break;
                    case Activity.RESULT_CANCELED:
                        activity.setResult(Activity.RESULT_CANCELED);
                        break;
                    default:
                        break;
                }
                activity.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取用户绑定的手机号
     */
    public void fetchUserPhone(final Context context, final UserPhoneCallback callback) {
        // Async GET of getuserphone.json with no parameters. The callback gets (true, phone) for a
        // status-200 response with a result object, (false, "statusError") for any other status,
        // and (false, "error") for an empty body or a parse exception. A 200 response without a
        // result object calls nothing.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return doRequest(voids);
            }

            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }

            protected String doRequest(Void... voids) {
                return HttpUtils.get(HttpUtils.getBaseUrl() + "getuserphone.json", null);
            }

            protected void handleResult(String result) {
                super.onPostExecute(result);
                if (StringUtils.isNotEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object != null) {
                            int status = object.optInt("status");
                            if (status == 200) {
                                JSONObject jsonObject = object.optJSONObject("result");
                                if (jsonObject != null) {
                                    String phone = jsonObject.optString("phone");
                                    // Both branches report true, so an empty or pattern-failing
                                    // phone is still passed on with true.
                                    if (StringUtils.isNotEmpty(phone) && LoginUtil.getInstance(context).isPhoneValid(phone)) {
                                        if (null != callback)
                                            callback.onResult(true, phone);
                                    } else {
                                        if (null != callback) callback.onResult(true, phone);
                                    }
                                }
                            } else if (null != callback) {
                                callback.onResult(false, "statusError");
                            }
                        }
                    } catch (Exception e) {
                        if (null != callback) callback.onResult(false, "error");
                    }
                } else {
                    if (null != callback) callback.onResult(false, "error");
                }
            }
        }.execute();
    }

    /**
     * Starts fetchUserPhone and returns at once, so the answer reflects the phone already held by
     * the current user at call time; the fetch updates that phone later. Without network it toasts
     * and returns false.
     */
    public boolean hasBoundPhone() {
        boolean isValid = false;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showNetworkErrorToast();
        } else {
            fetchUserPhone(context, new UserPhoneCallback() {
                @Override
                public void onResult(boolean result, String phone) {
                    if (result) {
                        // Writes onto the shared UserManager user and the MOBILE_PHONE_YIXIA
                        // preference, so later hasBoundPhone calls see the fetched number.
                        UserManager.getInstance().getUser().phone = phone;
                        PreferenceUtils.putString(context, POUser.TOKEN.USERINFO.toString(), POUser.TOKEN.MOBILE_PHONE_YIXIA.toString(), phone);
                    } else if (!StringUtils.equals(phone, "error") && !StringUtils.equals(phone, "statusError")
                            || !StringUtils.isNotEmpty(UserManager.getInstance().getUser().phone)) {
                    }
                }
            });
            if (!StringUtils.isEmpty(UserManager.getInstance().getUser().phone)) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * 绑定手机号对话框
     */
    public void showLoadingDialog(Context context, String content, boolean isCancleBinding) {
        // The old reference is simply replaced; the new BindPhoneDialog is built on the caller's
        // Context, not the singleton's, and shown.
        if (dialog != null) {
            dialog = null;
        }
        dialog = new BindPhoneDialog(context, content, isCancleBinding);
        dialog.show();
    }
}
