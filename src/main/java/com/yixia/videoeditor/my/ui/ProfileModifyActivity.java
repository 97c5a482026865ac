/*
 * Shows the current user's picture, nickname, gender and description, and replaces the picture on
 * request. A tap on the picture opens IconSelector's dialog. The camera or gallery result comes
 * back through onActivityResult into IconSelector, which calls onPathReady once a cropped bitmap
 * is ready. UploadIconTask then sends that bitmap off the main thread. On success it writes the
 * new icon address into the in-memory user, the preferences and the saved user, then announces it
 * by broadcast and shows it here.
 */
package com.yixia.videoeditor.my.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.helper.IconSelector;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.widget.toast.ToastUtil;

/**
 * The signed-in user's own profile, opened from the user's page: the picture, nickname, gender
 * and description. A tap on the picture lets the user take or pick a new one; it is cropped
 * square ({@link IconSelector}) and uploaded, and the new picture replaces the old one
 * everywhere the app shows the user.
 */
public class ProfileModifyActivity extends BaseActivity implements View.OnClickListener, IconSelector.PathCallback {

    /** The API path (under the API's base address) that takes a new profile picture. */
    public static final String UPLOAD_ICON_PATH = "upload_icon.json";

    private IconSelector iconSelector;
    private SimpleDraweeView iconView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_modify);
        // The callback must be set before any dialog can be shown, since onPathReady is the only
        // way the cropped picture comes back.
        iconSelector = new IconSelector(this);
        iconSelector.setCallback(this);
        iconView = (SimpleDraweeView) findViewById(R.id.profile_icon);
        iconView.setOnClickListener(this);
        bindUser(VideoApplication.getCurrentUser());
    }

    private void bindUser(POUser user) {
        // With no current user every view keeps its layout default.
        if (user == null) {
            return;
        }
        // An empty icon address is not loaded, so the view keeps whatever it already shows.
        if (StringUtils.isNotEmpty(user.icon)) {
            ImageLoader.displayImage(iconView, ImageLoader.parseUri(user.icon));
        }
        ((TextView) findViewById(R.id.profile_nickname)).setText(user.nickname);
        ((TextView) findViewById(R.id.profile_gender)).setText(
                user.gender == 0 ? R.string.lable_girl : R.string.lable_boy);
        ((TextView) findViewById(R.id.profile_desc)).setText(user.desc);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.profile_icon) {
            iconSelector.showSelectDialog(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are dropped here, so IconSelector only ever receives RESULT_OK
        // results.
        if (resultCode == RESULT_OK) {
            iconSelector.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /** The cropped picture is ready in the file at path (and in iconSelector.bitmap). */
    @Override
    public void onPathReady(String path) {
        // Uploads only when IconSelector holds a bitmap; the path argument itself is not read.
        if (iconSelector.bitmap != null) {
            new UploadIconTask().execute(iconSelector.bitmap);
        }
    }

    private class UploadIconTask extends ThreadTask<Bitmap, Void, String> {

        @Override
        protected String doInBackground(Bitmap... params) {
            return IconSelector.uploadIcon(params[0], VideoApplication.getToken(), UPLOAD_ICON_PATH);
        }

        @Override
        protected void onPostExecute(String newIcon) {
            // The upload can finish after the screen started closing; then nothing is updated or
            // shown.
            if (isFinishing()) {
                return;
            }
            POUser user = VideoApplication.getCurrentUser();
            // An empty result counts as a failed upload, as does having no current user; both show
            // the failure toast and keep the old picture.
            if (StringUtils.isEmpty(newIcon) || user == null) {
                ToastUtil.showShortText(getString(R.string.profile_modify_icon_failed));
                return;
            }
            // The in-memory user, the stored preference and the saved user are all updated before
            // the broadcast, so anything reading the user after it gets the new icon.
            user.icon = newIcon;
            PreferenceUtils.putValue(ProfileModifyActivity.this, POUser.TOKEN.USERINFO.toString(),
                    POUser.TOKEN.ICON_YIXIA.toString(), newIcon);
            VideoApplication.getInstance().saveUser();
            sendBroadcast(new Intent("com.yixia.videoeditor.broadcast.activity.profile.suc"));
            ImageLoader.displayImage(iconView, ImageLoader.parseUri(newIcon));
        }
    }
}
