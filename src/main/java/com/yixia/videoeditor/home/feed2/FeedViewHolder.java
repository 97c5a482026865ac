/*
 * Holds the views of one feed row for both single-column and two-column layouts, looking each up
 * once by ID in the constructor and exposing them as public fields that adapters read and write
 * directly. Fields without a suffix belong to the left or only cell; those ending in Right are
 * found by the same IDs with a 2 appended and belong to the second column. Any ID missing from the
 * inflated layout leaves its field null, so callers must only touch fields their layout provides.
 * The constructor also lightens the avatar shadow and detaches the repeat views' bitmap
 * backgrounds from shared state.
 */
package com.yixia.videoeditor.home.feed2;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.cache.ListBean;
import com.yixia.videoeditor.videoplay.holder.ItemsProvider;

public class FeedViewHolder extends RecyclerView.ViewHolder implements ItemsProvider{

    /**
     * Root of the left cell; DoubleChannelFragment tags it with the flat cell index and attaches
     * the channel-opening click listener to it.
     */
    public View smallItem;
    public TextView topicText;
    public SimpleDraweeView topicBg;
    public View iconLayout;
    public ImageView iconShadow;
    /**
     * Video cover image; its background color and size are set before the image is loaded.
     */
    public SimpleDraweeView cover;
    public ImageView liveIcon;
    public SimpleDraweeView liveGif;
    /**
     * Avatar image, tagged with the flat cell index so one shared listener can find the user.
     */
    public SimpleDraweeView icon;
    public ImageView vBadge; //头像的那个小“V”标志
    public TextView desText;
    public TextView nicknameText;
    public TextView likeCountText;
    public View adLayout;
    public TextView adTitle;
    public TextView adEnter;
    public TextView hotRecommend;
    public ImageView recommendIcon;
    public TextView channelState;
    public TextView rewardAccount;
    public TextView rewardPeople;
    public TextView rewardDesc;
    public LinearLayout rewardLayout;
    /**
     * Tagged with the same flat index as smallItem in the two-column list.
     */
    public RelativeLayout deleteSharedLayout;

    public TextView adTopicText;  //广告文字
    public TextView subtitleText;
    public TextView adRightWord;
    public RelativeLayout adRootLayout;

    public RelativeLayout topicRecommendLayout;
    public TextView recommendText;
    public ImageView recommendPic;

    public View repeatView;

    //双列使用
    public View smallItemRight;
    /**
     * Counterparts of the left fields for the second column, found by the IDs ending in 2.
     */
    public View iconLayoutRight;

    public SimpleDraweeView coverRight;

    public ImageView vBadgeRight; //头像的那个小“V”标志
    public TextView desTextRight;
    public TextView nicknameTextRight;
    public TextView likeCountRight;
    public TextView topicTextRight;
    public View adLayoutRight;
    public TextView adTitleRight;
    public TextView adEnterRight;
    public TextView hotRecommendRight;
    public ImageView recommendIconRight;
    public TextView channelStateRight;
    public LinearLayout rewardLayoutRight;
    public RelativeLayout deleteSharedLayoutRight;
    public TextView rewardAccountRight;
    public TextView rewardPeopleRight;
    public TextView rewardDescRight;
    public ImageView liveIconRight;
    public SimpleDraweeView liveGifRight;
    /**
     * Right avatar, tagged with position*2+1 in the two-column list.
     */
    public SimpleDraweeView iconRight;

    public RelativeLayout topicRecommendLayoutRight;
    public TextView recommendTextRight;
    public ImageView recommendPicRight;

    public View repeatViewRight;
    public SimpleDraweeView topicBgRight;
    public TextView adTopicTextRight;   //广告文字
    public TextView subtitleTextRight;
    public TextView adRightWordRight;
    public RelativeLayout adRootLayoutRight;
    private ListBean[] items;

