/*
 * Declares one login request, annotated with its method code, host, path and a retry marker, that
 * returns an ApiCall producing a MiaoPaiUserBean.
 */
package com.yixia.videoeditor.ui.yizhibo;

import com.yixia.videoeditor.commom.net.annotation.ApiMethodCode;
import com.yixia.videoeditor.commom.net.annotation.ApiMethodName;
import com.yixia.videoeditor.commom.net.annotation.ApiPath;
import com.yixia.videoeditor.commom.net.annotation.Retryable;
import com.yixia.videoeditor.commom.net.api.ApiCall;

import tv.xiaoka.user.miaopai.MiaoPaiUserBean;

public interface LoginApi {

	/**
	 * 用户登录
	 */
	@ApiMethodCode("428")
	@ApiMethodName("https://c.videoapp.example/")
	@ApiPath("1/user/mploginyzb.json")
	@Retryable
	ApiCall<MiaoPaiUserBean> login();
}
