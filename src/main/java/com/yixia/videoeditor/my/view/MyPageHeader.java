/*
 * Builds the profile header added to a ListView. It binds a POUser's avatar, nickname, badges,
 * counts and relation button, and restyles the host title bar as the list scrolls. The avatar is
 * loaded twice: once into the avatar view, and once through imageCallback. That callback captures
 * the decoded bitmap and sends it through the Handler to applyCover, which blurs it into the
 * cover. headerBitmap keeps the current blurred bitmap until releaseCover recycles it. isSelf
 * compares the bound user with the logged-in suid and picks edit versus view and relation
 * controls. A mode of -2, stored by applyTitleBarState, turns off profile taps in onClick.
 */
package com.yixia.videoeditor.my.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.helper.LoginHelper;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.BlurUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.my.ui.FollowFansActivity;
import com.yixia.videoeditor.my.ui.MyAttendTopicActivity;
import com.yixia.videoeditor.my.ui.ProfileModifyActivity;
import com.yixia.videoeditor.my.ui.UserInfoActivity;
import com.yixia.videoeditor.po.POShopWindow;
import com.yixia.videoeditor.po.POTopic;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.privatemessage.ui.PrivateMessageTalkActivity;
import com.yixia.videoeditor.ui.helper.RelationButtons;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.ui.base.RelationCallback;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;
import com.yixia.videoeditor.ui.view.ImageScaleDialog;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.videoeditor.videoplay.utils.VideoPlayerHolder;
import com.yixia.widget.statusbar.StatusBarUtil;

public class MyPageHeader implements View.OnClickListener {

    private ImageView cover;
    private SimpleDraweeView icon;
    private RelativeLayout headBg;

    private TextView nickname;
    private TextView desc;
    public TextView relationStatusView;

    private RecyclerView rankRecycler;

    private TextView videosCount;
    private TextView followCount;
    private TextView fansCount;

    private ImageView vIcon;

    private TextView daren;
    private LinearLayout darenLayout;


    /**
     * Written only by applyTitleBarState; onClick reads it to ignore taps on the info, edit and
     * background views when it is -2.
     */
    private int mode;
    /**
     * Passed to RelationButtons so follow actions made from this header report back to the host.
     */
    private RelationCallback baseActivity;

    private View header;

    private RelativeLayout privateMessageStatus;
    private RelativeLayout privateMessageFollow;

    /**
     * Scratch arrays for getLocationInWindow, reused on each title-bar update to avoid allocation.
     */
    private int[] titleLocation = new int[2];
    private int[] coverLocation = new int[2];

    private View userInfoLayout;
    private Context context;
    /**
     * Created on the first avatar tap and reused for later taps.
     */
    private ImageScaleDialog iconDialog;
    private POUser user;
    /** The bound user's video total as this header counts it down; the user object may be shared. */
    private long videosTotal;
    private ImageView editIcon;


    public RelativeLayout shopWindow;
    public SimpleDraweeView shopWindowIcon;
    public TextView shopWindowText;

    /**
     * initHeader must run before addHeaderView because it creates the header view. baseActivity is
     * only read later, when relations are bound.
     */
    public MyPageHeader(Context context, ListView listView, RelationCallback baseActivity) {
        this.context = context;
        initHeader();
        listView.addHeaderView(header);
        this.baseActivity = baseActivity;
    }


