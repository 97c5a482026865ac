package com.yixia.videoeditor.login.account;

/**
 * 获取用户绑定手机号的回调 (LoginUtil.fetchUserPhone)
 */
public interface UserPhoneCallback {
    /**
     * @param result 请求是否成功
     * @param phone  成功时为绑定的手机号，失败时为 "error" 或 "statusError"
     */
    void onResult(boolean result, String phone);
}
