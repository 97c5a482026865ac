/*
 * Header above a recommendation ListView that shows friends one may know in a horizontal list with
 * check marks. The FriendAdapter reports check changes back through onSelectionCountChanged, which
 * toggles the follow button. A tap follows all checked users, fetches the next page of friends in
 * the same background task, and replaces the header with them, again all checked. The following
 * flag keeps one request running at a time, and nextPage advances only after a successful follow.
 */
package com.yixia.videoeditor.friend.recommend;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.UserApi;
import com.yixia.videoeditor.api.UserFollowApi;
import com.yixia.videoeditor.api.result.RelationResult;
import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.find.people.ui.FriendAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Header of the recommendation list: friends one may know, each with a check mark (all checked at
 * first), and a button that follows the checked ones at once and then shows the next friends. The
 * number followed goes to the {@link RecommendCountListener}.
 */
public class RecommendHeader implements FriendAdapter.OnSelectionCountListener {

    /** Told how many users the header has just followed. */
    public interface RecommendCountListener {
        void onCountChanged(int count);
    }

    /**
     * Number of friends asked for on each next page.
     */
    private static final int PAGE_SIZE = 10;

    private final Activity activity;
    private final RecommendCountListener listener;
    private final View headerView;
    private final RecyclerView friendsList;
    private final TextView followButton;
    private FriendAdapter adapter;
    private List<POUser> users;
    /** The next page of friends to fetch after a follow. */
    private int nextPage = 2;
    /**
     * True while a follow request is running; further taps are ignored until it ends.
     */
    private boolean following;

    /**
     * Adds the header on top of listView (rootView is the screen the list is on).
     */
    public RecommendHeader(Activity activity, View rootView, ListView listView, RecommendCountListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Inflated with the list as parent so it gets list layout params, but not attached; the
        // list adds it below.
        headerView = LayoutInflater.from(activity).inflate(R.layout.recommend_header, listView, false);
        friendsList = (RecyclerView) headerView.findViewById(R.id.friends_RecyclerView1);
        friendsList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        followButton = (TextView) headerView.findViewById(R.id.friends_layout1_tvRelation);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followChecked();
            }
        });
        // Hidden until setRecommendUsers receives a non-empty list.
        headerView.setVisibility(View.GONE);
        if (listView != null) {
            // Added as non-selectable, so the list gives it no item click or highlight.
            listView.addHeaderView(headerView, null, false);
        }
    }

    /**
     * Shows the friends (hides the header for null or none); with checkAll every one of them starts
     * checked.
     */
    public void setRecommendUsers(List<POUser> users, boolean checkAll) {
        this.users = users;
        // The list is stored even when empty; a later tap then finds no checked users and does
        // nothing.
        if (users == null || users.isEmpty()) {
            headerView.setVisibility(View.GONE);
            return;
        }
        if (checkAll) {
            for (POUser user : users) {
                if (user != null) {
                    user.checked = true;
                }
            }
        }
        headerView.setVisibility(View.VISIBLE);
        // The adapter is created once and reused, so later pages only swap its users.
        if (adapter == null) {
            adapter = new FriendAdapter(activity, users);
            adapter.setOnSelectionCountListener(this);
            friendsList.setAdapter(adapter);
        } else {
            adapter.setUsers(users);
        }
        // Syncs the button with the check marks just applied, since the adapter may not report the
        // initial count.
        onSelectionCountChanged(countChecked());
    }

    @Override
    public void onSelectionCountChanged(int count) {
        // With no users checked the button is disabled and shown in the followed style.
        followButton.setEnabled(count > 0);
        followButton.setBackgroundResource(count > 0 ? R.drawable.relation_none_shape : R.drawable.relation_followed_shape);
    }

    private int countChecked() {
        int count = 0;
        if (users != null) {
            for (POUser user : users) {
                if (user != null && user.checked) {
                    count++;
                }
            }
        }
        return count;
    }

    private void followChecked() {
        // Together with the flag set below, this stops a second tap from sending the same follow
        // twice.
        if (following || users == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showNetworkErrorToast();
            return;
        }
        final List<POUser> checked = new ArrayList<POUser>();
        StringBuilder suids = new StringBuilder();
        for (POUser user : users) {
            if (user != null && user.checked) {
                checked.add(user);
                // Builds a comma-separated list of ids; for example, checked users 12 and 34 give
                // "12,34".
                if (suids.length() > 0) {
                    suids.append(',');
                }
                suids.append(user.suid);
            }
        }
        // Nothing checked means no request, and the flag stays false.
        if (checked.isEmpty()) {
            return;
        }
        following = true;
        final String suidList = suids.toString();
        new AsyncTask<Void, Void, List<POUser>>() {
            private boolean followed;

            @Override
            protected List<POUser> doInBackground(Void... params) {
                RelationResult result = UserFollowApi.followUsers(suidList, VideoApplication.getUserToken(),
                        "Attention", checked);
                // Only a status of exactly 200 counts as followed; anything else returns without
                // fetching the next page.
                followed = result != null && result.status == 200;
                if (!followed) {
                    return null;
                }
                // The next page is fetched only after a successful follow, in the same background
                // task.
                DataResult<POUser> next = UserApi.getRandomFriends("all", PAGE_SIZE, nextPage);
                return next != null ? next.result : null;
            }

            @Override
            protected void onPostExecute(List<POUser> nextUsers) {
                // Cleared before any other check, so the button works again even if the activity
                // is finishing or the follow failed.
                following = false;
                if (activity.isFinishing()) {
                    return;
                }
                if (!followed) {
                    ToastUtils.showNetworkErrorToast();
                    return;
                }
                // Marks the followed users locally so other holders of these objects see the new
                // relation.
                for (POUser user : checked) {
                    user.relation = 1;
                }
                // Advances only on success, so a failed attempt retries the same page.
                nextPage++;
                if (listener != null) {
                    listener.onCountChanged(checked.size());
                }
                // A failed next-page fetch passes null here, which hides the header even though
                // the follow succeeded.
                setRecommendUsers(nextUsers, true);
            }
        }.execute();
    }
}
