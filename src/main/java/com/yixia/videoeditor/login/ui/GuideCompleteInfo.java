/*
 * Shows the current user's avatar and nickname after a first sign-in and stands in for the sign-in
 * broadcast until the user leaves. The broadcast is sent from finish, so the confirm button, the
 * back key or any other call to finish all announce the sign-in. A flag makes sure it is sent only
 * once.
 */
package com.yixia.videoeditor.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.base.BaseActivity;

/**
 * Shown once after the first sign-in of an account (POUser.isFirstLogin), in place of the sign-in
 * result: it shows the new account (avatar and nickname), and its confirm button sends the sign-in
 * broadcast that {@link com.yixia.videoeditor.login.newui.LoginActivity} leaves out for a first
 * sign-in, then closes.
 */
public class GuideCompleteInfo extends BaseActivity implements View.OnClickListener {

    /** The sign-in broadcast of LoginActivity; without a "loginFromType" extra, as from no caller. */
    private static final String ACTION_LOGIN = "com.yixia.videoeditor.broadcast.activity.login";

    private Button confirmButton;
    /**
     * Guards against a second broadcast if finish is called again, for example by the back key
     * after confirm.
     */
    private boolean announced;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared after super.onCreate, overriding whatever BaseActivity's onCreate set.
        checkLoginState = false;
        int padding = DeviceUtils.dipToPX(this, 24);
        int iconSize = DeviceUtils.dipToPX(this, 80);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);

        // Null when no user is stored; both views below allow for that.
        POUser user = VideoApplication.getCurrentUser();

        SimpleDraweeView iconView = new SimpleDraweeView(this);
        iconView.setId(R.id.user_header_icon);
        // An empty or missing icon URL leaves the image view without a picture rather than loading
        // an empty address.
        if (user != null && !TextUtils.isEmpty(user.icon)) {
            iconView.setImageURI(user.icon);
        }
        root.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));

        TextView nicknameView = new TextView(this);
        nicknameView.setId(R.id.nickname);
        nicknameView.setGravity(Gravity.CENTER);
        nicknameView.setPadding(0, padding / 2, 0, padding / 2);
        // A missing user or nickname shows an empty line, so the layout keeps its shape.
        nicknameView.setText(user != null && user.nickname != null ? user.nickname : "");
        root.addView(nicknameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        confirmButton = new Button(this);
        confirmButton.setText(R.string.dialog_confirm);
        confirmButton.setOnClickListener(this);
        root.addView(confirmButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // finish sends the broadcast itself, so nothing else is needed here.
            finish();
        }
    }

    /** However the screen is left, the sign-in is announced once. */
    @Override
    public void finish() {
        if (!announced) {
            announced = true;
            sendBroadcast(new Intent(ACTION_LOGIN));
        }
        super.finish();
    }
}
