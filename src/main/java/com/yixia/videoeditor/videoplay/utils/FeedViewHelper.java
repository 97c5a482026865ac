/*
 * Binds feed, player-header and cached-video data onto Android views: mention links, feed tile
 * fields, avatars, verified badges, like and good icons with counts, relation buttons and titles.
 * Mention text goes through extractMentions, which pulls nicks out with a regex, and then
 * applyMentionSpans, which puts a ClickableSpan on each first occurrence; a tap opens MyPage with
 * that nick and, in feed mode, may hand the list player to a tiny window. A comment like is
 * toggled in the view and in the CommentItem. It is then stored through LikeMark when logged out,
 * or posted to cmt_like.json on an AsyncTask that reports to a LikeCallback. Praise state travels
 * between screens as a sticky EventBus event.
 */
package com.yixia.videoeditor.videoplay.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.cachevideo.holder.VideoBottomHolder;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.net.response.BaseResponse;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.DateUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.LikeMark;
import com.yixia.videoeditor.detail.model.CommentItem;
import com.yixia.videoeditor.guide.GuideListener;
import com.yixia.videoeditor.home.feed2.FeedViewHolder;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POGlobal;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.po.PraiseEBEntity;
import com.yixia.videoeditor.ui.base.RelationCallback;
import com.yixia.videoeditor.ui.helper.EmoticonHelper;
import com.yixia.videoeditor.ui.helper.RelationButtons;
import com.yixia.videoeditor.ui.view.CommentTextView;
import com.yixia.videoeditor.videoplay.holder.HeaderHolder;
import com.yixia.videoeditor.videoplay.holder.BottomBarHolder;
import com.yixia.videoeditor.videoplay.holder.PlayItemViewHolder;
import com.yixia.videoeditor.videoplay.videoplayer.MPVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for Feed fragment
 */
public class FeedViewHelper {


    /**
     * Returns without touching the view when the text has no '@'. Otherwise it links every
     * extracted mention in the fixed colour #7fff7b4d. It passes the holder, so a tap can become a
     * like, and sets infeed to false, so a tap never hands off the list player.
     */
    public static void linkMentions(final Context context, final TextView textView, final int scid, final View mRefreshLayout, final PlayItemViewHolder holder) {
        CharSequence text = textView.getText();
        String content = text.toString();
        if (content == null) {
            return;
        }
        // A cheap '@' scan that skips the regex and the rebuilt SpannableString for plain text.
        int index = content.indexOf("@");
        if (index == -1) {
            return;
        } else {
            ArrayList<String> mentions = extractMentions(content);
            applyMentionSpans(context, textView, mentions, holder, "#7fff7b4d", false);
        }
    }

    /**
     * Same flow as linkMentions, except the caller picks the colour. There is no holder, so a tap
     * always opens the profile. infeed is true, so an active list video may move to a tiny window.
     * color must be a string Color.parseColor accepts; it is parsed at draw time, outside the try
     * block.
     */
    public static void linkMentionsInColor(final Context context, final TextView textView, String color) {
        CharSequence text = textView.getText();
        String content = text.toString();
        boolean hasMentions = hasMention(textView);
        if (hasMentions) {
            ArrayList<String> mentions = extractMentions(content);
            applyMentionSpans(context, textView, mentions, null, color, true);
        }

    }

    /**
     * True whenever '@' appears anywhere. For "hi @" this returns true, yet extractMentions finds
     * nothing, so applyMentionSpans only re-sets the text without spans.
     */
    public static boolean hasMention(final TextView textView) {
        CharSequence text = textView.getText();
        String content = text.toString();
        if (content == null) {
            return false;
        }
        int index = content.indexOf("@");
        if (index == -1) {
            return false;
        }
        return true;
    }


    public static void applyMentionSpans(final Context context, final TextView textView, ArrayList<String> mentions, final PlayItemViewHolder holder, final String color, final boolean infeed) {
        textView.setMovementMethod(CommentTextView.MentionMovementMethod.getInstance());
        CharSequence text = textView.getText();
        SpannableString str = new SpannableString(text);
        for (int i = 0; i < mentions.size(); i++) {
            try {
                final String mention = mentions.get(i);
                // The mention came from this same text, so the lookup normally succeeds; the check
                // keeps a -1 start from reaching setSpan.
                if (text.toString().indexOf("@" + mention) != -1) {
                    str.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            // A tap counts as a like, not a profile open, only when the item view
                            // carries a BottomBarHolder tag under video_bottom_layout and its
                            // good-count layout alpha is below 1. A null holder always takes the
                            // profile path.
                            if (holder != null && holder.itemView.getTag(R.id.video_bottom_layout) instanceof BottomBarHolder
                                    && ((BottomBarHolder) holder.itemView.getTag(R.id.video_bottom_layout)).goodCountLayout.getAlpha() < 1f) {
                                holder.onLikeClick();
                            } else {
                                // Stores the tapped nick as the TextView's tag, replacing any
                                // earlier tag.
                                if (textView != null)
                                    textView.setTag(mention);
                                if (context != null) {

                                    Logger2.error("[FragmentDetail]nick:" + mention.replace("@", "").trim());
                                    Logger2.debug("FragmentDetail @ user = " + mention);
                                    Intent intent = new Intent(context, MyPage.class);
                                    // Group 1 of the regex never contains '@' or whitespace, so
                                    // the replace and the trim leave the nick unchanged for
                                    // extracted mentions.
                                    intent.putExtra("nick", mention.replace("@", "").trim());
                                    // Only in feed mode, and only when the list player exists, has
                                    // a channel and is playing, paused, starting, in error or
                                    // preloading. In that case the channel rides along in the
                                    // intent and TinyWindowManager.showTinyWindow is tried. When
                                    // it returns true, both canAutoPlay and canResume are set to
                                    // false.
                                    if (infeed && VideoPlayerHolder.getListPlayer() != null) {
                                        MPVideoPlayer player = VideoPlayerHolder.getListPlayer();
                                        if (player != null) {
                                            POChannel pc = player.getPoChannel();
                                            if (pc != null) {
                                                if (player.isPlaying() || player.isPaused() || player.isStarting() || player.isError() || player.isPreloading()) {
                                                    intent.putExtra("channel", pc);
                                                    boolean show = com.yixia.videoeditor.tinywindow.TinyWindowManager.showTinyWindow(context, player, pc, 1, 0, 1);
                                                    if (show) {
                                                        com.yixia.videoeditor.tinywindow.TinyWindowManager.canAutoPlay = false;
                                                        com.yixia.videoeditor.tinywindow.TinyWindowManager.canResume = false;
                                                    }
                                                }

                                            }
                                        }
                                    }
                                    // The profile is opened whether or not a tiny window was
                                    // shown.
                                    context.startActivity(intent);

                                }
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // The colour is parsed on every draw, and the underline is removed so
                            // the link is marked by colour alone.
                            ds.setColor(Color.parseColor(color));
                            ds.setUnderlineText(false);
                        }
                    }, text.toString().indexOf("@" + mention), text.toString().indexOf("@" + mention) + ("@" + mention).length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                // A failure on one mention is printed and the loop moves on, so the other mentions
                // still get spans.
                e.printStackTrace();
            }
        }
        textView.setText(str);
    }

