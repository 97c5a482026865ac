/*
 * Looks up the bottom interaction bar's views (like, comment, more, cache and nickname) in an item
 * view once and keeps them in public fields. It stores itself as the item view's tag under the
 * bottom layout id. PlayItemViewHolder reads that tag back to click the like and more areas.
 */
package com.yixia.videoeditor.videoplay.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.videoeditor.R;

public class BottomBarHolder {
    public View playItem;

    //交互区域
    public View bottomLayout;
    //点赞区域
    public View goodCountLayout;
    //点赞

    public TextView goodCount;
    public ImageView goodCountIcon;
    //评论区域
    public View commentLayout;
    public TextView commentCount;
    public TextView more;
    public View moreLayout;

    //缓存区域
    public View cacheLayout;
    public TextView cacheStatus;

    public View spaceView1;

    //昵称
    public TextView nickname;

    public BottomBarHolder(View itemView) {
        // findViewById returns null for any id missing from the layout, so any of these fields may
        // be null.
        bottomLayout = itemView.findViewById(R.id.video_bottom_layout);
        goodCountLayout = itemView.findViewById(R.id.video_good_count_layout);
        goodCount = (TextView) itemView.findViewById(R.id.video_good_count);
        goodCountIcon = (ImageView) itemView.findViewById(R.id.video_good_count_icon);

        commentLayout = itemView.findViewById(R.id.comment_layout);
        commentCount = (TextView) itemView.findViewById(R.id.feed_video_comment_count);

        more = (TextView) itemView.findViewById(R.id.more);
        moreLayout = itemView.findViewById(R.id.more_layout);

        cacheLayout = itemView.findViewById(R.id.video_cache_layout);
        cacheStatus = (TextView) itemView.findViewById(R.id.video_cache_status);

        spaceView1 = itemView.findViewById(R.id.mSpaceView1);

        playItem = itemView.findViewById(R.id.play_item);

        nickname = (TextView) itemView.findViewById(R.id.nickname);

        // A keyed tag lets other code get this holder from the item view alone; the bottom
        // layout's view id serves as the key.
        itemView.setTag(R.id.video_bottom_layout, this);
    }
}