    public void initHeader() {
        // Inflated with no parent; the ListView attaches it when it is added as a header.
        header = LayoutInflater.from(context).inflate(R.layout.mypage_header, null);
        userInfoLayout = header.findViewById(R.id.user_info_layout);
        cover = (ImageView) header.findViewById(R.id.cover);
        icon = (SimpleDraweeView) header.findViewById(R.id.icon_header);
        // The shadow under the avatar is drawn at 5% opacity.
        header.findViewById(R.id.icon_shadow).setAlpha(0.05f);
        nickname = (TextView) header.findViewById(R.id.nickname);
        daren = (TextView) header.findViewById(R.id.daren);
        darenLayout = (LinearLayout) header.findViewById(R.id.daren_layout);
        vIcon = (ImageView) header.findViewById(R.id.v);
        desc = (TextView) header.findViewById(R.id.desc);
        relationStatusView = (TextView) header.findViewById(R.id.relation_status);
        editIcon = (ImageView) header.findViewById(R.id.edit_icon);
        // Every wired view shares this object's onClick, which dispatches on view id.
        editIcon.setOnClickListener(this);
        followCount = (TextView) header.findViewById(R.id.follow_count);
        fansCount = (TextView) header.findViewById(R.id.fans_count);
        videosCount = (TextView) header.findViewById(R.id.videos_count);

        privateMessageStatus = (RelativeLayout) header.findViewById(R.id.private_message_status);
        privateMessageFollow = (RelativeLayout) header.findViewById(R.id.private_message_follow_relative);

        rankRecycler = (RecyclerView) header.findViewById(R.id.rank_user_top_recylerview);
        headBg = (RelativeLayout) header.findViewById(R.id.headbg);

        //橱窗
        shopWindow = (RelativeLayout) header.findViewById(R.id.shopwindow);
        shopWindowIcon = (SimpleDraweeView) header.findViewById(R.id.shopwindow_icon);
        shopWindowText = (TextView) header.findViewById(R.id.shopwindow_text);


        followCount.setOnClickListener(this);
        fansCount.setOnClickListener(this);
        videosCount.setOnClickListener(this);

        icon.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        privateMessageStatus.setOnClickListener(this);
        daren.setOnClickListener(this);
        headBg.setOnClickListener(this);
        darenLayout.setOnClickListener(this);
    }