    private static ArrayList<String> extractMentions(String text) {
        ArrayList<String> mentions = new ArrayList<String>();
        Pattern MENTION_PATTERN = Pattern.compile("@([-a-zA-Z0-9_\u4e00-\u9fa5]+)");
        Matcher matcher = MENTION_PATTERN.matcher(text);
        while (matcher.find()) {
            new String();
            mentions.add(matcher.group(1));
        }
        return mentions;
    }

    public static void bindEmptyChannelWithIndex(Context context, PlayItemViewHolder holder, POChannel poPlayChannels, int mTouchSlope) {


    }

    public static void bindEmptyChannel(Context context, PlayItemViewHolder holder, POChannel poPlayChannels) {


    }


    /**
     * Makes the view a square half the screen width. The padding converts 0dp, so nothing is
     * subtracted: a 1080px screen gives 540 x 540. The layout params must be
     * RelativeLayout.LayoutParams. A cast failure or null params is caught and printed, and the
     * size stays as before.
     */
    public static void resizeAvatarSquare(Context context, SimpleDraweeView imageView, int thumb_w, int thum_h) {
        try {
            int widthPixels = DeviceUtils.getScreenWidth(VideoApplication.getContext());
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            int paddingPixels = ConvertUtils.toPixelsFromDp(context, 0.0F);
            lp.width = (widthPixels - 2 * paddingPixels) / 2;
            lp.height = lp.width;
            imageView.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only VideoState 0 and 1 fill the main-column views, passing the state through; any other
     * value, a null holder or a null channel leaves the views as they were. The title goes in as
     * feedType, so fillFeedItem uses it as the description fallback.
     */
    public static void bindFeedItemMain(Context context, FeedViewHolder holder, POChannel poChannel) {

        if (holder != null && poChannel != null) {
            switch (poChannel.VideoState) {
                case 0:
                    fillFeedItem(context, holder, poChannel.icon, poChannel.talentV, poChannel.user_v, poChannel.title, poChannel.nick,
                            poChannel.like_count, poChannel.isGood(), poChannel.getPic(), poChannel.video_w, poChannel.video_h, poChannel.ftitle, 0);
                    break;
                case 1:
                    fillFeedItem(context, holder, poChannel.icon, poChannel.talentV, poChannel.user_v, poChannel.title, poChannel.nick,
                            poChannel.like_count, poChannel.isGood(), poChannel.getPic(), poChannel.video_w, poChannel.video_h, poChannel.ftitle, 1);
                    break;
            }

        }
    }

    /**
     * Same dispatch as bindFeedItemMain, but it fills the right-hand column views through
     * fillFeedItemSecondary.
     */
    public static void bindFeedItemSecondary(Context context, FeedViewHolder holder, POChannel poChannel) {

        if (holder != null && poChannel != null) {
            switch (poChannel.VideoState) {
                case 0:
                    fillFeedItemSecondary(context, holder, poChannel.icon, poChannel.talentV, poChannel.user_v, poChannel.title, poChannel.nick,
                            poChannel.like_count, poChannel.isGood(), poChannel.getPic(), poChannel.video_w, poChannel.video_h, poChannel.ftitle, 0);
                    break;
                case 1:
                    fillFeedItemSecondary(context, holder, poChannel.icon, poChannel.talentV, poChannel.user_v, poChannel.title, poChannel.nick,
                            poChannel.like_count, poChannel.isGood(), poChannel.getPic(), poChannel.video_w, poChannel.video_h, poChannel.ftitle, 1);
                    break;
            }

        }
    }

    /**
     * Order of work: badge, then avatar (only when non-empty, decoded at 72x72), then description,
     * cover size, nickname, cover image, like icon and like count. An empty avatar leaves icon's
     * earlier visibility and image in place. fillFeedItemSecondary repeats these steps on the
     * Right views, so change both together.
     */
    public static void fillFeedItem(Context context, FeedViewHolder holder, String avatar, int talentV, boolean isSina, String feedType, 
            String nickname, int likeCount, boolean isVideoLiked, String videoCoverUrl, int video_w, int video_h, String desc, int VideoState) {
        

        setVerifiedBadge(holder.vBadge, talentV, isSina);

        if (StringUtils.isNotEmpty(avatar)) {
            holder.icon.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(avatar);
            ImageLoader.displayImageSized(holder.icon, uri, 72, 72);
        }
        // desc wins when it is not blank; otherwise feedType (the channel title) is shortened. An
        // empty result falls back to the upload-video string, so the description view is never
        // left empty.
        String videoDesc = buildTruncatedText(true, desc, feedType);
        if (StringUtils.isEmpty(videoDesc)) {
            holder.desText.setText(context.getResources().getString(R.string.videoFunctionTypeUploadVideo));
        } else {
            holder.desText.setText(videoDesc);
        }
        holder.desText.setVisibility(View.VISIBLE);

        // The size is set before the cover image loads, so the image is fitted to the final
        // square.
        resizeAvatarSquare(context, holder.cover, video_w, video_h);

        if (StringUtils.isNotEmpty(nickname)) {
            holder.nicknameText.setVisibility(View.VISIBLE);
            holder.nicknameText.setText("" + nickname);
        } else {
            holder.nicknameText.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(videoCoverUrl)) {
            ImageLoader.displayImage(holder.cover, Uri.parse(videoCoverUrl));
        }

        // State 1 always shows like_small, whatever the liked flag. Other states switch between
        // the clicked and default icons on isVideoLiked.
        if (VideoState == 1) {
            holder.likeCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_small, 0, 0, 0);
        } else {
            holder.likeCountText.setCompoundDrawablesWithIntrinsicBounds(isVideoLiked ? R.drawable.new_feed_like_clicked : R.drawable.new_feed_like_default, 0, 0, 0);
        }

        // Zero or negative counts show an empty label rather than "0"; the icon stays.
        if (likeCount > 0) {
            holder.likeCountText.setText(StringUtils.parseCount(likeCount));
        } else {
            holder.likeCountText.setText("");
        }

    }

    /**
     * Mirrors fillFeedItem step for step on the Right views: iconRight, desTextRight, coverRight,
     * nicknameTextRight, likeCountRight and vBadgeRight.
     */
    public static void fillFeedItemSecondary(Context context, FeedViewHolder holder, String avatar, int talentV, boolean isSina, String feedType, 
            String nickname, int likeCount, boolean isVideoLiked, String videoCoverUrl, int imgwidth, int imgheight, String desc, int VideoState) {

        setVerifiedBadge(holder.vBadgeRight, talentV, isSina);

        if (StringUtils.isNotEmpty(avatar)) {
            holder.iconRight.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(avatar);
            ImageLoader.displayImageSized(holder.iconRight, uri, 72, 72);
        }

        String videoDesc = buildTruncatedText(true, desc, feedType);
        if (StringUtils.isEmpty(videoDesc)) {
            holder.desTextRight.setText(context.getResources().getString(R.string.videoFunctionTypeUploadVideo));
        } else {
            holder.desTextRight.setText(videoDesc);
        }
        holder.desTextRight.setVisibility(View.VISIBLE);

        resizeAvatarSquare(context, holder.coverRight, imgwidth, imgheight);
        if (StringUtils.isNotEmpty(nickname)) {
            holder.nicknameTextRight.setVisibility(View.VISIBLE);
            holder.nicknameTextRight.setText("" + nickname);
        } else {
            holder.nicknameTextRight.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(videoCoverUrl)) {
            ImageLoader.displayImage(holder.coverRight, Uri.parse(videoCoverUrl));
        }

        if (VideoState == 1) {
            holder.likeCountRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_small, 0, 0, 0);
        } else {
            holder.likeCountRight.setCompoundDrawablesWithIntrinsicBounds(isVideoLiked ? R.drawable.new_feed_like_clicked : R.drawable.new_feed_like_default, 0, 0, 0);
        }

        if (likeCount > 0) {
            holder.likeCountRight.setText(StringUtils.parseCount(likeCount));
        } else {
            holder.likeCountRight.setText("");
        }
    }


