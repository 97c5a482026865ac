/*
 * Declares the callbacks a login screen implements so the social login flow can show or hide
 * progress and report success as code 200. Failures arrive either as a string resource or as text,
 * together with the login type and an error code. The screen also supplies phone credentials,
 * session values and the agent parameter, and it receives the result of a sign check.
 */
package com.yixia.videoeditor.ui.social;

/**
 * 社交帐号授权登录接口
 */
public interface SocialLoginCallback {


	/**
	 * 显示等待框
	 */
	public void showLoading();

	/**
	 * 取消等待框
	 */
	public void hideLoading();
	
	/**
	 * <p>
	 * 登陆成功后调用这个方法
	 * </p>
	 * 
	 * @param code
	 *            状态码:200，登陆成功
	 */
	public void onLoginCode(int code);

	/**
	 * <p>
	 * 登陆错误，错误信息为字符串资源
	 * </p>
	 * 
	 * @param type
	 *            授权类型
	 * @param err
	 *            错误码
	 * @param errResId
	 *            错误信息
	 */
	public void onLoginErrorRes(int type, int err, int errResId);

	/**
	 * <p>
	 * 登陆错误，错误信息为文本
	 * </p>
	 * 
	 * @param type
	 *            授权类型
	 * @param errCode
	 *            错误码
	 * @param errMsg
	 *            错误信息
	 */
	public void onLoginErrorMsg(int type, int errCode, String errMsg);

	/**
	 * <p>
	 * 授权手机获取手机号码
	 * <p>
	 * @return 返回手机号码
	 */
	public String getPhone();

	/**
	 * <p>
	 * 授权手机获取手机号码的密码
	 * <p>
	 * @return 返回手机号码密码
	 */
	public String getPassword();

	/**
	 * <p>
	 * 用户取消登陆
	 * <p>
	 */
	public void onAuthCancel(int type);

	/**
	 * 获取sessionid
	 */
	public String getSessionId();

	/**
	 * 获取token
	 */
	public String getSessionToken();

	/**
	 * 获取secret
	 */
	public String getSessionSecret();

	/**
	 * 检测Sign是否过期的回调
	 * 
	 * @param isValid
	 *            是否有效
	 * @param msg
	 *            提示信息
	 */
	public void onSignChecked(boolean isValid, String msg);

	/**
	 * Receives a free text message for the user, with no error code or login type attached.
	 */
	public void onMessage(String msg);

	/**
	 * 网络不可用
	 */
	public void onNoNetwork();

	/**
	 * 获取提交给登录接口的agent参数
	 */
	public String getAgent();
}
