/*
 * Binds a signed-in user's summary row (avatar, nickname, badges) into an existing view. It routes
 * taps to the own profile page, a large-avatar dialog, a points page or the talent certification
 * page. bindUser may swap in the app's current user and also copies a preference flag into
 * AppGlobals.shareFlagL. All wired views share the one onClick, which dispatches on view id.
 */
package com.yixia.videoeditor.my.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;
import com.yixia.videoeditor.ui.view.ImageScaleDialog;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.widget.ripple.RippleUtils;

public class UserInfoHeader implements View.OnClickListener {

    private View rootView;
    private View userInfoLayout;
    private SimpleDraweeView icon_header;
    private TextView nickname;
    private TextView daren;
    private ImageView v;
    private TextView desc;
    private TextView area;
    private View goldLayout;
    private ImageView edit_icon;
    private TextView gold_count;
    private ImageScaleDialog dialog;
    private TextView relation_status;

    private Context context;
    private POUser user;

    public UserInfoHeader(Context ctx, View view) {
        context = ctx;
        bindViews(view);
    }

    /**
     * The view must contain edit_icon, user_info_layout and daren, or the listener calls here
     * throw NullPointerException.
     */
    private void bindViews(View view) {
        rootView = view;
        userInfoLayout = rootView.findViewById(R.id.user_info_layout);
        goldLayout = rootView.findViewById(R.id.gold_layout);
        icon_header = (SimpleDraweeView) rootView.findViewById(R.id.icon_header);
        nickname = (TextView) rootView.findViewById(R.id.nickname);
        daren = (TextView) rootView.findViewById(R.id.daren);
        v = (ImageView) rootView.findViewById(R.id.v);
        desc = (TextView) rootView.findViewById(R.id.desc);
        area = (TextView) rootView.findViewById(R.id.area);
        gold_count = (TextView) rootView.findViewById(R.id.gold_count);
        relation_status = (TextView) rootView.findViewById(R.id.relation_status);
        edit_icon = (ImageView) rootView.findViewById(R.id.edit_icon);
        edit_icon.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        daren.setOnClickListener(this);
        RippleUtils.addRipple(userInfoLayout);
    }

    public View getRootView() {
        return rootView;
    }

    public void bindUser(POUser user) {
        if (user != null) {
            // A user without a nickname is replaced by the app's current user when one exists, so
            // the row shows complete data.
            if (StringUtils.isEmpty(user.nickname)) {
                // getCurrentUser may return null, in which case the passed user is kept.
                POUser current = VideoApplication.getCurrentUser();
                if (current != null) {
                    user = current;
                }
            }
            // Stored after any swap, so onClick works with the user actually shown.
            this.user = user;

            // A null or empty icon falls back to the bundled head_72 avatar.
            if (user != null && StringUtils.isNotEmpty(user.icon)) {
                ImageLoader.displayImage(icon_header, Uri.parse(user.icon));
            } else {
                icon_header.setImageResource(R.drawable.head_72);
            }

            nickname.setVisibility(View.VISIBLE);
            nickname.setText(user.nickname);

            FeedViewHelper.setVerifiedBadgeBiggest(v, user.talent_v, user.sinaV);

            if (StringUtils.isNotEmpty(user.weibovReason)) {
                area.setVisibility(View.GONE);
                area.setText(user.weibovReason);
            } else {
                area.setVisibility(View.GONE);
            }

            goldLayout.setVisibility(View.GONE);
            // The preference is copied into the global flag on every bind with a non-null user.
            if (PreferenceUtils.getBoolean(context, POUser.TOKEN.USERINFO.toString(), POUser.TOKEN.VMOVEOPEN.toString())) {
                AppGlobals.shareFlagL = true;
            } else {
                AppGlobals.shareFlagL = false;
            }
            // goldLayout gets its listener only here, so it responds to taps only after a non-null
            // bind.
            goldLayout.setOnClickListener(this);

            desc.setVisibility(View.GONE);
            FeedViewHelper.bindTalentBadge(context, user, daren, true);
        } else {
            icon_header.setImageResource(R.drawable.head_72);
            edit_icon.setVisibility(View.GONE);
            gold_count.setVisibility(View.GONE);
            desc.setVisibility(View.GONE);
            nickname.setText(context.getString(R.string.lable_miaopai));
            daren.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_layout:
            case R.id.edit_icon:
                // Always opens the logged-in user's page using the current suid, not the suid of
                // the bound user.
                Intent intentU = new Intent(context, MyPage.class);
                intentU.putExtra("suid", VideoApplication.getCurrentSuid());
                intentU.putExtra("fromTab", true);
                context.startActivity(intentU);
                break;
            case R.id.icon_header:
                if (user != null && StringUtils.isNotEmpty(user.icon)) {
                    if (dialog == null) {
                        dialog = new ImageScaleDialog(context);
                    }
                    // Prefers bigIcon and falls back to icon. The dialog is created once and
                    // reused.
                    dialog.showImage("", 16, StringUtils.isNotEmpty(user.bigIcon) ? user.bigIcon : user.icon, user.icon);
                }

                break;
            case R.id.gold_layout:
                Intent iintent = new Intent(context, InternalBrowserActivity.class);
                // The current token is appended to the page path.
                iintent.putExtra("url", "https://m.videoapp.example/integrate/index/" + VideoApplication.getCurrentToken());
                iintent.putExtra("needRefresh", true);
                context.startActivity(iintent);
                break;
            case R.id.daren:
                // Uses the token of the current user object for the certification URL. Nothing
                // opens without a current user.
                if (VideoApplication.getCurrentUser() != null) {
                    Intent intent = new Intent(context, InternalBrowserActivity.class);
                    intent.putExtra("url", context.getString(R.string.certificate_miaopai_talent_url_new, VideoApplication.getCurrentUser().token));
                    intent.putExtra("needRefresh", true);
                    intent.putExtra("needShare", false);
                    intent.putExtra("title", context.getString(R.string.certificate_miaopai_talent));
                    context.startActivity(intent);
                }
                break;
        }
    }
}
