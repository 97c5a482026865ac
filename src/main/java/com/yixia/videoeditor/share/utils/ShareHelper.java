/*
 * Holds one app-wide share session. Callers store the item's title, link, image, text and channel
 * with setShareInfo and the source page with setPageInfo, then start a QQ, Qzone or WeChat request
 * through this object. The same instance is the Tencent UI listener, so a completed QQ or Qzone
 * share shows a success toast and sends the stored fields to StatsTracker. Every set call
 * overwrites the shared fields, so the report carries whatever was stored last.
 */
package com.yixia.videoeditor.share.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.widget.toast.ToastUtil;

public class ShareHelper implements IUiListener {
	private boolean sharing;
	private static ShareHelper instance;
	private Context appContext;

	private String accessToken;
	private String openId;
	public String title;
	public String imageUrl;
	public String targetUrl;
	public String pageTitle;
	public String pageVid;
	public String content;
	public String channelName;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean isSharing() {
		return sharing;
	}

	public void setSharing(boolean sharing) {
		this.sharing = sharing;
	}

	/**
	 * Creates the single instance lazily with double-checked locking and binds it to the
	 * application context, not to an activity.
	 */
	public static ShareHelper getInstance() {
		if (instance == null) {
			synchronized (ShareHelper.class) {
				if (instance == null) {
					instance = new ShareHelper(VideoApplication.getAppContext());
				}
			}
		}
		return instance;
	}

	private ShareHelper(Context context) {
		appContext = context;
	}

	/**
	 * The Tencent SDK calls this after a QQ or Qzone share succeeds; the report uses the fields
	 * set before the share started.
	 */
	@Override
	public void onComplete(Object arg0) {
		ToastUtil.showShort(R.string.share_operation_success);
		reportShare();
	}

	@Override
	public void onError(UiError arg0) {
	}

	@Override
	public void onCancel() {

	}

	/**
	 * The hosting activity must forward its onActivityResult here so the Tencent SDK can deliver
	 * the share outcome to this listener's callbacks.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Tencent.onActivityResultData(requestCode, resultCode, data, this);
	}

	/**
	 * 分享到QQ
	 */
	public void shareToQQ(Bundle params, Activity activity) {
		AppGlobals.tencentInstance.shareToQQ(activity, params, this);
	}

	/**
	 * 分享到QQ空间
	 */
	public void shareToQzone(Bundle params, Activity activity) {
		AppGlobals.tencentInstance.shareToQzone(activity, params, this);
	}

	/**
	 * 向外部发送请求
	 * 
	 * @param req
	 */
	public void sendRequest(BaseReq req) {
		// Marks a share as in progress before handing the request to the WeChat API; nothing in
		// this class clears the flag.
		ShareHelper.getInstance().setSharing(true);
		VideoApplication.getInstance().getWxApi().sendReq(req);
	}

	/**
	 * 设置分享页来源页信息
	 * 
	 * @param _pageTitle
	 *            来源页title
	 * @param _pageVid
	 *            来源页vid
	 */
	public void setPageInfo(String _pageTitle, String _pageVid) {
		this.pageTitle = _pageTitle;
		this.pageVid = _pageVid;
	}

	/**
	 * 设置分享的信息
	 * 
	 * @param title
	 *            分享的标题
	 * @param channelName
	 *            分享的频道名
	 * @param targetUrl
	 *            分享的链接
	 * @param imageUrl
	 *            分享的图片
	 * @param content
	 *            分享的内容
	 */
	public void setShareInfo(String title, String channelName, String targetUrl, String imageUrl, String content) {
		this.targetUrl = targetUrl;
		this.title = title;
		this.imageUrl = imageUrl;
		this.content = content;
		this.channelName = channelName;
	}

	public void reportShare() {
		StatsTracker.getInstance().trackShareSuccessWay(this.title, targetUrl, pageTitle, pageVid, channelName,
				imageUrl, content);
	}

}
