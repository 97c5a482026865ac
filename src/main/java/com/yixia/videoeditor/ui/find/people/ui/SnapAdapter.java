/*
 * Builds the horizontal strip for one user in a find-people row: an info cell first, then one cell
 * per channel in user.listPoChannel, then a more cell. getItemCount and getItemViewType fix this
 * layout: with n channels there are n + 2 cells, and with no channels only the info cell.
 * onCreateViewHolder maps types 0, 1 and 2 to the info, channel and more holders, and
 * onBindViewHolder fills each by its holder class. Tapping a channel opens its video detail by
 * scid, and tapping more opens the user's page.
 */
package com.yixia.videoeditor.ui.find.people.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POUser;

public class SnapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int lastPosition = -1;
    private Context context;
    private POUser user;
    /**
     * When true, the info cell shows user.tag if it is not empty.
     */
    private boolean showTag;

    public SnapAdapter(Context context, POUser user, boolean showTag) {
        this.context = context;
        this.user = user;
        this.showTag = showTag;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // With 3 channels the count is 5: position 0 is type 0, positions 1 to 3 are type 1 and 4
        // is type 2. With none the count is 1, and this check keeps the lone cell as info instead
        // of more.
        if (getItemCount() == 1) {
            type = 0;
        } else {
            if (position == getItemCount() - 1) {
                type = 2;
            } else if (position == 0) {
                type = 0;
            }else {
                type = 1;
            }
        }

        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // Any type other than 0, 1 or 2 leaves holder null; getItemViewType returns only these
        // three.
        switch (viewType) {
            case 0:
                holder = new SnapInfoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_findpeople_snap_item0, parent, false));
                break;
            case 1:
                holder = new SnapChannelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_findpeople_snap_item1, parent, false));
                break;
            case 2:
                holder = new SnapMoreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_findpeople_snap_item2, parent, false));
                break;
            default:
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof SnapInfoHolder) {

            ((SnapInfoHolder) holder).nicknameText.setText(user.nickname);

            // Hidden rather than left as is, so a recycled info cell does not keep another user's
            // tag.
            if (showTag && StringUtils.isNotEmpty(((POUser) user).tag)) {
                ((SnapInfoHolder) holder).tagText.setVisibility(View.VISIBLE);
                ((SnapInfoHolder) holder).tagText.setText(((POUser) user).tag);
            } else {
                ((SnapInfoHolder) holder).tagText.setVisibility(View.GONE);
            }
            // An empty description falls back to a string resource.
            if(StringUtils.isEmpty(user.desc)){
                ((SnapInfoHolder) holder).descText.setText(context.getString(R.string.user_info_desc_null));
            }else{
                ((SnapInfoHolder) holder).descText.setText(user.desc);
            }

        } else if (holder instanceof SnapChannelHolder) {
            // Offset by one because position 0 is the info cell: position 1 reads channel 0.
            final POChannel channel = user.listPoChannel.get(position - 1);

            ImageLoader.displayImageSized(((SnapChannelHolder) holder).avatar, ImageLoader.parseUri(channel.getPic()),
                    context.getResources().getDimensionPixelOffset(R.dimen.find_people_image_width_height),
                    context.getResources().getDimensionPixelOffset(R.dimen.find_people_image_width_height));

            ((SnapChannelHolder) holder).avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A channel without a scid does nothing when tapped.
                    if (StringUtils.isNotEmpty(channel.scid)) {
                        VideoDetailActivity1.launchByScid(context,
                                channel.scid);
                    }
                }
            });
        } else if (holder instanceof SnapMoreHolder) {

            ((SnapMoreHolder) holder).moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            MyPage.class);
                    // Same extras as the avatar click in FindPeopleFragment, so both open the same
                    // user page.
                    intent.putExtra("suid", user.suid);
                    intent.putExtra("nick", user.nickname);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The info and more cells add 2 to the channel count; a null user or a missing or empty
        // channel list yields only the info cell.
        return user != null && user.listPoChannel != null && user.listPoChannel.size() != 0 ? user.listPoChannel.size() + 2 : 1;
    }


    public static class SnapInfoHolder extends RecyclerView.ViewHolder {

        public TextView nicknameText;
        public TextView tagText;
        public TextView descText;

        public SnapInfoHolder(View itemView) {
            super(itemView);

            nicknameText = (TextView) itemView.findViewById(R.id.nickname);
            tagText = (TextView) itemView.findViewById(R.id.tag);
            descText = (TextView) itemView.findViewById(R.id.desc);
        }
    }

    /**
     * One cell per channel, holding only its picture.
     */
    public static class SnapChannelHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;

        public SnapChannelHolder(View itemView) {
            super(itemView);

            avatar = (SimpleDraweeView) itemView.findViewById(R.id.usericon);
        }
    }

    /**
     * Last cell of a strip that has channels; its click opens the user's page.
     */
    public static class SnapMoreHolder extends RecyclerView.ViewHolder {
        public RelativeLayout moreButton;

        public SnapMoreHolder(View itemView) {
            super(itemView);

            moreButton = (RelativeLayout) itemView.findViewById(R.id.more);
        }
    }
}
