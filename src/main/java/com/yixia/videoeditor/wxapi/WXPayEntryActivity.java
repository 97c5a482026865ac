/*
 * Receives WeChat Pay results through the application's IWXAPI, which calls onResp after onCreate
 * or onNewIntent passes it the intent. A pay response becomes one broadcast asking a receiver to
 * check payment status: 100 for success or a general error, and -2 when the user cancelled. Other
 * error codes broadcast nothing, but the activity still finishes.
 */
package com.yixia.videoeditor.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.ui.base.BaseActivity;

/**
 * 微信支付回调页，Activity类名需为wxapi.WXPayEntryActivity
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxentry_activity);
        try {
            Logger2.errorMessage(" handelIntent " + VideoApplication.getInstance().getWxApi().handleIntent(getIntent(), this));
        } catch (Exception e) {
            // A failure while handling the intent is only printed, and the activity stays open
            // with its layout shown.
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored so that getIntent matches the callback now being handled.
        setIntent(intent);
        VideoApplication.getInstance().getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    //去检查钱包
                    sendBroadcast(new Intent("com.yixia.videoeditor.broadcast.activity.pay.check")
                            .putExtra("checkPayStatus", 100));
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    // A general error is reported the same way as success, so the receiver checks
                    // the wallet in both cases.
                    sendBroadcast(new Intent("com.yixia.videoeditor.broadcast.activity.pay.check")
                            .putExtra("checkPayStatus", 100));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    sendBroadcast(new Intent("com.yixia.videoeditor.broadcast.activity.pay.check")
                            .putExtra("checkPayStatus", -2));
                    break;
                default:
                    break;
            }
            // Only pay responses close the activity; a response of any other type leaves it open.
            finish();
        }
    }

}