    /**
     * Any null argument returns before touching the header. A blank avatar falls back to the
     * head_72 resource. The time-ago text comes from ext_finish_time and the view count from
     * play_count. The relation button is bound only when needFollow is true; otherwise it keeps
     * whatever state it had.
     */
    public static void bindPlayerChannelInfo(Context context, HeaderHolder holder, POChannel poChannel, final boolean needFollow) {

        if (context == null || holder == null || poChannel == null) {
            return;
        }
        String avatar = poChannel.icon;
        String nick = poChannel.nick;
        long ext_finish_time = poChannel.ext_finish_time;
        if (!StringUtils.isBlank(avatar)) {
            ImageLoader.displayImageSized(holder.userHeaderIcon, Uri.parse(avatar), 72, 72);
        } else {
            holder.userHeaderIcon.setImageResource(R.drawable.head_72);
        }

        setVerifiedBadge(holder.sinaV, poChannel.talentV, poChannel.user_v);
        holder.updateTime.setText(DateUtils.formatTimeAgo(ext_finish_time, context));
        holder.beLookCount.setText(StringUtils.getNumberFormat(poChannel.play_count));
        holder.nickname.setText(nick);

        if (needFollow) {
            bindRelationButton(context, holder.relation, poChannel);
        }

    }


    /**
     * Cached-video variant: avatar, badge and nick only. No time, play count or relation are
     * bound, so needFollow has no effect here.
     */
    public static void bindCachedChannelInfo(Context context, VideoBottomHolder holder, POChannel poChannel, final boolean needFollow) {

        if (context == null || holder == null || poChannel == null) {
            return;
        }
        String avatar = poChannel.icon;
        String nick = poChannel.nick;
        long ext_finish_time = poChannel.ext_finish_time;
        if (!StringUtils.isBlank(avatar)) {
            ImageLoader.displayImageSized(holder.userHeaderIcon, Uri.parse(avatar), 72, 72);
        } else {
            holder.userHeaderIcon.setImageResource(R.drawable.head_72);
        }

        setVerifiedBadge(holder.sinaVerIcon, poChannel.talentV, poChannel.user_v);
        holder.nicknameView.setText(nick);

    }


