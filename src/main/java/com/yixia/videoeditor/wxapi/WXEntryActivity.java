/*
 * Receives WeChat SDK callbacks for share and login results. onCreate and onNewIntent pass the
 * incoming intent to the application's IWXAPI, which then calls onReq or onResp on this activity.
 * onResp turns the result into broadcasts and listener calls. Whatever the response type, it then
 * clears the sharing flag in ShareHelper and closes the activity. onClick and onActivityResult
 * handle exiting the app or going on to FragmentTabsActivity.
 */
package com.yixia.videoeditor.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.home.base.LoginSession;
import com.yixia.videoeditor.share.utils.ShareHelper;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.ui.social.SocialLoginManager;
import com.yixia.widget.toast.ToastUtil;

/**
 * 用户授权页，Activity类名需为wxapi.WXEntryActivity
 *         对于需要使用微信客户端才能进行的操作，在完成对应操作后，由微信开放SDK把结果回传到此界面onResp（）方法里面。
 */
public class WXEntryActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {
	public static boolean active = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set as soon as the activity is created, before the intent is handled.
		active = true;
		setContentView(R.layout.wxentry_activity);
		try {
			Logger2.errorMessage(
					" handelIntent " + VideoApplication.getInstance().getWxApi().handleIntent(getIntent(), this));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is stored so that getIntent returns the latest callback, not the one that
		// first started the activity.
		setIntent(intent);
		VideoApplication.getInstance().getWxApi().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

		Logger2.errorMessage("req.getType() " + req.getType());
		// Requests are only logged; every case does nothing.
		switch (req.getType()) {
			case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
				break;
			case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
				break;
			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {

		try {
			if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				switch (resp.errCode) {
					case BaseResp.ErrCode.ERR_OK:
						// The toast, broadcasts and listener sit in their own try block. If one of
						// them throws, reportShare below still runs.
						try {
							ToastUtil.showShortSafe(WXEntryActivity.this, getString(R.string.share_operation_success));
							// 发送广播到发送视频页面 去记录日志
							Intent intent = new Intent("com.yixia.videoeditor.broadcast.share.weixin");
							intent.putExtra("status", 1);
							sendBroadcast(intent);
							sendBroadcast(new Intent("com.yixia.live.broadcast.share.suc"));
							if (LoginSession.getInstance().getShareListener() != null) {
								LoginSession.getInstance().getShareListener().onShareSuccess();
							}
						} catch (Exception e) {
							Logger2.logStackTrace(e);
						}
						ShareHelper.getInstance().reportShare();

						break;
					default:
						/* 分享失败后会执行 */
						LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(new Intent("com.yixia.videoeditor.broadcast.activity.weixin_transfers").putExtra("code", resp instanceof SendAuth.Resp ? ((SendAuth.Resp) resp).code : null).putExtra("status", -1));
						if (LoginSession.getInstance().getShareListener() != null) {
							LoginSession.getInstance().getShareListener().onShareFailed();
						}
						break;
				}
			} else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
				switch (resp.errCode) {
					case BaseResp.ErrCode.ERR_OK:
						try {
							// An empty auth code sends no broadcasts and makes no callback,
							// although the activity still finishes.
							if (StringUtils.isNotEmpty(((SendAuth.Resp) resp).code)) {
								if (SocialLoginManager.getInstance(WXEntryActivity.this).getCallback() != null) {
									SocialLoginManager.getInstance(WXEntryActivity.this).getCallback().onMessage(((SendAuth.Resp) resp).code); //去获取微信授权信息
								}
								// setPackage limits this broadcast to this app's own receivers.
								// The local broadcast below reports status 0 for login success,
								// whereas share failure uses -1.
								sendBroadcast(new Intent("com.yixia.videoeditor.broadcast.activity.login.weixin").setPackage(getPackageName()).putExtra("code", ((SendAuth.Resp) resp).code).putExtra("state", ((SendAuth.Resp) resp).state).putExtra("status", 1));
								LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(new Intent("com.yixia.videoeditor.broadcast.activity.weixin_transfers").putExtra("code", ((SendAuth.Resp) resp).code).putExtra("status", 0));
							}
						} catch (Exception e) {
							Logger2.logStackTrace(e);
						}
						break;
					default:
						/* 登录失败后会执行 */
						LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(new Intent("com.yixia.videoeditor.broadcast.activity.weixin_transfers").putExtra("code", ((SendAuth.Resp) resp).code).putExtra("status", -1));
						sendBroadcast(new Intent("com.yixia.videoeditor.broadcast.activity.login.weixin").putExtra("status", -1));
						break;
				}
			}
		} finally {
			// This runs even if a branch throws or the response type is neither share nor auth. So
			// every response clears the sharing flag and ends this activity.
			ShareHelper.getInstance().setSharing(false);
			finish();
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			// The back button in the title bar closes this screen and then exits the whole
			// application.
			case R.id.titleLeft:
				this.finish();
				VideoApplication.getInstance().exit();
				break;
			default:
				break;
		}
	}

	public static final int REQUEST_TO_PAYACTIVITY = 100;
	public static final int REQUEST_TO_LOOK_AROUNDACTIVITY = 200;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A pay result is ignored. A look-around result exits the app when cancelled, and opens
		// the main tabs when OK. Any other result code does nothing beyond the super call.
		if (requestCode == REQUEST_TO_PAYACTIVITY) {

		} else if (requestCode == REQUEST_TO_LOOK_AROUNDACTIVITY) {
			if (resultCode == RESULT_CANCELED) {
				this.finish();
				VideoApplication.getInstance().exit();
			} else if (resultCode == RESULT_OK) {
				this.finish();
				startActivity(new Intent(this, FragmentTabsActivity.class));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		super.finish();
	}
}
