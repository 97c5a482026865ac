/*
 * Shows a paged list of suggested users, one row per user with an avatar, a verified badge, a
 * relation button and a horizontal strip filled by SnapAdapter. The inherited PagePullFragment
 * drives paging: loadPage fetches a page according to category, and getView binds each row from
 * items. Each bound row registers its relation TextView in relationViews by suid, so
 * onRelationChanged can find the user in items, store the new relation and redraw just that
 * button. Tapping the no-data view hides it and the list, shows loading and calls refresh again.
 */
package com.yixia.videoeditor.ui.find.people.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.discovery.api.DiscoveryApi;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.base.RelationCallback;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;
import com.yixia.videoeditor.ui.helper.RelationButtons;
import com.yixia.videoeditor.ui.view.listview.PullRefreshAndLoadMoreListView;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;

import java.util.HashMap;
import java.util.List;

public class FindPeopleFragment extends PagePullFragment<POUser> implements View.OnClickListener,
        RelationCallback {

    /**
     * -1 means no category was given; loadPage then takes the guess-like branch, and getView
     * builds strips that hide the tag line. Values 1, 3 and 4 each select a user type.
     */
    private int category = -1;
    /**
     * Sent with the login token to the guess-like request; it is read only when category falls to
     * the default branch.
     */
    private String userSuid3;

    private HashMap<String, TextView> relationViews;

    public FindPeopleFragment() {
    }

    public FindPeopleFragment(int cate, String userSuid) {
        this.category = cate;
        this.userSuid3 = userSuid;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_findpeople2,
                container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((PullRefreshAndLoadMoreListView) listView).isLoad = true;
        ((PullRefreshAndLoadMoreListView) listView).updateLoadMoreState();

        // Must exist before any row is bound, because getView writes to this map on every call.
        relationViews = new HashMap<String, TextView>();

        // Loading stays visible until the first page arrives; the no-data view also acts as a
        // retry button through onClick.
        loadingView.setVisibility(View.VISIBLE);
        noDataView.setOnClickListener(this);
        refresh();
    }

    @Override
    public View getView(int position, View recycled,
                        ViewGroup container) {

        final POUser user = items.get(position);

        UserItemHolder holder;
        // Holder pattern: inflate the row and look up its children only for a fresh view;
        // otherwise reuse the holder stored in the tag.
        if (recycled == null) {
            recycled = LayoutInflater.from(getActivity()).inflate(
                    R.layout.fragment_findpeople_snap_sort, null);

            holder = new UserItemHolder(recycled);

            recycled.setTag(holder);
        } else {
            holder = (UserItemHolder) recycled.getTag();
        }

        ImageLoader.displayImage(holder.avatar, ImageLoader.parseUri(user.icon));
        // The listener is replaced on each bind, so the captured user always matches the row's
        // current position.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        MyPage.class);
                intent.putExtra("suid", user.suid);
                intent.putExtra("nick", user.nickname);
                startActivity(intent);
            }
        });

        FeedViewHelper.setVerifiedBadge(holder.sinaVIcon, user.talent_v, user.sinaV);

        // Keyed by suid; a recycled row drops its old key first, so no entry points at a
        // TextView now showing another user; onRelationChanged reads this map.
        relationViews.values().remove(holder.relationText);
        relationViews.put(user.suid, holder.relationText);
        holder.relationText.setVisibility(View.VISIBLE);
        // Passes this fragment as the callback argument; the button is drawn from the user's
        // current relation field.
        RelationButtons.bindUserRelation(getActivity(), this, holder.relationText, user);

        // A new layout manager and a new SnapAdapter are set on every bind, so a recycled strip
        // never keeps the previous user's channels.
        holder.friendsList.setLayoutManager(new LinearLayoutManager(holder.friendsList.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The tag line in the strip's info cell shows only when an explicit category was given.
        if(category == -1){
            holder.friendsList.setAdapter(new SnapAdapter(getActivity(), user, false));
        }else{
            holder.friendsList.setAdapter(new SnapAdapter(getActivity(), user, true));
        }
        return recycled;
    }

    @Override
    protected List loadPage(int curpage, int pagesize) throws Exception {
        List<POUser> users = null;

        // the page comes from the pageIndex field with a fixed size of 10
        switch (category) {
            case 1:
                // Category 1 asks for type 2, category 3 for type 4 and category 4 for type 5; the
                // page comes from pageIndex, not the curpage argument, always with size 10.
                users = DiscoveryApi.getUsersByType(pageIndex, 10, 1, 2);
                break;
            case 2:
                // no list is loaded for this category
                break;
            case 3:
                users = DiscoveryApi.getUsersByType(pageIndex, 10, 1, 4);
                break;
            case 4:
                users = DiscoveryApi.getUsersByType(pageIndex, 10, 1, 5);
                break;
            default:
                users = DiscoveryApi.getGuessLikeUsers(userSuid3, VideoApplication.getUserToken(), pageIndex, 10).result;
                break;
        }


        return users;
    }

    @Override
    protected void onItemSelected(AdapterView parent, View view, int position, long id) {

    }


    @Override
    public void onRelationChanged(int relationId, int relation, Object exts, String suid) {
        // Only relationId 1 is handled; exts is taken as the new relation value, and the cast
        // throws ClassCastException if it is not an Integer.
        if (relationId == 1) {
            for (int i = 0; i < items.size(); i++) {
                POUser user = items.get(i);
                // Null entries are skipped; the first user with a matching suid is updated and the
                // method returns, so a later duplicate keeps its old relation.
                if (user == null || !user.suid.equals(suid)) {
                    continue;
                }
                user.relation = (Integer) exts;
                TextView relationView = relationViews.get(suid);
                // Null when no bound row currently shows this suid; the model still holds the new
                // value for the next getView.
                if (relationView != null) {
                    RelationButtons.bindUserRelation(getActivity(), this, relationView, user);
                }
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nodata:
                // Returns the screen to the same state as on first open, then loads again.
                listView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Caches the row's child views once per inflated row, so a recycled row skips findViewById.
     */
    public static class UserItemHolder {

        public RelativeLayout userLayout;
        public SimpleDraweeView avatar;
        public ImageView sinaVIcon;
        public TextView relationText;
        public RecyclerView friendsList;

        public UserItemHolder(View view) {
            userLayout = (RelativeLayout) view.findViewById(R.id.user_layout);
            avatar = (SimpleDraweeView) view.findViewById(R.id.icon);
            sinaVIcon = (ImageView) view.findViewById(R.id.sina_v);
            relationText = (TextView) view.findViewById(R.id.tvRelation);
            friendsList = (RecyclerView) view.findViewById(R.id.recyclerView);
        }
    }
}