    /**
     * Blank avatars load the head_72 resource URI through setImageURI, so the fallback also goes
     * through the drawee image pipeline. Real avatars are requested at 72x72.
     */
    public static void loadAvatar(String avatar, SimpleDraweeView imageView) {

        if (!StringUtils.isBlank(avatar)) {
            ImageLoader.displayImageSized(imageView, Uri.parse(avatar), 72, 72);
        } else {
            imageView.setImageURI(ImageLoader.resourceUri(R.drawable.head_72));
        }
    }

    /**
     * Same as loadAvatar, except real avatars load at full size with no resize hint.
     */
    public static void loadAvatarPlain(String avatar, SimpleDraweeView imageView) {

        if (!StringUtils.isBlank(avatar)) {
            ImageLoader.displayImage(imageView, Uri.parse(avatar));
        } else {
            imageView.setImageURI(ImageLoader.resourceUri(R.drawable.head_72));
        }
    }

    /**
     * view must contain the icon, sina_v, user_name and relation children, and channel and
     * listener must be non-null; none of these are checked. Each relation result restyles the
     * button with model cast to Integer, so model must be an Integer. It then calls
     * listener.onGuideFinish on every result. The badge uses the big size.
     */
    public static void bindChannelCard(final Context context, View view, POChannel channel, final GuideListener listener) {
        final SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.icon);
        final ImageView sinaVerIcon = (ImageView) view.findViewById(R.id.sina_v);
        final TextView nicknameView = (TextView) view.findViewById(R.id.user_name);
        final TextView relationButton = (TextView) view.findViewById(R.id.relation);


        String iconUrl = channel.icon;
        String nickUrl = channel.nick;


        if (!StringUtils.isBlank(iconUrl)) {
            ImageLoader.displayImageSized(avatar, Uri.parse(iconUrl), 72, 72);
        } else {
            avatar.setImageResource(R.drawable.head_72);
        }

        nicknameView.setText(nickUrl);
        final RelationCallback callback = new RelationCallback() {
            @Override
            public void onResult(int taskId, int event, Object model, String arg) {
                RelationButtons.applyRelationStyleDefault(context, relationButton, (Integer) model, arg);
                listener.onGuideFinish();
            }
        };

