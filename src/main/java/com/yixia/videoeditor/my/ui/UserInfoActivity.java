/*
 * Shows another user's profile, passed in as the serialized "user" extra, and lets the viewer
 * follow them and block or unblock them. `onCreate` sets the layout, then `initViews` looks up the
 * views, then `bindUserInfo` fills them; that order matters because binding writes to the
 * looked-up fields. The title's right button opens a bottom menu. Blocking asks for confirmation
 * first, then calls `submitShield` and, for a signed-in viewer, starts `ClearChatTask` to wipe the
 * private-chat data. Unblocking calls `submitShield` directly. `submitShield` posts to the API off
 * the main thread and flips `user.shield` on success, so the next menu opens in the new state.
 */
package com.yixia.videoeditor.my.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.upload.util.StringSanitizer;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.helper.LoginHelper;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.commom.utils.DateUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POMessageTalk;
import com.yixia.videoeditor.po.POPrivateMessage;
import com.yixia.videoeditor.po.POSessionStart;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.privatemessage.api.MessageApi;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.ui.base.RelationCallback;
import com.yixia.videoeditor.ui.helper.RelationButtons;
import com.yixia.videoeditor.ui.view.AlertDialog2;
import com.yixia.videoeditor.ui.view.BlackUserDialog;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.widget.toast.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 用户信息页面
 *
 */
public class UserInfoActivity extends BaseActivity implements RelationCallback {

    /**
     * 头像
     */
    private SimpleDraweeView avatarIcon;
    /**
     * Large verified badge shown in the weibo block.
     */
    private ImageView weiboSinaVIcon;
    /**
     * Small verified badge shown next to the avatar.
     */
    private ImageView sinaVIcon;
    /**
     * 加v描述文字
     */
    private TextView signedDescText;
    /**
     * 关注状态
     */
    private TextView statusText;

    /**
     * 昵称
     */
    private TextView nicknameText;

    /**
     * 描述
     */
    private TextView descText;

    /**
     * 性别
     */
    private TextView genderText;
    /**
     * 生日
     */
    private TextView birthdayText;

    /**
     * 地区
     */
    private TextView addressText;

    /**
     * 注册时间
     */
    private TextView regTimeText;
    /**
     * 新浪微博头像
     */
    private SimpleDraweeView weiboIcon;
    /**
     * 新浪微博昵称
     */
    private TextView weiboNickText;
    /**
     * 认证原因
     */
    private TextView weiboReasonText;

    /**
     * 新浪信息布局，新浪昵称和新浪认证原因
     */
    private LinearLayout weiboLayout;
    /**
     * 加v描述布局
     */
    private RelativeLayout signedDescLayout;

    /**
     * Block confirmation dialog; a new one is built on each confirmation request.
     */
    private AlertDialog2 confirmDialog;
    /**
     * Bottom block/unblock menu; a new one is built on each tap of the right title button.
     */
    private BlackUserDialog actionDialog;

    /**
     * 用户
     */
    private POUser user;

