/*
 * Adds the header and cover views to PlayItemViewHolder, keeps its own reference to the player
 * controller, and binds a row's channel and feed. SingleBaseVideoRender creates it from the
 * inflated row and sets videoPlayer and the controller. It then calls bindFeed and bindChannel
 * from fitDatas.
 */
package com.yixia.videoeditor.category.ui.singlelist.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.videoplay.controller.PlayerController;
import com.yixia.videoeditor.videoplay.holder.PlayItemViewHolder;

/**
 * Play holder of a single-column list row: the player area, the description below it and the
 * header above it. The renders tag their row view with it, so the list finds the row's player
 * and topics through the tag.
 */
public class ChannelPlayHolder extends PlayItemViewHolder {
    /** Header above the video (avatar, nickname, time); null when the row has none. */
    public View headerLayout;
    /** The player view, which shows the video's cover while idle; null when the row has none. */
    public View coverView;

    /**
     * Lets bindChannel tell whether a controller was ever set; null until setController runs.
     */
    private PlayerController playerController;

    public ChannelPlayHolder(View convertView) {
        super(convertView);
        // findViewById leaves these null when the row layout lacks the ids.
        headerLayout = convertView.findViewById(R.id.video_top_layout);
        coverView = convertView.findViewById(R.id.videoplayer);
    }

    @Override
    public void setController(PlayerController controller) {
        super.setController(controller);
        this.playerController = controller;
    }

    /**
     * Sizes the player to the full screen width at the list's video ratio, when it sits in a
     * LinearLayout (the play_item container).
     */
    public void initVideoPlayer() {
        if (videoPlayer != null && videoPlayer.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            adjustPlayerSize();
        }
    }

    /**
     * Hands the row's channel to the player and its controller, so the controller shows the cover
     * and a tap on play starts this channel. A player that is already running this channel is
     * left alone, so a rebind does not disturb playback.
     */
    public void bindChannel(POChannel channel, int position) {
        // Before setController runs, or in a row without a player, binding does nothing.
        if (videoPlayer == null || playerController == null) {
            return;
        }
        // Identity, not equality: a new POChannel object for the same video, such as one from a
        // list refresh, fails this test, and the channel is handed over again.
        if (!videoPlayer.isIdle() && channel != null && videoPlayer.getPoChannel() == channel) {
            return;
        }
        playChannel(channel, position);
    }

    /**
     * The row's feed is what the list reports as shown for this row.
     */
    public void bindFeed(POFeed feed) {
        if (feed != null) {
            setTopics(feed);
        } else {
            setTopics();
        }
    }
}