    public FeedViewHolder(View itemView) {
        super(itemView);
        if (itemView != null) {
            // findViewById returns null for IDs absent from this layout, so each field below may
            // be null depending on which item layout was inflated.
            smallItem = itemView.findViewById(R.id.video_item_small);
            topicText = (TextView) itemView.findViewById(R.id.topic_str);
            topicBg= (SimpleDraweeView) itemView.findViewById(R.id.topic_bg);
            iconLayout = itemView.findViewById(R.id.icon_layout);
            iconShadow = (ImageView) itemView.findViewById(R.id.icon_shadow);
            // The shadow view exists only in some layouts, hence the null check before changing
            // it.
            if (iconShadow != null) {
                // Draws the shadow at 8% opacity.
                iconShadow.setAlpha(0.08f);
            }
            cover = (SimpleDraweeView) itemView.findViewById(R.id.cover);
            liveIcon = (ImageView) itemView.findViewById(R.id.live);
            liveGif= (SimpleDraweeView) itemView.findViewById(R.id.live_gif);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            vBadge = (ImageView) itemView.findViewById(R.id.v);
            desText = (TextView) itemView.findViewById(R.id.des);
            nicknameText = (TextView) itemView.findViewById(R.id.nickname);
            likeCountText = (TextView) itemView.findViewById(R.id.like_count);
            adLayout = itemView.findViewById(R.id.ad_layout);
            adTitle = (TextView) itemView.findViewById(R.id.ad_title);
            adEnter = (TextView) itemView.findViewById(R.id.ad_enter);
            hotRecommend = (TextView) itemView.findViewById(R.id.hot_recommend);
            recommendIcon = (ImageView) itemView.findViewById(R.id.ico_video_recommend);
            channelState = (TextView) itemView.findViewById(R.id.channel_state);
            rewardAccount = (TextView) itemView.findViewById(R.id.reward_account);
            rewardPeople = (TextView) itemView.findViewById(R.id.reward_people);
            rewardDesc = (TextView) itemView.findViewById(R.id.reward_desc);
            rewardLayout = (LinearLayout) itemView.findViewById(R.id.reward_layout);
            deleteSharedLayout = (RelativeLayout) itemView.findViewById(R.id.delete_shared_rl);
            adTopicText = (TextView) itemView.findViewById(R.id.ad_topic_tv);  //广告标题
            subtitleText = (TextView) itemView.findViewById(R.id.second_title_tv);
            adRightWord = (TextView) itemView.findViewById(R.id.ad_right_word);
            adRootLayout = (RelativeLayout) itemView.findViewById(R.id.ad_rl);
            topicRecommendLayout = (RelativeLayout) itemView.findViewById(R.id.rl_topic_recommend);
            recommendText = (TextView) itemView.findViewById(R.id.recomend_tv);
            recommendPic = (ImageView) itemView.findViewById(R.id.recomend_pic);
            repeatView = itemView.findViewById(R.id.repeat);

            //双列使用 right side for double
            smallItemRight = itemView.findViewById(R.id.video_item_small2);
            // In a single-column layout none of these IDs exist, so every right-column field stays
            // null.
            topicTextRight = (TextView) itemView.findViewById(R.id.topic_str2);
            topicBgRight = (SimpleDraweeView) itemView.findViewById(R.id.topic_bg2);
            iconLayoutRight = itemView.findViewById(R.id.icon_layout2);
            coverRight = (SimpleDraweeView) itemView.findViewById(R.id.cover2);
            liveIconRight = (ImageView) itemView.findViewById(R.id.live2);
            liveGifRight= (SimpleDraweeView) itemView.findViewById(R.id.live_gif2);
            iconRight = (SimpleDraweeView) itemView.findViewById(R.id.icon2);
            vBadgeRight = (ImageView) itemView.findViewById(R.id.v2);
            desTextRight = (TextView) itemView.findViewById(R.id.des2);
            nicknameTextRight= (TextView) itemView.findViewById(R.id.nickname2);
            likeCountRight= (TextView) itemView.findViewById(R.id.like_count2);
            adLayoutRight = itemView.findViewById(R.id.ad_layout2);
            adTitleRight = (TextView) itemView.findViewById(R.id.ad_title2);
            adEnterRight= (TextView) itemView.findViewById(R.id.ad_enter2);
            hotRecommendRight= (TextView) itemView.findViewById(R.id.hot_recommend2);
            recommendIconRight= (ImageView) itemView.findViewById(R.id.ico_video_recommend2);
            channelStateRight = (TextView) itemView.findViewById(R.id.channel_state2);
            rewardAccountRight= (TextView) itemView.findViewById(R.id.reward_account2);
            rewardPeopleRight= (TextView) itemView.findViewById(R.id.reward_people2);
            rewardDescRight= (TextView) itemView.findViewById(R.id.reward_desc2);
            rewardLayoutRight= (LinearLayout) itemView.findViewById(R.id.reward_layout2);
            deleteSharedLayoutRight= (RelativeLayout) itemView.findViewById(R.id.delete_shared_rl2);
            adTopicTextRight= (TextView) itemView.findViewById(R.id.ad_topic_tv2);
            subtitleTextRight= (TextView) itemView.findViewById(R.id.second_title_tv2);
            adRightWordRight= (TextView) itemView.findViewById(R.id.ad_right_word2);
            adRootLayoutRight= (RelativeLayout) itemView.findViewById(R.id.ad_rl2);
            topicRecommendLayoutRight= (RelativeLayout) itemView.findViewById(R.id.rl_topic_recommend2);
            recommendTextRight= (TextView) itemView.findViewById(R.id.recomend_tv2);
            recommendPicRight= (ImageView) itemView.findViewById(R.id.recomend_pic2);
            repeatViewRight= itemView.findViewById(R.id.repeat2);


            // Only layouts that contain a repeat view get their background mutated.
            if (repeatView != null) {
                mutateBackground(repeatView);
            }
            if (repeatViewRight != null) {
                mutateBackground(repeatViewRight);
            }
        }
    }

    // 让背景图不与其他视图共享状态
    private void mutateBackground(View view) {
        // Drawables inflated from the same resource share constant state, so without mutate a
        // change such as alpha or tint on one view's background would show on every other view
        // using that bitmap.
        Drawable background = view.getBackground();
        // Only BitmapDrawable backgrounds are mutated; other drawable types keep sharing state.
        if (background != null && background instanceof BitmapDrawable) {
            ((BitmapDrawable) background).mutate();
        }
    }

    @Override
    public boolean isPlaying() {
        // Always reports not playing, so callers treat this holder as having no active video.
        return false;
    }

    @Override
    public ListBean[] getTopics() {
        // Returns the field itself, with no copy.
        return items;
    }
}