    /**
     * The layout must be set before `initViews` runs, or every lookup comes back null. The
     * right-button listener reads `user.shield` at tap time, so the menu always matches the latest
     * block state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        titleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initViews();
        if (getIntent() != null) {
            user = (POUser) getIntent().getSerializableExtra("user");
            bindUserInfo();
        }
        // Title bar setup runs after binding; it does not depend on the user.
        titleText.setText(R.string.lable_userinfo);
        titleRight.setVisibility(View.VISIBLE);
        titleRight.setImageResource(R.drawable.ico_more);
        titleRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (user != null) {
                    showShieldMenu(user.shield);
                }

            }
        });

    }

    /**
     * Every lookup is resolved from activity_userinfo and must run before `bindUserInfo`.
     */
    private void initViews() {
        avatarIcon = (SimpleDraweeView) findViewById(R.id.icon);
        sinaVIcon = (ImageView) findViewById(R.id.icon_sina_v);
        weiboSinaVIcon = (ImageView) findViewById(R.id.weibo_sina_v);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        statusText = (TextView) findViewById(R.id.status);
        signedDescText = (TextView) findViewById(R.id.signed_desc);
        descText = (TextView) findViewById(R.id.desc);

        genderText = (TextView) findViewById(R.id.tv_gender);
        addressText = (TextView) findViewById(R.id.tv_address);
        regTimeText = (TextView) findViewById(R.id.reg_time);
        descText = (TextView) findViewById(R.id.desc);
        // 新浪信息
        weiboIcon = (SimpleDraweeView) findViewById(R.id.weibo_icon);
        weiboNickText = (TextView) findViewById(R.id.tv_weibo_nickname);
        weiboReasonText = (TextView) findViewById(R.id.tv_weibo_reason);
        weiboLayout = (LinearLayout) findViewById(R.id.weibo_layout);
        signedDescLayout = (RelativeLayout) findViewById(R.id.signed_desc_ll);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);

    }

    /**
     * Most text fields fall back to an empty string when the value is empty. The avatar falls back
     * to a fixed resource URI. A gender of 0 shows the female label and any other value shows the
     * male label. The registration time is formatted as yyyy-MM-dd only when positive.
     */
    private void bindUserInfo() {
        ImageLoader.displayImage(avatarIcon, (user != null && StringUtils.isNotEmpty(user.icon)) ? Uri.parse(user.icon) : Uri.parse("res:///2130838001"));
        FeedViewHelper.setVerifiedBadgeSmall(sinaVIcon, user.talent_v, user.sinaV);
        nicknameText.setText((user != null && StringUtils.isNotEmpty(user.nickname)) ? user.nickname : "");
        // Passes this activity as the relation callback, so follow changes come back through
        // `onRelationChanged`.
        RelationButtons.bindUserRelation(this, this, statusText, user);
        descText.setText((user != null && StringUtils.isNotEmpty(user.desc)) ? user.desc : "");
        genderText.setText(user.gender == 0 ? getString(R.string.lable_girl) : getString(R.string.lable_boy));
        addressText.setText((user != null && StringUtils.isNotEmpty(user.area)) ? user.area : "");
        regTimeText.setText((user != null && user.reg_time > 0) ? DateUtils.formatDate(user.reg_time, "yyyy-MM-dd") : "");

        // The weibo block is always shown, with empty text when the user has no weibo data.
        weiboLayout.setVisibility(View.VISIBLE);
        weiboNickText.setText((user != null && StringUtils.isNotEmpty(user.weiboNick)) ? user.weiboNick : "");
        weiboReasonText.setText((user != null && StringUtils.isNotEmpty(user.weibovReason)) ? user.weibovReason : "");
        // The weibo icon shows the same `user.icon` as the main avatar.
        ImageLoader.displayImage(weiboIcon, (user != null && StringUtils.isNotEmpty(user.icon)) ? Uri.parse(user.icon) : Uri.parse("res:///2130838001"));
        FeedViewHelper.setVerifiedBadgeLarge(weiboSinaVIcon, user.talent_v, user.sinaV);
        setSignedDesc(signedDescText, signedDescLayout);
        // An empty birthday is replaced by a fixed default date string.
        birthdayText.setText(StringSanitizer.isEmpty(user.birthday) ? "1995-01-01" : user.birthday);
    }
    /**
     * `shield` 0 means the user is not blocked. Blocking then goes through a confirmation dialog,
     * while unblocking submits at once. Both paths need the viewer to pass the login check. Only
     * the block/unblock item is handled. The `shield` value is captured when the menu is built.
     */
    public void showShieldMenu(final int shield) {
        actionDialog = new BlackUserDialog(this, R.style.ListDialog, shield);
        actionDialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_add_blackuser:
                        if (LoginHelper.checkLogin(UserInfoActivity.this)) {
                            if (shield == 0) {
                                showConfirmDialog(shield);
                            } else {
                                if (user != null && StringUtils.isNotEmpty(user.suid)) {
                                    submitShield(user, shield);
                                }
                            }
                        }


                        break;

                    default:
                        break;
                }

            }
        });
        if (actionDialog != null) {
            actionDialog.showWithGravity(Gravity.BOTTOM);
        }

    }
    /**
     * Shows the signed-description row only when `talent_v` is positive. A positive
     * `talent_signed` selects the signed-talent label, followed by `signed_info` when present;
     * otherwise `signed_info` is shown alone, or a plain talent label when empty. For example,
     * `talent_v` 1, `talent_signed` 1 and an empty `signed_info` shows just the signed label.
     */
    private void setSignedDesc(final TextView tvV, final RelativeLayout rlDesc) {
        if (user.talent_v > 0) {
            rlDesc.setVisibility(View.VISIBLE);
            if (user.talent_signed > 0) {
                tvV.setText(StringUtils.isNotEmpty(user.signed_info) ? "秒拍签约达人 " + user.signed_info : "秒拍签约达人");
            } else {
                tvV.setText(StringUtils.isNotEmpty(user.signed_info) ? user.signed_info : "秒拍达人");
            }
        } else {
            rlDesc.setVisibility(View.GONE);
        }
    }
    /**
     * Sends action "post" when `shield` is 0 and "delete" otherwise. A progress dialog stays up
     * while the request runs on an AsyncTask. On success the local flag is inverted: for example,
     * `shield` 1 sends "delete", sets `user.shield` to 0 and shows the removed-from-blacklist
     * toast.
     */
    private void submitShield(final POUser user, final int shield) {
        if (user == null || StringUtils.isEmpty(user.suid)) {
            return;
        }

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", VideoApplication.getToken());
        params.put("suid", user.suid);
        params.put("action", shield == 0 ? "post" : "delete");
        params.put("black_obj", "user");
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                showProgress(getString(R.string.record_publish_dialog_message));
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return ResponseParser.isSuccess(HttpUtils.post(HttpUtils.getApiUrl() + "shield.json", params));
            }

            @Override
            protected void onPostExecute(Boolean result) {
                hideProgress();
                // The progress dialog is always hidden first, but toasts, the state change and the
                // broadcast are skipped once the activity is finishing.
                if (!UserInfoActivity.this.isFinishing()) {
                    if (result) {
                        user.shield = shield > 0 ? 0 : 1;

                        ToastUtil.showShortText(shield > 0 ? getResources().getString(R.string.remove_blackuser_message) : getResources().getString(R.string.add_blackuser_message));
                        // Broadcasts the shield action so receivers registered for it can react to
                        // the block change.
                        sendBroadcast(new Intent("com.yixia.videoeditor.broadcast.action.shield"));
                    } else {
                        ToastUtil.showShortText(getString(R.string.operation_error));
                    }
                }

            }

        }.execute();
    }

    /**
     * 点加入到黑名单按钮弹出提示框提示信息
     */
    private void showConfirmDialog(final int shield) {
        // On confirm, starts the block request and, if signed in, the chat cleanup. The two run
        // independently, so the chat is cleared even if the block request then fails. Cancel only
        // dismisses the dialog.
        confirmDialog = new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.hint).setMessage(R.string.add_blackuser_dialogtip_message).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (user != null && StringUtils.isNotEmpty(user.suid)) {
                    submitShield(user, shield);
                    if (VideoApplication.isLoggedIn()) {
                        new ClearChatTask().execute();

                    }
                }
            }
        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        confirmDialog.show();
    }

    /**
     * 清除私信聊天对话缓存。
     */
    class ClearChatTask extends ThreadTask<Void, Void, Object> {

        /**
         * Fetches the chat session for the target user and continues only on status 200. It
         * deletes that session on the server and removes the local conversation row matched by the
         * signed-in user's suid and the target's nickname. It then removes the stored talk rows
         * for that pair. It returns null in every case.
         */
        protected Void clearPrivateChat(final Void... params) {
            POSessionStart response = MessageApi.startSession(user.suid);
            if (response != null && response.getStatus() == 200) {
                MessageApi.deleteSession(response.getResult().getSsid());
                final DbHelper<POPrivateMessage> messageHistoryDbHelper = new DbHelper<POPrivateMessage>();
                final POPrivateMessage messageHistory = messageHistoryDbHelper.query(POPrivateMessage.class,
                        "login", VideoApplication.getUserSuid(),
                        "nickName", user.nickname);
                if (messageHistory != null) {
                    messageHistoryDbHelper.remove(POPrivateMessage.class,
                            "login", VideoApplication.getUserSuid(),
                            "nickName", user.nickname);
                }
                final DbHelper<POMessageTalk> messageTalkDbHelper = new DbHelper<POMessageTalk>();
                final HashMap<String, Object> whereMap = new HashMap<String, Object>();
                whereMap.put("loginUserSuid", VideoApplication.getUserSuid());
                whereMap.put("suid", user.suid);
                List<POMessageTalk> messageTalks = messageTalkDbHelper.queryForAll(POMessageTalk.class, whereMap);
                // The same filtered remove runs once per queried talk; when the query finds none,
                // nothing is removed.
                for (int i = 0; i < messageTalks.size(); i++) {
                    final DbHelper<POMessageTalk> messageHisotyTalkbHelper = new DbHelper<POMessageTalk>();
                    messageHisotyTalkbHelper.remove(POMessageTalk.class, "loginUserSuid", VideoApplication.getUserSuid(), "suid", user.suid);
                }
            }
            return null;
        }

        @Override
        protected Object doInBackground(Void... params) {
            // The ThreadTask entry point forwards to the typed method. It runs on the
            // background thread.
            return clearPrivateChat(params);
        }
    }

    /**
     * The callback arguments are not read. The follow button is restyled from `user.relation`, and
     * an event carrying the user is posted under a new random id. Both happen only when the user
     * has a suid.
     */
    @Override
    public void onRelationChanged(int relation, int status, Object data, String errMsg) {
        if (user != null && StringUtils.isNotEmpty(user.suid)) {
            RelationButtons.applyRelationStyle(this, statusText, user.relation, user.suid);
            FeedViewHelper.postPraiseUserEvent(UUID.randomUUID().toString(), user);
        }
    }
}
