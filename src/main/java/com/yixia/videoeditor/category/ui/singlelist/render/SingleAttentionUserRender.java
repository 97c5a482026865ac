/*
 * Renders a recommended-user row in the attention feed: avatar, verified badge, a source label, a
 * relation button and a list of the user's channels. getConvertView inflates the layout and builds
 * the user holder. fitDatas reads the POFeed's user as a POAttentUser and fills each part, while
 * relation binds the button through a POUser copy. fitEvents sends avatar and row taps to the
 * ClickProvider's row click listener. Both views carry the position tag set in fitDatas.
 */
package com.yixia.videoeditor.category.ui.singlelist.render;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.category.ui.singlelist.ListTypeRender;
import com.yixia.videoeditor.category.ui.singlelist.SingleListCallBack;
import com.yixia.videoeditor.category.ui.singlelist.callback.ClickProvider;
import com.yixia.videoeditor.category.ui.singlelist.callback.ItemMarker;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.message.ui.FragmentMessageAttention;
import com.yixia.videoeditor.po.POAttentUser;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.base.RelationCallback;
import com.yixia.videoeditor.ui.helper.RelationButtons;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;

public class SingleAttentionUserRender extends ListTypeRender {

    private FragmentMessageAttention.UserViewHolder userHolder;
    private ClickProvider clickProvider;

    public SingleAttentionUserRender(Context context, int position, int viewType,
            ListAdapter adapter, SingleListCallBack listCallBack) {
        super(context, position, viewType, adapter, listCallBack);
        ItemMarker manager = getListManager();
        if (manager != null && manager instanceof ClickProvider) {
            // clickProvider stays null unless the manager is a ClickProvider, and fitEvents then
            // wires no listeners.
            this.clickProvider = (ClickProvider) manager;
        }
    }

    @Override
    public void fitDatas(int position) {
        super.fitDatas(position);

        userHolder.icon.setTag(Integer.valueOf(position));
        // The position is stored on the avatar and on the row view, the two views given the row
        // click listener in fitEvents.
        this.convertView.setTag(Integer.valueOf(position));

        // The item must be a non-null POFeed whose user is a POAttentUser; other types fail these
        // casts.
        POFeed poFeed = (POFeed) adapter.getItem(position);
        POAttentUser p = (POAttentUser) poFeed.user;
        // The label defaults to the guess string. The sources "special", "nearby", "dailyhot" and
        // "guess" each pick their own string, and an empty or unknown source keeps the default.
        String type = getContext().getString(R.string.findpeople_guess);

        if (p != null) {
            if (StringUtils.isNotEmpty(p.source)) {
                if (p.source.equals("special")) {
                    type = getContext().getString(R.string.findpeople_specially);
                } else if (p.source.equals("nearby")) {
                    type = getContext().getString(R.string.findpeople_nearby);
                } else if (p.source.equals("dailyhot")) {
                    type = getContext().getString(R.string.findpeople_hot);
                } else if (p.source.equals("guess")) {
                    type = getContext().getString(R.string.findpeople_guess);
                }
            }

            userHolder.userType.setText((StringUtils.isNotEmpty(type)) ? type : "");

            FeedViewHelper.setVerifiedBadgeLarge(userHolder.verifiedIcon, p.talent_v, p.sinaV);
            relation(userHolder, p);

            // With an empty icon no image is loaded, and the avatar view keeps whatever it showed
            // before.
            if (StringUtils.isNotEmpty(p.icon)) {
                ImageLoader.displayImage(userHolder.icon, Uri.parse(p.icon));
            }

            // The channel list's adapter must be a FragmentMessageAttention.ChannelAdapter for
            // this cast. It receives the user and channels and is refreshed in full on each bind.
            FragmentMessageAttention.ChannelAdapter classAdapter =
                    (FragmentMessageAttention.ChannelAdapter) userHolder.recyclerView.getAdapter();
            classAdapter.setData(p, p.channels);
            classAdapter.notifyDataSetChanged();
        }
    }


    public void relation(final FragmentMessageAttention.UserViewHolder holder, final POAttentUser p) {
        // bindUserRelation is given a POUser, so the needed fields are copied into one. The
        // callback updates both the copy and the original POAttentUser, so later binds of this row
        // start from the new relation.
        final POUser u = new POUser();
        u.suid = p.suid;
        u.relation = p.relation;
        u.nickname = p.nickname;
        u.icon = p.icon;

        // Made visible on every bind before binding, since the same view may have been hidden
        // earlier.
        holder.relation.setVisibility(View.VISIBLE);
        RelationButtons.bindUserRelation(getContext(), new RelationCallback() {
            @Override
            public void onResult(int status, int channelPosition, Object valueObject, String msg) {
                p.relation = ((Integer) valueObject).intValue();
                u.relation = ((Integer) valueObject).intValue();
                RelationButtons.applyRelationStyle(getContext(), holder.relation, ((Integer) valueObject).intValue(),
                        msg);
            }
        }, holder.relation, u);
    }

    @Override
    public View getConvertView() {
        this.convertView = LayoutInflater.from(getContext()).inflate(R.layout.attention_item_user,
                null);

        this.userHolder = new FragmentMessageAttention.UserViewHolder(getContext(), this.convertView);
        return super.getConvertView();
    }

    @Override
    public void fitEvents(int position) {
        super.fitEvents(position);

        // Without a ClickProvider, the avatar and row get no listener from this render.
        if (clickProvider != null) {
            View.OnClickListener listener = clickProvider.getRowClickListener();
            userHolder.icon.setOnClickListener(listener);
            this.convertView.setOnClickListener(listener);
        }
    }

}