        FeedViewHelper.setVerifiedBadgeLarge(sinaVerIcon, channel.talentV, channel.user_v);
        RelationButtons.bindChannelRelationLayout(context, callback, relationButton, channel);
    }


    public static void bindRelationButton(final Context context, final TextView relationButton, final POChannel channel) {

        // A relation value of 4 hides the button and skips binding. The other values bind a
        // callback that restyles the button against channel.suid.
        if (channel.relation == 4) {
            relationButton.setVisibility(View.GONE);
        } else {
            RelationCallback callback = new RelationCallback() {
                @Override
                public void onResult(int taskId, int event, Object model, String arg) {
                    RelationButtons.applyRelationStyle(context, relationButton, (Integer) model, channel.suid);
                }
            };

            RelationButtons.bindChannelRelation(context, callback, relationButton, channel, channel.suid);
        }
    }


    /**
     * There are three outcomes. talent_v > 0 shows talent_name on the talent background. Otherwise
     * needCreate shows the ask_for_sign prompt on the unverified background. Otherwise the view is
     * GONE. A null user leaves the view unchanged.
     */
    public static void bindTalentBadge(Context context, POUser channel, TextView talentlevel, boolean needCreate) {

        if (channel == null) {
            return;
        }
        if (channel.talent_v > 0) {
            talentlevel.setVisibility(View.VISIBLE);
            talentlevel.setText(channel.talent_name);
            talentlevel.setBackground(context.getResources().getDrawable(R.drawable.my_rectangle_bg_daren_shape));
        } else if (needCreate) {
            talentlevel.setVisibility(View.VISIBLE);
            talentlevel.setText(R.string.ask_for_sign);
            talentlevel.setBackground(context.getResources().getDrawable(R.drawable.my_rectangle_bg_un_rz_shape));
        } else {
            talentlevel.setVisibility(View.GONE);
        }

    }

    /**
     * Talent users (talent_v > 0) get the lable_renzheng prefix. Signed talents show a fixed
     * signed label, plus signed_info when present. Unsigned talents show signed_info or a fixed
     * talent label. Non-talent users get either the empty placeholder or lable_about wrapping the
     * joined text. Only the placeholder branch sets visibility.
     */
    public static void bindUserDescription(Context context, POUser channel, TextView user_desc) {

        if (channel == null) {
            return;
        }
        if (channel.talent_v > 0) {
            if (channel.talent_signed > 0) {
                if (channel.signed_info != null && !StringUtils.isEmpty(channel.signed_info)) {
                    user_desc.setText(context.getString(R.string.lable_renzheng) + ":" + "秒拍签约达人" + " " + channel.signed_info);
                } else {
                    user_desc.setText(context.getString(R.string.lable_renzheng) + ":" + "秒拍签约达人");
                }

            } else {
                if (channel.signed_info != null && !StringUtils.isEmpty(channel.signed_info)) {
                    user_desc.setText(context.getString(R.string.lable_renzheng) + ":" + channel.signed_info);
                } else {
                    user_desc.setText(context.getString(R.string.lable_renzheng) + ":" + "秒拍达人");
                }

            }
        } else {
            // Short-circuit: desc.trim() runs only when signed_info is empty, so desc must be
            // non-null in that case.
            if (StringUtils.isEmpty(channel.signed_info) && StringUtils.isEmpty(channel.desc.trim())) {
                user_desc.setVisibility(View.VISIBLE);
                user_desc.setText(R.string.user_info_desc_null);
            } else {

                // The parts are joined with two spaces even when one is missing. With signed_info
                // empty and desc "hi", the formatted argument is "  hi".
                String text = (StringUtils.isNotEmpty(channel.signed_info) ? channel.signed_info : "") + "  " + (StringUtils.isNotEmpty(channel.desc) ? channel.desc : "");
                user_desc.setText(context.getString(R.string.lable_about, text));

            }

        }


    }

    /**
     * Passing true hides the view as GONE, freeing its space; false shows it.
     */
    public static void setViewGoneIf(View view, boolean visible) {


        if (visible) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the view when the user is either talent-verified or signed; a null user leaves the
     * view unchanged.
     */
    public static void setVerifiedVisibility(POUser channel, View view) {
        if (channel == null) {
            return;
        }
        if (channel.talent_v > 0 || channel.talent_signed > 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }


    /**
     * Trimmed ftitle is preferred, then trimmed title; an empty result hides the view. With ftitle
     * "  " and title " Hi ", the view shows "Hi". Both fields must be non-null, because trim runs
     * before any check.
     */
    public static void bindChannelTitle(Context context, TextView titleView, POChannel poChannel) {
        if (context == null || titleView == null || poChannel == null) {
            return;
        }
        String ftitle = poChannel.ftitle.trim();
        String title = poChannel.title.trim();
        if (!StringUtils.isNotEmpty(ftitle)) {
            if (StringUtils.isNotEmpty(title)) {
                ftitle = title;
            } else {
                ftitle = "";
            }
        }
        if (StringUtils.isEmpty(ftitle)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(ftitle);
        }
    }

    /**
     * An empty nick leaves the previous text in place rather than clearing it.
     */
    public static void bindChannelNick(Context context, TextView nickView, POChannel poChannel) {
        if (context == null || nickView == null || poChannel == null) {
            return;
        }
        String nick = poChannel.nick;
        if (StringUtils.isNotEmpty(nick)) {
            nickView.setText(nick);
        }
    }


    /**
     * A null view or empty text is a no-op, so earlier text survives.
     */
    public static void setTextIfNotEmpty(TextView textView, String text) {
        if (textView == null || !StringUtils.isNotEmpty(text)) {
            return;
        }
        textView.setText(text);
    }


    /**
     * The title prefers ftitle, then title, both untrimmed. A whitespace-only title still hides
     * the content view, because isBlank is checked. Otherwise emoticon spans are added before
     * display.
     */
    public static void bindChannelMeta(Context context, PlayItemViewHolder holder, POChannel poPlayChannels) {

        if (context == null || poPlayChannels == null || holder == null) {
            return;
        }

        String title = "";
        if (StringUtils.isNotEmpty(poPlayChannels.ftitle)) {
            title = poPlayChannels.ftitle;
        } else if (StringUtils.isNotEmpty(poPlayChannels.title)) {
            title = poPlayChannels.title;
        }


        if (!StringUtils.isEmpty(poPlayChannels.location_text) || !StringUtils.isEmpty(StringUtils.trim(poPlayChannels.location_text))) {
            holder.location.setVisibility(View.GONE);
            holder.location.setText(StringUtils.isEmpty(poPlayChannels.location_text) ? poPlayChannels.location : poPlayChannels.location_text);
        } else {
            holder.location.setVisibility(View.GONE);
        }
        if (StringUtils.isBlank(title))
            holder.content.setVisibility(View.GONE);
        else {
            holder.content.setVisibility(View.VISIBLE);
            CharSequence content = EmoticonHelper.addEmoticonSpans(context, title);
            holder.content.setText(content);

        }

        String text = poPlayChannels.isForwardType() ? context.getString(R.string.feed_forward_format, poPlayChannels.user_nick) : "";

        bindEmptyChannelWithIndex(context, holder, poPlayChannels, 0);
        bindEmptyChannel(context, holder, poPlayChannels);

    }


    /**
     * Positive counts are formatted with getNumberFormat; zero or negative counts clear the text
     * but keep the view visible.
     */
    public static void bindCountText(Context context, TextView mcount, int count) {
        if (context == null || mcount == null) {
            return;
        }

        if (count > 0) {
            mcount.setText(StringUtils.getNumberFormat(count));
        } else {
            mcount.setText("");
        }
    }


    /**
     * selfmark 6 is treated as liked here and in every other like helper in this class. Only the
     * not-liked branch resets the text colour, so a liked item keeps whatever colour ftitle had.
     * Only context and ftitle are null-checked, so mcount and poPlayChannels must be non-null.
     */
    public static void bindLikeState(Context context, TextView ftitle, ImageView mcount, POChannel poPlayChannels) {
        if (context == null || ftitle == null) {
            return;
        }


        if (poPlayChannels.selfmark == 6) {
            mcount.setImageResource(R.drawable.feed_like_checked);
        } else {
            mcount.setImageResource(R.drawable.feed_bottom_like_selector);
            ftitle.setTextColor(context.getResources().getColor(R.color.user_assist_color));
        }
    }

    public static void bindGoodState(Context context, TextView ftitle, ImageView mcount, POChannel poPlayChannels) {
        if (context == null || ftitle == null) {
            return;
        }
        // Logged-out users are judged only by the local LikeMark entry for scid, and selfmark is
        // ignored. Logged-in users are judged only by selfmark == 6.
        if (!VideoApplication.isLogin()) {


            LikeMark lm = new LikeMark();
            if (lm.isLiked("", poPlayChannels.scid)) {
                mcount.setImageResource(R.drawable.detail_btn_good_p);
            } else {
                mcount.setImageResource(R.drawable.detail_bottom_good_selector);
            }

        } else if (poPlayChannels.selfmark == 6) {
            mcount.setImageResource(R.drawable.detail_btn_good_p);
        } else {
            mcount.setImageResource(R.drawable.detail_bottom_good_selector);
        }
        // The count view is hidden, not just cleared, when there are no likes.
        if (poPlayChannels.like_count > 0) {
            ftitle.setVisibility(View.VISIBLE);
            ftitle.setText(StringUtils.getNumberFormat(poPlayChannels.like_count));
        } else {
            ftitle.setVisibility(View.GONE);
            ftitle.setText("");
        }
    }

    /**
     * selfmark 6 wins in all cases. Only a logged-out user falls back to the local LikeMark. The
     * count text is never touched.
     */
    public static void bindLikeStateSimple(Context context, TextView ftitle, ImageView mcount, POChannel poPlayChannels) {
        if (context == null || ftitle == null) {
            return;
        }

        if (poPlayChannels.selfmark == 6) {
            mcount.setImageResource(R.drawable.feed_like_checked);
        } else if (!VideoApplication.isLogin()) {
            LikeMark lm = new LikeMark();
            if (lm.isLiked("", poPlayChannels.scid)) {
                mcount.setImageResource(R.drawable.feed_like_checked);
            } else {
                mcount.setImageResource(R.drawable.feed_bottom_like_selector);
            }
        } else {
            mcount.setImageResource(R.drawable.feed_bottom_like_selector);
        }

    }

    /**
     * Boolean form of the bindLikeStateSimple rule. selfmark 6 gives true. Logged-out with a local
     * mark gives true. A logged-in user without selfmark 6 gives false. A null context gives false
     * before anything else is read.
     */
    public static boolean isLiked(Context context, POChannel poPlayChannels) {
        if (context == null) {
            return false;
        }

        boolean isLiked = poPlayChannels.selfmark == 6 || (!VideoApplication.isLogin() && new LikeMark().isLiked("", poPlayChannels.scid));

        return isLiked;
    }

    /**
     * Same liked rule as bindLikeStateSimple. When the item is not liked and the global single
     * render type is 3 or 4, the _c_ selector is used in place of the default one.
     */
    public static void bindLikeStateRender(Context context, TextView ftitle, ImageView mcount, POChannel poPlayChannels) {
        if (context == null || ftitle == null) {
            return;
        }
        int renersingle = POGlobal.getSingleRenderType();

        if (poPlayChannels.selfmark == 6) {
            mcount.setImageResource(R.drawable.feed_like_checked);
        } else if (!VideoApplication.isLogin()) {
            LikeMark lm = new LikeMark();
            if (lm.isLiked("", poPlayChannels.scid)) {
                mcount.setImageResource(R.drawable.feed_like_checked);

            } else {

                if (renersingle == 3 || renersingle == 4) {
                    mcount.setImageResource(R.drawable.feed_bottom_like_c_selector);
                } else {
                    mcount.setImageResource(R.drawable.feed_bottom_like_selector);
                }

            }
        } else {

            if (renersingle == 3 || renersingle == 4) {
                mcount.setImageResource(R.drawable.feed_bottom_like_c_selector);
            } else {
                mcount.setImageResource(R.drawable.feed_bottom_like_selector);
            }
        }
    }


    /**
     * Initial state: the icon is selected if item.liked or a local comment mark exists for
     * item.userId. item.userId serves as the comment key both in LikeMark and as scmtid. With a
     * local mark, the shown count is likeCount + 1: for likeCount 7 that is parseCount(8).
     * llt_like is not null-checked.
     */
    public static void bindLikeButton(final Context context,
                                      final TextView ftitle, final ImageView mcount, final CommentItem item, final LikeCallback listener, LinearLayout llt_like) {

        if (context == null || item == null || ftitle == null || mcount == null) {
            return;
        }
        boolean comment_has_liked = new LikeMark().isCommentLiked("", item.userId);

        if (!item.liked && !comment_has_liked) {
            mcount.setSelected(false);
        } else {
            mcount.setSelected(true);
        }

        long comment_count = 0;
        if (comment_has_liked) {
            comment_count = item.likeCount + 1;
        } else {
            comment_count = item.likeCount;
        }

        ftitle.setText(String.valueOf(StringUtils.
                parseCount(comment_count)));
        llt_like.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // A negative likeCount makes every tap a no-op.
                        if (item.likeCount >= 0) {

                            LikeMark lm = new LikeMark();
                            // The selection is read before it is toggled below; the logged-out
                            // branch relies on this to tell a like from an unlike.
                            final boolean isselected = mcount.isSelected();
                            if (VideoApplication.isLogin()) {

                                // Logged in: item.likeCount moves by one in the direction of the
                                // current item.liked and is clamped at 0. For liked with count 0,
                                // it goes to -1 and is reset to 0. The raw number is shown,
                                // without parseCount.
                                if (item.liked) {
                                    item.likeCount = item.likeCount - 1;
                                } else {
                                    item.likeCount = item.likeCount + 1;
                                }

                                if (item.likeCount < 0) {
                                    item.likeCount = 0;
                                }
                                ftitle.setText(String
                                        .valueOf(item.likeCount));

                            } else {

                                Logger2.error("ChannelHelper isselected:" + isselected);
                                // Logged-out users may hold at most 20 local comment likes. The
                                // limit is checked only when adding a like (not selected), and it
                                // returns before any state is toggled. listener must be non-null
                                // here.
                                if (!VideoApplication.isLogin() && lm.getCommentLikeCount() >= 20 && !isselected) {

                                    listener.onLikeLimitReached();
                                    return;
                                }

                                lm.isCommentLiked("", item.userId);

                                // Logged-out: item.likeCount is left unchanged, and the display is
                                // derived from it. For likeCount 7, a tap on an unselected icon
                                // shows 8, and the next tap, now selected, shows 7.
                                long comment_count = 0;
                                if (isselected) {
                                    comment_count = item.likeCount - 0;
                                } else {
                                    comment_count = item.likeCount + 1;
                                }
                                ftitle.setText(String
                                        .valueOf(comment_count));
                            }

                            // liked keeps the pre-toggle state, so the request action matches what
                            // the tap undid. The model flag and the icon selection are then both
                            // flipped.
                            final boolean liked = item.liked;
                            item.liked = !item.liked;
                            mcount.setSelected(!mcount.isSelected());
                            mcount.setAnimation(AnimationUtils.loadAnimation(context, R.anim.like_in));

                                /* LOCAL CACHE */
                            if (!VideoApplication.isLogin()) {
                                // The logged-out local mark follows the new item.liked. Adding a
                                // mark is skipped when one already exists, so duplicates are not
                                // stored.
                                if (item.liked) {
                                    if (!lm.isCommentLiked("", item.userId)) {
                                        lm.addCommentLike(item.userId);
                                    }
                                } else {
                                    lm.removeCommentLike("", item.userId);
                                }
                            } else if (!StringUtils.isEmpty(VideoApplication.getToken())) {
                                // Sent only with a non-empty token: a previously liked comment
                                // sends "delete", any other sends "post". With an empty token the
                                // view and the model change, but nothing is sent.
                                sendLikeMark(VideoApplication.getToken(),
                                        item.userId,
                                        liked ? "delete" : "post", listener, ftitle);
                            }
                        }
                    }

                });

    }


    /**
     * The request params are built once on the calling thread. The POST and JSON parse run in
     * doInBackground, and the reply is handled in onPostExecute on the main thread. An empty body
     * or malformed JSON yields null. A null response or a null listener is dropped silently, so
     * callers hear nothing on failure. The post flag passed on is true only when action equals
     * "post".
     */
    public static void sendLikeMark(final String authToken, final String scmtid,
                                    final String action, final LikeCallback listener, final TextView countText) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", authToken);
        params.put("scmtid", scmtid);
        params.put("action", action);
        Logger2.error("LikeMark scmtids:" + scmtid);

        final String url = HttpUtils.getBaseUrl() + "cmt_like.json";

        new AsyncTask<Void, Void, BaseResponse>() {

            @Override
            protected BaseResponse doInBackground(Void... params) {
                return requestLike();
            }

            @Override
            protected void onPostExecute(BaseResponse baseResponse) {
                handleResponse(baseResponse);
            }

            protected BaseResponse requestLike(Void... args) {
                String json = HttpUtils.post(url, params);
                Logger2.error("actionCommentMark json:" + json);
                if (StringUtils.isNotEmpty(json)) {
                    try {
                        BaseResponse baseResponse = new BaseResponse(new JSONObject(json));
                        return baseResponse;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            protected void handleResponse(BaseResponse baseResponse) {
                if (baseResponse != null && listener != null) {
                    listener.onLikeResult(scmtid, baseResponse.status, baseResponse.msg, StringUtils.equals(action, "post"), countText);
                }
            }
        }.execute();
    }

    /**
     * onLikeLimitReached runs synchronously inside the click handler. onLikeResult runs on the
     * main thread after the server replies, with countText passed through untouched.
     */
    public interface LikeCallback {

        void onLikeLimitReached();

        void onLikeResult(String scmtid, int status, String msg, boolean post, TextView countText);
    }

    /**
     * A null view is skipped; otherwise the small badge is used.
     */
    public static void setVerifiedBadge(ImageView imageView, int verified, boolean isSina) {
        if (imageView != null) {

            setVerifiedBadgeSmall(imageView, verified, isSina);
        }
    }

    /**
     * A sticky post keeps this event for subscribers that register later. EventBus holds one
     * sticky event per type, so it replaces any earlier PraiseEBEntity. The channel's scid,
     * selfmark, counts and relation are copied at posting time.
     */
    public static void postPraiseEvent(String praiseFlag, POChannel poChannel) {
        if (StringUtils.isEmpty(praiseFlag) || poChannel == null)
            return;

        EventBus.getDefault().postSticky(new PraiseEBEntity(praiseFlag, poChannel.scid, poChannel.selfmark,
                poChannel.like_count, poChannel.comment_count, poChannel.relation));
    }

    /**
     * praiseFlag is only checked for emptiness; the posted entity carries true and the user
     * object.
     */
    public static void postPraiseUserEvent(String praiseFlag, POUser poUser) {
        if (StringUtils.isEmpty(praiseFlag) || poUser == null)
            return;

        EventBus.getDefault().postSticky(new PraiseEBEntity(true, poUser));
    }

    /**
     * Removes the current sticky PraiseEBEntity, so it is no longer delivered to later
     * subscribers; with none present, nothing happens.
     */
    public static void clearPraiseEvent() {
        final PraiseEBEntity stickyEvent = EventBus.getDefault().getStickyEvent(PraiseEBEntity.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    /**
     * Null-safe route to the big badge.
     */
    public static void setVerifiedBadgeLarge(ImageView imageView, int verified, boolean isSina) {
        if (imageView != null) {
            setVerifiedBadgeBigFlagged(imageView, verified, isSina);
        }
    }

    /**
     * Null-safe route to the biggest badge.
     */
    public static void setVerifiedBadgeHuge(ImageView imageView, int verified, boolean isSina) {
        if (imageView != null) {
            setVerifiedBadgeBiggest(imageView, verified, isSina);
        }
    }

    /**
     * Badge rule shared by every size below: 1 shows the yellow badge, 2 shows the blue one, and
     * any other value sets INVISIBLE, so the badge keeps its layout space.
     */
    public static void setVerifiedBadgeBiggest(ImageView imageView, int verified, boolean isSina) {
        if (imageView != null && imageView != null) {
            if (verified == 1) {
                imageView.setImageResource(R.drawable.v_yellow_biggest);
                imageView.setVisibility(View.VISIBLE);
            } else if (verified == 2) {
                imageView.setImageResource(R.drawable.v_blue_biggest);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same mapping and drawables as setVerifiedBadgeBigFlagged, without the isSina argument.
     */
    public static void setVerifiedBadgeBig(ImageView imageView, int verified) {
        if (imageView != null && imageView != null) {
            if (verified == 1) {
                imageView.setImageResource(R.drawable.v_yellow_big);
                imageView.setVisibility(View.VISIBLE);
            } else if (verified == 2) {
                imageView.setImageResource(R.drawable.v_blue_big);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static void setVerifiedBadgeBigFlagged(ImageView imageView, int verified, boolean isSina) {
        if (imageView != null && imageView != null) {
            if (verified == 1) {
                imageView.setImageResource(R.drawable.v_yellow_big);
                imageView.setVisibility(View.VISIBLE);
            } else if (verified == 2) {
                imageView.setImageResource(R.drawable.v_blue_big);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Small-size mapping used by setVerifiedBadge and therefore by both feed columns, the player
     * header and the cached header.
     */
    public static void setVerifiedBadgeSmall(ImageView imageView, int verified, boolean isSina) {
        if (imageView != null && imageView != null) {
            if (verified == 1) {
                imageView.setImageResource(R.drawable.v_yellow_small);
                imageView.setVisibility(View.VISIBLE);
            } else if (verified == 2) {
                imageView.setImageResource(R.drawable.v_blue_small);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static void setAvatarVisible(int visibility, SimpleDraweeView avatarbg) {

        avatarbg.setVisibility(View.VISIBLE);
    }


    /**
     * Returns true at most once per 24-hour window (1000 * 60 * 60 * 24 = 86,400,000 ms) and
     * stores the current time when it does, so each true result uses up the window. With nothing
     * stored the default is 0, so the first call returns true. If the clock moves back, the
     * difference turns negative and the result stays false until the stored time is passed by a
     * full day.
     */
    public static boolean isCacheRefreshDue() {

        long current_time = System.currentTimeMillis();
        long pre_time = PreferenceUtils.getLong("cache_refreshapptime", 0l);
        boolean isRefreshDue = false;
        if (current_time - pre_time > 1000 * 60 * 60 * 24) {
            PreferenceUtils.putLong("cache_refreshapptime", current_time);
            isRefreshDue = true;

        }
        return isRefreshDue;
    }


    /**
     * With addQuotes false, the result is "". A non-blank a is returned unchanged, untrimmed.
     * Otherwise a non-blank b is shortened. For "Abcdefgh! More", the first five characters are
     * "Abcde", the rest "fgh! More" splits to ss[0] "fgh", and the char at index 8 is '!', giving
     * "Abcdefgh!". The delimiter class also contains a space. A null a or b throws inside the try,
     * which makes the result "".
     */
    public static String buildTruncatedText(boolean addQuotes, String a, String b) {
        String result = "";
        try {
            if (addQuotes) {
                if (StringUtils.isNotEmpty(a.trim())) {
                    result = a;
                } else if (StringUtils.isNotEmpty(b.trim())) {
                    result = b;
                    // Keep the first five characters plus text up to the first sentence delimiter, then that delimiter
                    if (b.length() > 5 && !"".equals(b.substring(5))) {
                        Pattern p = Pattern.compile("[. 。 ? ？ ! ！ \\] 】]+");
                        String[] ss = p.split(b.substring(5));
                        // Lengths that differ mean a delimiter follows ss[0], so the cut is taken.
                        // Equal lengths mean no delimiter, and b is kept whole. When everything
                        // after the fifth character is delimiters, the split array is empty, and
                        // the caught exception makes the result "".
                        if (b.length() != b.substring(0, 5).length() + ss[0].length()) {
                            result = b.substring(0, 5) + ss[0] + b.charAt(b.substring(0, 5).length() + ss[0].length());
                        }
                    }
                }
            }
        } catch (Exception e) {
            result = "";
        }

        return result;
    }

    /**
     * 0 and 4 clear the corner image, and 1, 2, 3 and 5 set their icons. Any other value leaves
     * the previous image in place.
     */
    public static void setCornerIcon(ImageView cornerView, int forwardType) {
        switch (forwardType) {
            case 0:
                cornerView.setImageDrawable(null);
                break;
            case 1:
                cornerView.setImageResource(R.drawable.corner_icon_collection);
                break;
            case 2:
                cornerView.setImageResource(R.drawable.corner_icon_activity);
                break;
            case 3:
                cornerView.setImageResource(R.drawable.corner_icon_reward);
                break;
            case 4:
                cornerView.setImageDrawable(null);
                break;
            case 5:
                cornerView.setImageResource(R.drawable.common_lable_topic);
                break;
        }

    }

}
