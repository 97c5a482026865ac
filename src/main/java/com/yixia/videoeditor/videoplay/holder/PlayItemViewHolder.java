/*
 * Holds one list item's player area and description views and links its MPVideoPlayer with a
 * PlayerController. playChannel hands the controller to the player, sets the player up for a
 * channel, and registers this holder as the controller's action callback, so setController must
 * come first. Like and more actions from the controller become clicks on the bottom bar, which is
 * found through the item view's tag.
 */
package com.yixia.videoeditor.videoplay.holder;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.cache.ListBean;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.videoplay.callback.PlayerControlCallback;
import com.yixia.videoeditor.videoplay.controller.PlayerController;
import com.yixia.videoeditor.videoplay.videoplayer.MPVideoPlayer;

/**
 * 播放信息主层
 */
public class PlayItemViewHolder implements PlayerControlCallback, ItemsProvider {
    public View itemView;
    //播放区域
    public View playItem;
    /**
     * Assigned from outside this class; adjustPlayerSize, playChannel and setSensorData need it
     * set, and only isPlaying tolerates null.
     */
    public MPVideoPlayer videoPlayer;
    //视频描述部分
    public LinearLayout videoDes;
    //话题
    public HorizontalScrollView topicLayout;
    //(折叠话题)蒙层
    public View topicMoreShadow;
    public TextView content;
    public TextView location;
    public TextView time;
    //播放控制器
    private PlayerController controller;
    //视频关联话题
    private ListBean[] topics;

    public PlayItemViewHolder(View convertView) {
        bindView(convertView);
    }

    /**
     * Can be called again to rebind the holder to another view; it replaces itemView and playItem
     * and reloads the description views.
     */
    public void bindView(View convertView) {
        itemView = convertView;
        playItem = convertView.findViewById(R.id.play_item);
        bindSubViews(convertView);
    }

    /**
     * for video des area
     *
     * @param convertView
     */
    public void bindSubViews(View convertView) {
        // A null view leaves the existing description fields unchanged.
        if (convertView != null) {
            videoDes = (LinearLayout) convertView.findViewById(R.id.video_des);
            topicLayout = (HorizontalScrollView) convertView.findViewById(R.id.topic_layout);
            topicMoreShadow = convertView.findViewById(R.id.topic_more_shadow);

            content = (TextView) convertView.findViewById(R.id.content);
            location = (TextView) convertView.findViewById(R.id.location);
            time = (TextView) convertView.findViewById(R.id.time);
        }
    }

    /**
     * 设置播放器控制器
     *
     * @param controller
     */
    public void setController(PlayerController controller) {
        this.controller = controller;
    }

    public void adjustPlayerSize() {
        int screenWidth = DeviceUtils.getScreenWidth(VideoApplication.getContext());
        // The cast requires the player's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
        //adjust video player container
        layoutParams.height = screenWidth * 211 / 375;
        layoutParams.width = screenWidth;
        videoPlayer.setLayoutParams(layoutParams);
    }

    public void playChannel(POChannel channel, int index) {
        //set controller 接收controller的事件
        videoPlayer.setController(controller);
        videoPlayer.setUp(channel, null, index, 10);
        //视频播放器将视频事件回调过来
        controller.setControllerActionCallBack(this);
        setSensorData(channel, index);
    }

    public void setSensorData(POChannel channel, int index) {
        // A null channel or an empty scid sends an empty id. Index 0 maps to 1 and every other
        // index maps to 2, and 2 is always passed as the second value.
        videoPlayer.setSensorData(channel != null && StringUtils.isNotEmpty(channel.scid) ? channel.scid : "", 2, index == 0 ? 1 : 2);
    }

    @Override
    public boolean isPlaying() {
        // Returns false when no player has been assigned yet.
        return videoPlayer != null && videoPlayer.isPlaying();
    }

    public void setTopics(ListBean... topics) {
        this.topics = topics;
    }


    @Override
    public void setVisible(boolean b) {

    }


    @Override
    public ListBean[] getTopics() {
        return this.topics;
    }

    @Override
    public void onMoreClick() {
        // Finds the BottomBarHolder that its constructor stored on the same item view; if no
        // holder is there, nothing happens.
        Object tag = itemView.getTag(R.id.video_bottom_layout);
        if (tag != null && tag instanceof BottomBarHolder) {
            ((BottomBarHolder) tag).moreLayout.performClick();
        }
    }

    @Override
    public void onPauseAction() {

    }

    @Override
    public void onLikeClick() {
        // Uses the same lookup as onMoreClick but clicks the like area, so whatever click listener
        // that area has runs.
        Object tag = itemView.getTag(R.id.video_bottom_layout);
        if (tag != null && tag instanceof BottomBarHolder) {
            ((BottomBarHolder) tag).goodCountLayout.performClick();
        }

    }
}
