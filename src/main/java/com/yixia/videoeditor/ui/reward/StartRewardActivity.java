/*
 * Collects a reward's text and bonus, creates a pay order on a worker thread, and hands the
 * reply's fields to WeChat Pay through IWXAPI. The order id from that reply is kept in a field.
 * When the pay-check broadcast arrives, the receiver uses that id to query the order; a paid order
 * opens the new reward's detail and closes this screen. The receiver is registered in onCreate and
 * removed in onDestroy, and the requesting flag prevents a second order while one is being
 * created.
 */
package com.yixia.videoeditor.ui.reward;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.RewardApi;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.ui.reward.adapter.RewardAmountAdapter;
import com.yixia.widget.toast.ToastUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Putting up a reward: its text and its bonus (one of the offered amounts, or another amount typed
 * in), paid with WeChat Pay. The order comes from weixin_unified_order.json ("result": the WeChat
 * pay request fields "appid", "partnerid", "prepayid", "noncestr", "timestamp", "package", "sign",
 * and the order's "orderId"); once WeChat reports back (the broadcast {@link #ACTION_PAY_CHECK} of
 * WXPayEntryActivity) the order is checked with query_order.json ("result": {"paid": true|false,
 * "srwid": the new reward}). A paid order opens the new reward; an unpaid one says so.
 */
public class StartRewardActivity extends BaseActivity implements RewardAmountAdapter.OnAmountSelectedListener {

    /** Sent by WXPayEntryActivity when WeChat Pay has answered, with "checkPayStatus". */
    public static final String ACTION_PAY_CHECK = "com.yixia.videoeditor.broadcast.activity.pay.check";
    /** The pay type of RewardApi.createPayOrder for WeChat Pay. */
    private static final int PAY_TYPE_WEIXIN = 10;
    /** "checkPayStatus" when the payment went through (or may have). */
    private static final int PAY_STATUS_CHECK = 100;
    /** The bonuses offered, in yuan. */
    private static final String[] AMOUNTS = {"5", "10", "50", "100", "500"};

    private EditText descEdit;
    private EditText otherAmountEdit;
    private RewardAmountAdapter amountAdapter;
    /** The chosen offered amount; null while "other" is chosen or nothing yet. */
    private String chosenAmount;
    /**
     * Set from the create-order reply. Until then, pay-check broadcasts are ignored; a later order
     * replaces the value.
     */
    private String orderId;
    /**
     * True only while the create-order request is out; the UI thread clears it before handling the
     * reply.
     */
    private boolean requesting;

    private final BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a check status with a known order starts a query; other statuses, or a
            // broadcast before any order, are ignored.
            if (intent.getIntExtra("checkPayStatus", 0) == PAY_STATUS_CHECK && StringUtils.isNotEmpty(orderId)) {
                checkOrder();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_reward);
        descEdit = (EditText) findViewById(R.id.des);
        otherAmountEdit = (EditText) findViewById(R.id.money);

