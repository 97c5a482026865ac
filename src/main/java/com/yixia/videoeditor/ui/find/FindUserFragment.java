/*
 * Shows a pull-to-refresh, paged list of users fetched for the id passed in the fragment
 * arguments. Each row shows avatar, badges, work count and up to three channel thumbnails.
 * onViewCreated reads the arguments, wires the title and empty views, and starts the first load.
 * Clicks find their data through view tags: the avatar and the row's channel container carry the
 * row position, and each channel item carries its slot index 0 to 2. These tags are refreshed on
 * every bind because rows are recycled. The user click opens that user's page, and a channel click
 * reads both tags to open the matching channel.
 */
package com.yixia.videoeditor.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.api.ChannelTopicApi;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POFindUser;
import com.yixia.videoeditor.ui.base.RelationCallback;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;

import java.util.List;

/**
 * 发现-拍客列表
 */
public class FindUserFragment extends PagePullFragment<POFindUser> implements View.OnClickListener, RelationCallback {

    private String title, targetId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout parameters come from the
        // list rather than from the XML.
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_common_title_listview, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must be present and carry "id" and "title"; targetId is then reused for
        // every page request.
        targetId = getArguments().getString("id");
        title = getArguments().getString("title");
        titleText.setText(title);
        titleLeftText.setOnClickListener(this);
        noDataView.setOnClickListener(this);
        refresh();
    }

    @Override
    protected void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected List<POFindUser> loadPage(int pageIndex, int pageSize) throws Exception {
        // The fragment's pageIndex field is sent, not the method's pageIndex parameter, which
        // shadows it.
        return ChannelTopicApi.getFindUsers(this.pageIndex, targetId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is built once per new row view and reused through the view tag; binding below
        // runs on every call so recycled rows show the current item.
        UserViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.find_user_item, null);
            holder = new UserViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
            holder.avatar.setTag(position);
        }
        // tag
        setViewTags(holder, position);
        // data
        POFindUser data = getItem(position);
        bindUserInfo(data, holder);
        bindChannels(data, holder);
        return convertView;
    }

    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row position written by setViewTags. The bounds check drops clicks on
            // a tag left over from data that has since shrunk.
            int index = (Integer) v.getTag();
            if (index >= 0 && index < getCount()) {
                POFindUser data = getItem(index);
                if (data != null && data.user != null) {
                    // 打开用户主页
                    Intent intent = new Intent(getActivity(), MyPage.class);
                    intent.putExtra("suid", data.user.suid);
                    intent.putExtra("nick", data.user.nickname);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * videoContainer's position tag is read by onChannelClick as the parent of the clicked channel
     * item.
     */
    private void setViewTags(UserViewHolder holder, int position) {
        holder.avatar.setTag(position);
        holder.videoContainer.setTag(position);
    }

    private View.OnClickListener channelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Channel items are added directly to videoContainer, a LinearLayout, so the parent is
            // the container holding the row position.
            ViewParent parent = v.getParent();
            if (parent instanceof LinearLayout) {
                onChannelClick((View) parent, v);
            }
        }
    };

    private void onChannelClick(View parent, View item) {
        // The parent tag gives the row and the item tag gives the slot. For example, a user with 2
        // channels who clicks slot 1 opens channels.get(1), while slot 2 is rejected by the size
        // check.
        int position = (Integer) parent.getTag();
        POFindUser user = getItem(position);
        if (user != null) {
            int index = (Integer) item.getTag();
            if (index < user.channels.size()) {
                openChannel(user.channels.get(index));
            }
        }
    }

    private void openChannel(POChannel channel) {
        if (channel != null) {
            VideoDetailActivity1.launch(getActivity(), channel, false);
        }
    }

    /**
     * All three slots are hidden first so a recycled row shows no stale channels. Slots use
     * INVISIBLE rather than GONE to keep the layout width. Channels beyond the three slots are not
     * shown.
     */
    private void bindChannels(POFindUser data, UserViewHolder holder) {
        // 先取消所有显示
        int index = 0;
        for (index = 0; index < holder.channelCovers.length; index++) {
            holder.channelViews[index].setVisibility(View.INVISIBLE);
        }
        // 再反向设置显示
        for (index = 0; index < data.channels.size() && index < holder.channelCovers.length; index++) {
            POChannel channel = data.channels.get(index);
            if (channel != null && holder.channelCovers[index] != null) {
                holder.channelViews[index].setVisibility(View.VISIBLE);
                ImageLoader.displayImage(holder.channelCovers[index], ImageLoader.parseUri(channel.getPic()));
            }
            if (channel != null && holder.channelNames[index] != null) {
                // The label uses ftitle, then title, then an empty string, so a recycled slot
                // never keeps an old name.
                holder.channelNames[index].setText(StringUtils.isNotEmpty(channel.ftitle) ? channel.ftitle : (StringUtils.isNotEmpty(channel.title) ? channel.title : ""));
            }
        }

    }

    private void bindUserInfo(POFindUser data, UserViewHolder holder) {
        // Returning early leaves whatever the recycled row last displayed in the user fields.
        if (data == null || data.user == null || holder == null) {
            return;
        }
        // The badge icon is chosen from the talent and Sina verification fields of the user.
        FeedViewHelper.setVerifiedBadgeLarge(holder.verifiedIcon, data.user.talent_v, data.user.sinaV);
        ImageLoader.displayImage(holder.avatar, ImageLoader.parseUri(data.user.icon));
        holder.nickname.setText(data.user.nickname);

        // The count is written when above zero and shown as zero otherwise, so a recycled row
        // does not keep the previous user's number.
        if (data.user.media_cnt_total > 0) {
            holder.relation.setText(String.valueOf(data.user.media_cnt_total));
        } else {
            holder.relation.setText("0");
        }
        FeedViewHelper.bindTalentBadge(getActivity(), data.user, holder.talentLabel, false);
        // Certification text is shown only when a reason exists and is set to GONE otherwise, so
        // an empty reason does not keep a recycled value.
        if (StringUtils.isNotEmpty(data.user.weibovReason)) {
            holder.certification.setVisibility(View.VISIBLE);
            holder.certification.setText(data.user.weibovReason);
        } else {
            holder.certification.setVisibility(View.GONE);
        }
    }

    /**
     * 发现 协助
     */
    private class UserViewHolder {
        private SimpleDraweeView avatar; // 头像
        private TextView nickname; // 昵称
        private ImageView verifiedIcon; // V图标
        private TextView talentLabel; // 标签
        private TextView certification; // 认证
        private TextView relation; // 作品数量
        private View[] channelViews = new View[3]; // 专辑视图
        private SimpleDraweeView[] channelCovers = new SimpleDraweeView[3];
        private TextView[] channelNames = new TextView[3];
        private LinearLayout videoContainer; // 作品列表

        public UserViewHolder(View view) {
            avatar = (SimpleDraweeView) view.findViewById(R.id.icon);
            avatar.setOnClickListener(userClickListener);
            nickname = (TextView) view.findViewById(R.id.nickname);
            verifiedIcon = (ImageView) view.findViewById(R.id.sina_v);
            talentLabel = (TextView) view.findViewById(R.id.daren);
            certification = (TextView) view.findViewById(R.id.certification);
            relation = (TextView) view.findViewById(R.id.relation);
            videoContainer = (LinearLayout) view.findViewById(R.id.find_user_videos);

            for (int index = 0; index < 3; index++) {
                View video = LayoutInflater.from(getActivity()).inflate(R.layout.find_video_item_small, null);
                channelViews[index] = video;
                // The item layout's own icon view is hidden in this list.
                video.findViewById(R.id.icon).setVisibility(View.GONE);

                channelCovers[index] = (SimpleDraweeView) video.findViewById(R.id.cover);
                video.setOnClickListener(channelClickListener);
                video.setTag(index);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) channelCovers[index].getLayoutParams();
                params.setMargins(ConvertUtils.toPixelsFromDp(getActivity(), 15.0F), 0, 0, 0);
                // Three square covers each get a 15dp left margin, and four 15dp gaps are taken
                // from the screen width. For example, a 1080px screen at 3x density gives (1080 −
                // 4·45) / 3 = 300px per cover.
                params.width = (DeviceUtils.getScreenWidth(getActivity()) - ConvertUtils.toPixelsFromDp(getActivity(), 15.0F) * 4) / 3;
                params.height = params.width;
                channelCovers[index].setLayoutParams(params);
                channelNames[index] = (TextView) video.findViewById(R.id.des);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) channelNames[index].getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                channelNames[index].setLayoutParams(layoutParams);
                // setTextSize with one argument uses sp, while setPadding below takes raw pixels,
                // not dp.
                channelNames[index].setTextSize(10);
                channelNames[index].setPadding(15, 0, 5, 0);
                videoContainer.addView(video);
            }
        }
    }

    @Override
    public void onCallback(int where, int type, Object obj, String msg) {
        ((Integer) obj).intValue();
        // Only callbacks with where equal to 1 redraw the list; other sources are ignored.
        if (where == 1) {
            notifyDataChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the no-data view retries the load, and the left title button closes the screen
        // with its animation.
        switch (view.getId()) {
            case R.id.nodata:
                refresh();
                break;

            case R.id.titleLeft:
                finishWithAnimation();
                break;

            default:
                break;
        }
    }
}
