/*
 * Adapter for one horizontal row: an optional leading info cell for the user, followed by one
 * image cell per video. setUser and addItems both trigger a full refresh. Positions after the info
 * cell are shifted by infoCount to index into the video list, and the holder types are borrowed
 * from SnapAdapter.
 */
package com.yixia.videoeditor.friend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.find.people.ui.SnapAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal row of a recommended user: a cell with the user's nickname and description, then
 * the user's latest videos; a tap on a video opens it.
 */
public class AttentionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The info cell can appear only at position 0; every other position is a video.
     */
    private static final int TYPE_INFO = 0;
    private static final int TYPE_VIDEO = 1;

    private final Context context;
    private final List<POChannel> channels = new ArrayList<POChannel>();
    /**
     * While null there is no info cell, and videos start at position 0.
     */
    private POUser user;

    public AttentionAdapter(Context context) {
        this.context = context;
    }

    /** Appends the videos; null adds nothing. */
    public void addItems(List<POChannel> items) {
        if (items != null) {
            // Videos are appended, never replaced; calling this twice with the same list shows
            // every video twice.
            channels.addAll(items);
            notifyDataSetChanged();
        }
    }

    /** The user whose nickname and description lead the row. */
    public void setUser(POUser user) {
        this.user = user;
        notifyDataSetChanged();
    }

    /**
     * The number of leading cells before the videos; it is used both for view types and for index
     * arithmetic.
     */
    private int infoCount() {
        return user != null ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position < infoCount() ? TYPE_INFO : TYPE_VIDEO;
    }

    @Override
    public int getItemCount() {
        return infoCount() + channels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_INFO) {
            return new SnapAdapter.SnapInfoHolder(inflater.inflate(R.layout.fragment_findpeople_snap_item0, parent, false));
        }
        return new SnapAdapter.SnapChannelHolder(inflater.inflate(R.layout.fragment_findpeople_snap_item1, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SnapAdapter.SnapInfoHolder) {
            SnapAdapter.SnapInfoHolder info = (SnapAdapter.SnapInfoHolder) holder;
            // Info holders are only requested at position 0 while a user is set, so user is
            // non-null here.
            info.nicknameText.setText(user.nickname);
            info.tagText.setVisibility(View.GONE);
            // An empty description is shown as the placeholder string instead of a blank line.
            info.descText.setText(StringUtils.isEmpty(user.desc)
                    ? context.getString(R.string.user_info_desc_null) : user.desc);
        } else if (holder instanceof SnapAdapter.SnapChannelHolder) {
            // For example, with a user set, position 3 maps to channels index 2.
            final POChannel channel = channels.get(position - infoCount());
            // Images are loaded at a fixed square size from a dimension resource, in pixels.
            int size = context.getResources().getDimensionPixelOffset(R.dimen.find_people_image_width_height);
            SnapAdapter.SnapChannelHolder video = (SnapAdapter.SnapChannelHolder) holder;
            ImageLoader.displayImageSized(video.avatar, ImageLoader.parseUri(channel.getPic()), size, size);
            // A new listener is set on each bind, so a recycled holder always opens the video it
            // currently shows.
            video.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Videos without an scid do nothing on tap.
                    if (StringUtils.isNotEmpty(channel.scid)) {
                        VideoDetailActivity1.launchByScid(context, channel.scid);
                    }
                }
            });
        }
    }
}