        // The list holds the offered amounts plus a final "other" item, three per row.
        ArrayList<String> amounts = new ArrayList<String>();
        for (String amount : AMOUNTS) {
            amounts.add(amount);
        }
        amounts.add(getString(R.string.reward_amount_other));
        amountAdapter = new RewardAmountAdapter(this, amounts);
        amountAdapter.setListener(this);
        RecyclerView amountList = (RecyclerView) findViewById(R.id.recyclerView);
        amountList.setLayoutManager(new GridLayoutManager(this, 3));
        amountList.setAdapter(amountAdapter);

        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        // The receiver stays registered until onDestroy, so the broadcast is still received while
        // this screen is in the background during payment.
        registerReceiver(payReceiver, new IntentFilter(ACTION_PAY_CHECK));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(payReceiver);
        super.onDestroy();
    }

    @Override
    public void onAmountSelected(int position, String amount) {
        // The "other" item is recognised by its label text, so no offered amount may equal that
        // label.
        boolean other = amount.equals(getString(R.string.reward_amount_other));
        // Choosing an offered amount hides the typed field, and its text is then ignored; choosing
        // "other" clears the offered amount.
        chosenAmount = other ? null : amount;
        otherAmountEdit.setVisibility(other ? View.VISIBLE : View.GONE);
        if (other) {
            otherAmountEdit.requestFocus();
        }
    }

    /** The bonus entered, or null when there is none or it is not a positive number. */
    private String bonus() {
        String amount = chosenAmount;
        // The typed field counts only while it is visible.
        if (amount == null && otherAmountEdit.getVisibility() == View.VISIBLE) {
            amount = otherAmountEdit.getText().toString().trim();
        }
        if (StringUtils.isEmpty(amount)) {
            return null;
        }
        try {
            // The text is sent as typed, not as the parsed number: "0.5" passes, while "0", "-3"
            // and "abc" all give null.
            return Double.parseDouble(amount) > 0 ? amount : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void pay() {
        if (requesting) {
            return;
        }
        final String desc = descEdit.getText().toString().trim();
        // An empty text only focuses the text field; nothing is sent and no message is shown.
        if (desc.length() == 0) {
            descEdit.requestFocus();
            return;
        }
        final String bonus = bonus();
        if (bonus == null) {
            (otherAmountEdit.getVisibility() == View.VISIBLE ? otherAmountEdit : descEdit).requestFocus();
            return;
        }
        // All checks run before requesting is set, so a failed check still allows another tap.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showNetworkErrorToast();
            return;
        }
        final IWXAPI wxApi = VideoApplication.getInstance().getWxApi();
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.showShortInContext(this, R.string.share_weixin_not_installed);
            return;
        }
        // Set on the UI thread before the worker starts, so a second tap before the reply comes
        // back is dropped.
        requesting = true;
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", VideoApplication.getToken());
        params.put("desc", desc);
        params.put("bonus", bonus);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String reply = RewardApi.createPayOrder(params, PAY_TYPE_WEIXIN);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on any reply, success or not, so the user can try again.
                        requesting = false;
                        if (!isFinishing()) {
                            startWeixinPay(wxApi, reply);
                        }
                    }
                });
            }
        }).start();
    }

    private void startWeixinPay(IWXAPI wxApi, String reply) {
        // A failed reply shows its message and stops here, and no order id is kept.
        JSONObject result = result(reply);
        if (result == null) {
            return;
        }
        // Stored before WeChat is opened, so the pay-check broadcast can find the order.
        orderId = result.optString("orderId");
        PayReq request = new PayReq();
        request.appId = result.optString("appid");
        request.partnerId = result.optString("partnerid");
        request.prepayId = result.optString("prepayid");
        request.nonceStr = result.optString("noncestr");
        request.timeStamp = result.optString("timestamp");
        request.packageValue = result.optString("package");
        request.sign = result.optString("sign");
        // This only hands the request to WeChat; the outcome arrives later through the broadcast.
        wxApi.sendReq(request);
    }

    private void checkOrder() {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", VideoApplication.getToken());
        params.put("orderId", orderId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String reply = RewardApi.queryOrder(params);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            onOrderChecked(reply);
                        }
                    }
                });
            }
        }).start();
    }

    private void onOrderChecked(String reply) {
        JSONObject result = result(reply);
        if (result == null) {
            return;
        }
        // A missing "paid" reads as false, so the unpaid message is shown and the screen stays
        // open for another try.
        if (!result.optBoolean("paid")) {
            ToastUtil.showShortInContext(this, R.string.reward_not_paid);
            return;
        }
        String srwid = result.optString("srwid");
        // Without an srwid the screen still closes, just without opening the reward.
        if (StringUtils.isNotEmpty(srwid)) {
            Intent intent = new Intent(this, RewardDetailAvtivity2.class);
            intent.putExtra("rewardID", srwid);
            startActivity(intent);
        }
        finish();
    }

    /** The reply's "result" object; null, with the failure shown, when the reply is no success. */
    private JSONObject result(String reply) {
        JSONObject result = null;
        // The reply is parsed only after ResponseParser accepts it; a parse error or a missing
        // "result" also counts as a failure.
        if (ResponseParser.isSuccess(reply)) {
            try {
                result = new JSONObject(reply).optJSONObject("result");
            } catch (Exception e) {
                result = null;
            }
        }
        // Every null result has already shown its failure, so callers just return.
        if (result == null) {
            showFailure(reply);
        }
        return result;
    }

    private void showFailure(String reply) {
        String msg = ResponseParser.getMsg(reply);
        if (StringUtils.isNotEmpty(msg)) {
            ToastUtil.showShortTextInContext(this, msg);
        } else {
            ToastUtils.showNetworkErrorToast();
        }
    }
}