    /**
     * 橱窗设置
     */
    public void bindShopWindow(final POShopWindow pw) {
        // A null shop window hides the whole block; the previous content and listener are left in
        // place.
        if (null == pw) {
            shopWindow.setVisibility(View.GONE);
            return;
        }
        shopWindow.setVisibility(View.VISIBLE);
        shopWindowIcon.setImageURI(ImageLoader.parseUri(pw.getIcon()));
        shopWindowText.setText(pw.getContent());
        // The listener captures this call's shop window, so rebinding replaces the target URL
        // opened in the internal browser.
        shopWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InternalBrowserActivity.class);
                intent.putExtra("url", pw.getUrl());
                context.startActivity(intent);
            }
        });

    }

    /**
     * Blurs the given bitmap and shows the result in the cover view. A null or recycled input or
     * blur result leaves the current cover untouched. The previously stored blurred bitmap is
     * recycled through releaseCover before headerBitmap takes the new one, so only one blurred
     * cover is held at a time. Exceptions are logged and never rethrown.
     */
    public void applyCover(Bitmap cover) {
        try {
            if (cover == null || cover.isRecycled()) {
                return;
            }
            Bitmap bitmap = BlurUtils.blur(cover);

            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            if (bitmap != null) {
                releaseCover();
            }
            headerBitmap = bitmap;
            Logger2.error("setCoverAmeliorate:" + headerBitmap
                    + ",bitmap:" + bitmap);
            if (bitmap != null) {
                try {
                    if (!bitmap.isRecycled()) {
                        this.cover.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    Logger2.error("e:" + e.getMessage());
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
    }

    /**
     * The blurred cover currently shown; releaseCover recycles it and sets it to null.
     */
    private Bitmap headerBitmap;
    private DialogInterface.OnShowListener showListener;
    /**
     * Installed once on the avatar dialog. Because it reads showListener at show time, a
     * showListener assigned later still applies to the existing dialog.
     */
    private android.content.DialogInterface.OnShowListener showListenerWrapper = new android.content.DialogInterface.OnShowListener() {

        @Override
        public void onShow(DialogInterface dialog) {
            if (showListener != null) {
                showListener.onShow(dialog);
            }
        }
    };


    /**
     * Calling it again is harmless: after the first call headerBitmap is null, and an already
     * recycled bitmap is only dropped.
     */
    public void releaseCover() {
        if (headerBitmap != null) {
            if (!headerBitmap.isRecycled()) {
                Logger2.error("FragmentMyIndex release header cover");
                headerBitmap.recycle();
            }
            headerBitmap = null;
        }
    }


    /**
     * Only stores the user; no view is refreshed until bindHeader or bindTitleBar runs.
     */
    public void setUser(POUser user) {
        this.user = user;
    }

    /**
     * A null user hides the text and badge views, but keeps this.user, the counts and the avatar
     * from the last bind. Clicks and isSelf therefore still act on the previous user.
     */
    public void bindHeader(final POUser user) {
        if (user != null) {
            this.user = user;
            // The avatar view gets a 56x56 image. The separate 72x72 load below goes through
            // imageCallback and feeds the blurred cover.
            ImageLoader.displayImageSized(icon, Uri.parse(user.icon), 56, 56);
            // The cover shows a black background until the blurred avatar arrives through the
            // Handler.
            cover.setBackgroundColor(context.getResources().getColor(R.color.black_default));
            new ImageLoader().loadImage(context, ImageLoader.parseUri(user.icon), imageCallback, 72, 72);
            nickname.setVisibility(View.VISIBLE);
            nickname.setText(user.nickname);
            // Gender 0 shows the female icon; any other value shows the male icon.
            nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, user.gender == 0 ? R.drawable.common_icon_female : R.drawable.common_icon_male, 0);//设置右侧图标
            nickname.setCompoundDrawablePadding(10);//设置图片和text之间的间距


            FeedViewHelper.setVerifiedBadgeBiggest(vIcon, user.talent_v, user.sinaV);
            FeedViewHelper.bindTalentBadge(context, user, daren, false);
            FeedViewHelper.setViewGoneIf(privateMessageFollow, isSelf());
            FeedViewHelper.setVerifiedVisibility(user, darenLayout);

            FeedViewHelper.bindUserDescription(context, user, desc);

            // Your own profile has no relation button; other users get it bound through
            // bindRelation.
            if (isSelf()) {
                relationStatusView.setVisibility(View.GONE);
            } else {
                relationStatusView.setVisibility(View.VISIBLE);
                bindRelation(user);
            }


            // Resets the local countdown on every bind, so refreshVideosCount starts again from
            // the server total.
            videosTotal = user.media_cnt_total;
            // The shown video count is media_cnt_total plus media_cnt_forward. The int cast
            // applies only to media_cnt_total before the addition.
            videosCount.setText(context.getString(R.string.videos_count, StringUtils.getNumberFormat((int) user.media_cnt_total + user.media_cnt_forward)));
            followCount.setText(context.getString(R.string.follows_count, StringUtils.getNumberFormat((int) user.event_cnt_follow)));
            fansCount.setText(context.getString(R.string.fans_format, StringUtils.getNumberFormat((int) user.event_cnt_fans)));

        } else {
            desc.setVisibility(View.GONE);
            nickname.setVisibility(View.GONE);
            daren.setVisibility(View.GONE);
            darenLayout.setVisibility(View.GONE);
        }
    }

    public void bindRelation(POUser user) {
        // Does nothing without a context or user.
        if (context == null || user == null) {
            return;
        }

        RelationButtons.bindUserRelationBackground(context, baseActivity, relationStatusView, user);
    }


    /**
     * Returns false when no user is bound or its suid is empty. Otherwise it is true only if the
     * suid equals the logged-in suid.
     */
    protected boolean isSelf() {
        return user != null && StringUtils.isNotEmpty(user.suid) && user.suid.equals(VideoApplication.getCurrentSuid());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_layout:
            case R.id.edit_icon:
            case R.id.headbg:
                // Taps on the info area are ignored while the title-bar mode is -2.
                if (mode == -2) return;

                // Your own profile opens the edit screen. Another user's profile opens their info
                // page with the user serialized under "user".
                if (isSelf()) {
                    Intent intent = new Intent(context, ProfileModifyActivity.class);
                    context.startActivity(intent);
                } else {
                    if (user != null) {
                        Intent intent = new Intent(context, UserInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user", user);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
                break;
            case R.id.icon_header:
                if (user != null && StringUtils.isNotEmpty(user.icon)) {
                    if (iconDialog == null) {
                        iconDialog = new ImageScaleDialog(context);
                        iconDialog.setOnShowListener(showListenerWrapper);
                        iconDialog.setOnDismissListener(null);
                    }
                    // Prefers bigIcon and falls back to icon when bigIcon is empty; user.icon is
                    // also passed as the second image.
                    iconDialog.showImage("", 16, StringUtils.isNotEmpty(user.bigIcon) ? user.bigIcon : user.icon, user.icon);
                }
                break;
            case R.id.private_message_status:
                if (user != null && StringUtils.isNotEmpty(user.suid)) {
                    if (VideoApplication.isLoggedIn()) {
                        Intent mIntent = new Intent(context, PrivateMessageTalkActivity.class);
                        // talent_v values 1 and 2 both count as verified for the chat screen.
                        boolean isTalentV = (user.talent_v == 1 || user.talent_v == 2);
                        mIntent.putExtra("suid", user.suid);
                        mIntent.putExtra("isV", isTalentV);
                        mIntent.putExtra("name", user.nickname);
                        mIntent.putExtra("icon", user.icon);
                        context.startActivity(mIntent);
                    } else {
                        // Without a login, the chat is not opened and the login check runs
                        // instead.
                        LoginHelper.checkLoginWithType(context, -10101);
                    }
                }

                break;
            case R.id.follow_count:
                if (user != null) {
                    // Players are released before leaving the page. The same FollowFansActivity
                    // opens on tab 0 for follows and tab 1 for fans.
                    VideoPlayerHolder.releaseAllPlayers();
                    Intent intent = new Intent(context, FollowFansActivity.class);
                    intent.putExtra("suid", user.suid);
                    intent.putExtra("position", 0);
                    intent.putExtra("title", context.getResources().getString(R.string.relation_follow));
                    context.startActivity(intent);
                }
                break;
            case R.id.fans_count:
                if (user != null) {
                    VideoPlayerHolder.releaseAllPlayers();
                    Intent intent = new Intent(context, FollowFansActivity.class);
                    intent.putExtra("suid", user.suid);
                    intent.putExtra("position", 1);
                    intent.putExtra("title", context.getResources().getString(R.string.fans));
                    context.startActivity(intent);
                }
                break;
            case R.id.daren:
                // Players are released even when the page below is not opened. It opens only when
                // a current user and a non-empty token exist, and the token is formatted into the
                // URL string.
                VideoPlayerHolder.releaseAllPlayers();
                if (VideoApplication.getCurrentUser() != null &&
                        StringUtils.isNotEmpty(VideoApplication.getCurrentToken())) {

                    Intent intent = new Intent(context, InternalBrowserActivity.class);
                    intent.putExtra("url", context.getString(R.string.certificate_miaopai_talent_url_new, VideoApplication.getCurrentToken()));
                    intent.putExtra("needShare", false);
                    intent.putExtra("needRefresh", true);
                    context.startActivity(intent);
                }
                break;
        }
    }


    // Switches the title bar between its scrolled and unscrolled style
    public boolean applyTitleBarState(final Context context, TextView mTitle, View titleBar, TextView titleText, View mScrollView, ImageView mIvShare, TextView mTvFollow, boolean hideTitle, int mode, int yOff) {
        // Stores the mode before the early return, so a -2 mode reaches onClick even when nothing
        // is restyled. context must be a BaseActivity, because the status-bar calls cast it. A
        // positive yOff switches to the white bar with a dark status bar and dark icons via
        // bindTitleBar, and returns true. Any other yOff restores the transparent bar with white
        // icons, hides the follow button, title and mScrollView, and returns false. Returns false
        // without changes when titleBar is null or mode is -2.
        this.mode = mode;
        if (titleBar == null || mode == -2) {
            return false;
        }

        boolean isChanged = false;

        titleBar.getLocationInWindow(titleLocation);
        cover.getLocationInWindow(coverLocation);
        int height = cover.getHeight();
        int diff = Math.abs(coverLocation[1]);

        if (yOff > 0) {
            StatusBarUtil.getInstance().setDarkMode((BaseActivity) context, true);

            Drawable drawable = context.getResources().getDrawable(R.drawable.title_left_selector);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTitle.setCompoundDrawables(drawable, null, null, null);
            mIvShare.setImageResource(R.drawable.mypage_topic_share_selector_blace);
            bindTitleBar(titleBar, titleText, mIvShare, mTvFollow);
            isChanged = true;
        } else {
            StatusBarUtil.getInstance().setDarkModeWithColor((BaseActivity) context, false, Color.TRANSPARENT);

            Drawable drawable = context.getResources().getDrawable(R.drawable.mypage_title_left_selector_white);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTitle.setCompoundDrawables(drawable, null, null, null);
            mIvShare.setImageResource(R.drawable.mypage_topic_share_selector_white);
            mIvShare.setVisibility(View.VISIBLE);
            mTvFollow.setVisibility(View.GONE);
            titleBar.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            titleText.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
            titleText.setTextColor(context.getResources().getColor(R.color.color_23232b_50));
            titleText.setText(R.string.mypage_title);
            titleText.setVisibility(View.GONE);
            if (mScrollView != null) {
                mScrollView.setVisibility(View.GONE);
            }
        }
        return isChanged;

    }

    /**
     * Styles the bar white and titles it with the header's nickname text, or mypage_title when
     * that text is empty. Your own page hides the follow button. For another user, relation 0
     * hides share and binds the follow button, and relation 1 shows share and hides follow. Any
     * other relation leaves both visible.
     */
    public void bindTitleBar(View titleBar, TextView titleText, ImageView mIvShare, TextView mTvFollow) {
        titleText.setVisibility(View.VISIBLE);
        titleBar.setBackgroundColor(context.getResources().getColor(R.color.white));

        // The bar reports taps to this header's onClick, which acts only on the ids it lists.
        titleBar.setOnClickListener(this);

        String title = "";
        if (nickname != null) {
            title = StringUtils.isNotEmpty(nickname.getText().toString()) ? nickname.getText().toString() : context.getResources().getString(R.string.mypage_title);
        }
        titleText.setTextColor(context.getResources().getColor(R.color.color_23232b));
        titleText.setText(title);

        mTvFollow.setVisibility(isSelf() ? View.GONE : View.VISIBLE);
        mIvShare.setVisibility(View.VISIBLE);
        if (!isSelf()) {
            if (user != null && user.relation == 0) {
                mIvShare.setVisibility(View.GONE);
                RelationButtons.bindUserRelation(context, baseActivity, mTvFollow, user);

            } else if (user != null && user.relation == 1) {
                mIvShare.setVisibility(View.VISIBLE);
                mTvFollow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Created with no explicit Looper, so it delivers on the thread that builds this header.
     * applyCover therefore runs there, not on the image loader's thread. Null or recycled bitmaps
     * are dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final android.os.Message msg) {
            Bitmap bitmap = (Bitmap) msg.obj;
            if (bitmap != null && !bitmap.isRecycled()) {
                applyCover(bitmap);
            }
        }

        ;
    };
    private Bitmap coverBitmap;

    private ImageLoader.ImageLoadCallback imageCallback = new ImageLoader.ImageLoadCallback() {
        @Override
        public void onLoadFailed(Context context, Uri uri, Throwable throwable) {

        }

        @Override
        public void onBitmapLoaded(Context context, Uri uri, Bitmap bitmap) {

        }

        @Override
        public boolean shouldSkipResult(Context context, Uri uri, final DataSource<CloseableReference<CloseableImage>> dataSource) {
            CloseableReference<CloseableImage> result = dataSource.getResult();
            if (result != null && result.get() instanceof CloseableBitmap) {
                // Takes the pipeline's underlying bitmap and posts it to the handler for blurring.
                // Only CloseableBitmap results are used. This method always returns false.
                coverBitmap = ((CloseableBitmap) (result.get())).getUnderlyingBitmap();
                if (coverBitmap != null) {
                    android.os.Message message = new android.os.Message();
                    message.obj = coverBitmap;
                    handler.sendMessage(message);
                }
            }
            return false;
        }
    };


    /**
     * 刷新用户视频总数
     */
    public void refreshVideosCount() {
        // Guarded by videosTotal > 0, so the countdown stops at 0. Example: with videosTotal 5 and
        // media_cnt_forward 2, videosTotal becomes 4 and the text shows 6.
        if (user != null && context != null && videosTotal > 0) {
            videosCount.setText(context.getString(R.string.videos_count, StringUtils.getNumberFormat((int) --videosTotal + user.media_cnt_forward)));
        }
    }

    /**
     * Expects a POTopic in the tapped view's tag. Taps with no tag or an empty stpid are ignored.
     * The suid extra falls back to "" when no user with a suid is bound.
     */
    private View.OnClickListener topicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            POTopic topic = (POTopic) v.getTag();
            if (topic != null && StringUtils.isNotEmpty(topic.stpid)) {
                VideoPlayerHolder.releaseAllPlayers();
                Intent intent = new Intent(context, MyAttendTopicActivity.class);
                intent.putExtra("suid", user != null && StringUtils.isNotEmpty(user.suid) ? user.suid : "");
                intent.putExtra("stpId", topic.stpid);
                intent.putExtra("title", topic.title);
                intent.putExtra("fromMy", true);
                context.startActivity(intent);
            }
        }
    };
}
