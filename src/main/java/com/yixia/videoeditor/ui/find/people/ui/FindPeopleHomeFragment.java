/*
 * Builds the find-people home page. FindPeopleLoadTask fetches a POFindPeople in the background,
 * and showData lays out the special, hot, nearby and guess sections through fillSection and the
 * recommended-friends row through showFriends. findPeopleData keeps the loaded lists, and
 * suidTextViews maps each section user's suid to its relation button so onRelationChanged can
 * rebind that button. The friends adapter reports selection counts, which turn the follow button
 * on or off. Pressing it runs loadMoreFriends, which follows the checked users, fetches the next
 * page by pageIndex and redraws the row, while loadingMore blocks a second request.
 */
package com.yixia.videoeditor.ui.find.people.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.UserApi;
import com.yixia.videoeditor.api.UserFollowApi;
import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.discovery.api.DiscoveryApi;
import com.yixia.videoeditor.friend.ui.RecommendFriendActivity;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POFindPeople;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.base.RelationCallback;
import com.yixia.videoeditor.ui.base.widget.BaseFragment;
import com.yixia.videoeditor.ui.helper.RelationButtons;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;

import java.util.HashMap;
import java.util.List;

public class FindPeopleHomeFragment extends BaseFragment implements View.OnClickListener, RelationCallback, FriendAdapter.OnSelectionCountListener {
    private ScrollView contentScroll;
    private LinearLayout contentLayout;
    private LinearLayout specialLayout;
    private LinearLayout hotLayout;
    private LinearLayout friendsLayout;
    private RelativeLayout friendsLayout1;
    private TextView friendsMoreText;

    private FriendAdapter friendsAdapter;
    private RecyclerView friendsRecycler;
    private LinearLayout friendsLayout2;
    private TextView sinaText;
    private TextView contactText;
    private LinearLayout nearbyLayout;
    private LinearLayout guessLayout;
    private RelativeLayout loadingContainer;
    private RelativeLayout loadingView;
    private TextView noDataText;
    private POFindPeople findPeopleData;
    /**
     * Keyed by suid, so a user listed in two sections keeps only the button from the section
     * filled last.
     */
    private HashMap<String, TextView> suidTextViews = new HashMap<String, TextView>();
    /**
     * Page number for the next recommended-friends request; it starts at 1 and grows by one each
     * time loadMoreFriends finishes.
     */
    private int pageIndex = 1;
    /**
     * True from the start of loadMoreFriends until its result is shown, and presses on the follow
     * button are ignored while it is set.
     */
    private boolean loadingMore = false;
    private LinearLayout friendsRelationLayout;

    /**
     * Find people home fragment.
     */
    public FindPeopleHomeFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_findpeople_home, container,
                false);
        contentScroll = view.findViewById(R.id.content);
        loadingContainer = view.findViewById(R.id.loadding_layout);
        loadingView = (RelativeLayout) view.findViewById(R.id.loading);
        noDataText = view.findViewById(R.id.no_data);
        noDataText.setOnClickListener(this);
        contentLayout = view.findViewById(R.id.layout_content);
        initSpecialLayout(view);
        initHotLayout(view);
        initFriendsLayout(view);
        initNearbyLayout(view);
        initGuessLayout(view);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading view is shown before the request so the content scroll stays hidden until
        // showData runs.
        showLoading2();// show loading layout
        loadData();
    }

    /**
     * Show loading sign.
     */
    private void showLoading2() {
        contentScroll.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Show content view.
     */
    private void showContent() {
        contentScroll.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Show no data layout.
     */
    private void showEmpty() {
        contentScroll.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
    }

    private void loadData() {
        new FindPeopleLoadTask().execute();
    }


    private void showData(POFindPeople findPeopleData) {
        // Content is shown first and is swapped for the empty view only when there is nothing to
        // show.
        showContent();
        this.findPeopleData = findPeopleData;
        if (this.findPeopleData == null) {
            showEmpty();
        } else {
            // The page counts as empty only when all four section lists are null. Non-null but
            // empty lists, or a null friends list, still show the content; for example, four empty
            // lists give a page with only the friends area.
            if (this.findPeopleData.poSpecialList == null && findPeopleData.poHotList == null && this.findPeopleData.poNearbyList == null && this.findPeopleData.poGuessList == null) {
                showEmpty();
            } else {
                if (this.findPeopleData != null && this.findPeopleData.poSpecialList != null && this.findPeopleData.poSpecialList.size() > 0) {
                    // -1 marks the special section, which has no more link. Hot, nearby and guess
                    // pass 1, 3 and 4, the type codes their more links send to
                    // FindPeopelSecondActivity.
                    fillSection(specialLayout, findPeopleData.poSpecialList, -1);
                }


                if (this.findPeopleData != null && this.findPeopleData.poHotList != null && this.findPeopleData.poHotList.size() > 0) {
                    fillSection(hotLayout, findPeopleData.poHotList, 1);
                }
                // Called even when poFriendsList is null, which shows the invite entries instead
                // of the row.
                showFriends(findPeopleData.poFriendsList);
                if (this.findPeopleData != null && this.findPeopleData.poNearbyList != null && this.findPeopleData.poNearbyList.size() > 0) {
                    fillSection(nearbyLayout, findPeopleData.poNearbyList, 3);
                }
                if (this.findPeopleData != null && this.findPeopleData.poGuessList != null && this.findPeopleData.poGuessList.size() > 0) {
                    fillSection(guessLayout, findPeopleData.poGuessList, 4);
                }
            }
        }

    }

    private void initSpecialLayout(View view) {
        specialLayout = view.findViewById(R.id.special_layout);
    }

    private void initHotLayout(View view) {
        hotLayout = view.findViewById(R.id.hot_layout);
    }

    private void initFriendsLayout(View view) {
        friendsRelationLayout = view.findViewById(R.id.friends_layout1_tvRelation);
        sinaText = view.findViewById(R.id.tv_sina);
        contactText = view.findViewById(R.id.tv_contact);
        friendsMoreText = view.findViewById(R.id.friends_more);
        friendsLayout = view.findViewById(R.id.friends_layout);
        friendsLayout1 = view.findViewById(R.id.friends_layout1);
        friendsLayout2 = view.findViewById(R.id.friends_layout2);
        friendsRecycler = view.findViewById(R.id.friends_RecyclerView1);
        friendsMoreText = view.findViewById(R.id.friends_more);
        friendsMoreText.setOnClickListener(this);
    }

    private void initNearbyLayout(View view) {
        nearbyLayout = view.findViewById(R.id.nearby_layout);
    }

    private void initGuessLayout(View view) {
        guessLayout = view.findViewById(R.id.guess_layout);

    }

    /**
     * Fill Section view
     *
     * @param layoutSection layout
     * @param list          layout list
     * @param TagId         LayoutType
     */
    private void fillSection(LinearLayout layoutSection, List<POUser> list,
                             final int TagId) {
        // Old rows are removed first, so a reload through the no-data retry does not append a
        // second copy.
        layoutSection.setVisibility(View.VISIBLE);
        layoutSection.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final POUser user = list.get(i);
            // Stops mid-list when the activity is gone, because inflation needs a live activity;
            // rows already added stay.
            if (getActivity() == null || getActivity().isFinishing())
                return;
            View view = null;
            // Only the first row uses the header layout that carries the section title and more
            // link; later rows use the plain layout.
            if (i == 0) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_findpeople_snap_home, null);
            } else {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_findpeople_snap_sort, null);
            }
            // The divider under the last row is hidden; in a one-user list the header row is also
            // the last row.
            if (i == (list.size() - 1)) {
                view.findViewById(R.id.special_line).setVisibility(View.GONE);
            }
            if (i == 0) {
                TextView snapName = view.findViewById(R.id.snapName);
                TextView snapMore = view.findViewById(R.id.more);
                // TagId sets the title and whether the more link opens FindPeopelSecondActivity
                // with the same type code. -1 hides the link, and any other value leaves both as
                // inflated.
                switch (TagId) {
                    case -1:
                        snapName.setText(R.string.findpeople_specially);
                        snapMore.setVisibility(View.GONE);
                        break;
                    case 1:
                        snapName.setText(R.string.findpeople_hot);
                        snapMore.setVisibility(View.VISIBLE);
                        snapMore.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(),
                                        FindPeopelSecondActivity.class);
                                intent.putExtra("type", 1);
                                intent.putExtra("typename", getString(R.string.findpeople_hot));
                                startActivity(intent);
                            }
                        });
                        break;
                    case 3:
                        snapName.setText(R.string.findpeople_nearby);
                        snapMore.setVisibility(View.VISIBLE);
                        snapMore.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(),
                                        FindPeopelSecondActivity.class);
                                intent.putExtra("type", 3);
                                intent.putExtra("typename", getString(R.string.findpeople_nearby));
                                startActivity(intent);
                            }
                        });
                        break;
                    case 4:
                        snapName.setText(R.string.findpeople_guess);
                        snapMore.setVisibility(View.VISIBLE);
                        snapMore.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(),
                                        FindPeopelSecondActivity.class);
                                intent.putExtra("type", 4);
                                intent.putExtra("typename", getString(R.string.findpeople_guess));
                                startActivity(intent);
                            }
                        });
                        break;
                }
            }
            SimpleDraweeView snapIcon = view.findViewById(R.id.icon);
            ImageView snapSinaV = view.findViewById(R.id.sina_v);
            TextView snapRelation = view.findViewById(R.id.tvRelation);

            RecyclerView snapRecycler = view.findViewById(R.id.recyclerView);
            ImageLoader.displayImage(snapIcon, ImageLoader.parseUri(user.icon));
            snapIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the user's page with suid and nickname; user is final per iteration,
                    // so each listener keeps its own row's user.
                    Intent intent = new Intent(getActivity(), MyPage.class);
                    intent.putExtra("suid", user.suid);
                    intent.putExtra("nick", user.nickname);
                    startActivity(intent);
                }
            });
            FeedViewHelper.setVerifiedBadgeLarge(snapSinaV, user.talent_v, user.sinaV);
            // The button is bound with this fragment as its RelationCallback, which is how
            // onRelationChanged is reached.
            RelationButtons.bindUserRelation(getActivity(), this, snapRelation, user);
            // Stored so onRelationChanged can find this button again by suid.
            suidTextViews.put(user.suid, snapRelation);
            snapRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

            // Each row gets its own horizontal SnapAdapter built from that row's user.
            snapRecycler.setAdapter(new SnapAdapter(getActivity(), user, true));
            // Added at index i so rows keep the list order.
            layoutSection.addView(view, i);
        }
    }


    /**
     * Shows the recommended friends row, or the invite entries when there are fewer than four.
     *
     * @param recommendUser recommended users
     */

    private void showFriends(List<POUser> recommendUser) {
        // Fewer than four users counts as no data. For example, a list of 3 shows the tv_sina and
        // tv_contact invite entries, while a list of 4 shows the recycler row.
        if (recommendUser == null || recommendUser.size() < 4) {
            // no data
            friendsLayout.setVisibility(View.VISIBLE);
            friendsMoreText.setVisibility(View.GONE);
            friendsLayout1.setVisibility(View.GONE);
            friendsLayout2.setVisibility(View.VISIBLE);
            sinaText.setOnClickListener(this);
            contactText.setOnClickListener(this);
            return;
        }
        if (recommendUser != null && recommendUser.size() >= 4) {
            friendsLayout.setVisibility(View.VISIBLE);
            friendsMoreText.setVisibility(View.VISIBLE);
            friendsMoreText.setOnClickListener(this);
            friendsLayout1.setVisibility(View.VISIBLE);
            friendsLayout2.setVisibility(View.GONE);
        }
        friendsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter is made once and reused; if it is no longer attached to the recycler, a new
        // one is made, given this listener and attached.
        if (friendsAdapter == null) {
            friendsAdapter = new FriendAdapter(getActivity(), recommendUser);
            friendsAdapter.setOnSelectionCountListener(this);
            friendsRecycler.setAdapter(friendsAdapter);
        } else {
            if (friendsRecycler != null && friendsRecycler.getAdapter() != null) {
                friendsAdapter.setUsers(recommendUser);
            } else {
                friendsAdapter = new FriendAdapter(getActivity(), recommendUser);
                friendsAdapter.setOnSelectionCountListener(this);
                friendsRecycler.setAdapter(friendsAdapter);
            }
        }
        // The follow button is wired only on the row path, and onSelectionCountChanged decides
        // whether it takes clicks.
        friendsRelationLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (friendsAdapter != null) {
            // Rebinds every friends item when the fragment resumes.
            friendsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friends_more:
                Intent intent = new Intent(getActivity(), RecommendFriendActivity.class);
                // isFrom 0 is sent for both the more link and tv_sina, and tv_contact sends 1.
                intent.putExtra("isFrom", 0);
                startActivity(intent);
                break;
            case R.id.tv_sina:
                Intent intent1 = new Intent(getActivity(), RecommendFriendActivity.class);
                intent1.putExtra("isFrom", 0);
                startActivity(intent1);
                break;
            case R.id.tv_contact:
                Intent intent2 = new Intent(getActivity(), RecommendFriendActivity.class);
                intent2.putExtra("isFrom", 1);
                startActivity(intent2);
                break;
            case R.id.friends_layout1_tvRelation:
                // Ignored while an earlier load is running or before any data has loaded.
                if (!loadingMore && findPeopleData != null) {
                    loadMoreFriends(findPeopleData.poFriendsList);
                }
                break;
            case R.id.no_data:
                // The retry path reruns the full load, which refills every section.
                showLoading2();
                loadData();
                break;
            default:
                break;
        }
    }

    /**
     * Enables the follow button only while some friends are selected.
     *
     * @param count number of selected friends
     */
    @Override
    public void onSelectionCountChanged(int count) {
        if (count <= 0) {
            // No selection gets the followed-style drawable and stops clicks, while any selection
            // gets the none-style drawable and takes focus.
            friendsRelationLayout.setBackground(getResources().getDrawable(R.drawable.relation_followed_shape));
            friendsRelationLayout.setFocusable(false);
            friendsRelationLayout.setClickable(false);
        } else {
            friendsRelationLayout.setBackground(getResources().getDrawable(R.drawable.relation_none_shape));
            friendsRelationLayout.setClickable(true);
            friendsRelationLayout.setFocusable(true);
            friendsRelationLayout.requestFocus();
        }
    }

    @Override
    public void onRelationChanged(int relation, int position, Object obj, String suid) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        // Only relation value 1 is handled; any other value leaves every button unchanged.
        if (relation != 1) {
            return;
        }
        // Sections are searched in the order special, hot, nearby, guess, and the first user whose
        // suid matches is updated and rebound before the method returns. The friends list is not
        // searched, and obj must be an Integer because it is cast into user.relation.
        if (null != this.findPeopleData && null != this.findPeopleData.poSpecialList && this.findPeopleData.poSpecialList.size() > 0) {
            for (int i = 0; i < this.findPeopleData.poSpecialList.size(); i++) {
                POUser user = this.findPeopleData.poSpecialList.get(i);
                if (user == null) {
                    continue;
                }
                if (user.suid.equals(suid)) {
                    user.relation = (Integer) obj;
                    // The button comes from suidTextViews, so for a suid shown twice the rebound
                    // button is the one stored last, which can belong to a later section.
                    RelationButtons.bindUserRelation(getActivity(), this, suidTextViews.get(suid), user);
                    return;
                }
            }
        }

        if (null != this.findPeopleData && null != this.findPeopleData.poHotList && this.findPeopleData.poHotList.size() > 0) {
            for (int i = 0; i < this.findPeopleData.poHotList.size(); i++) {
                POUser user = this.findPeopleData.poHotList.get(i);
                if (user == null) {
                    continue;
                }
                if (user.suid.equals(suid)) {
                    user.relation = (Integer) obj;
                    RelationButtons.bindUserRelation(getActivity(), this, suidTextViews.get(suid), user);
                    return;
                }
            }
        }

        if (null != this.findPeopleData && null != this.findPeopleData.poNearbyList && this.findPeopleData.poNearbyList.size() > 0) {
            for (int i = 0; i < this.findPeopleData.poNearbyList.size(); i++) {
                POUser user = this.findPeopleData.poNearbyList.get(i);
                if (user == null) {
                    continue;
                }
                if (user.suid.equals(suid)) {
                    user.relation = (Integer) obj;
                    RelationButtons.bindUserRelation(getActivity(), this, suidTextViews.get(suid), user);
                    return;
                }
            }
        }

        if (null != this.findPeopleData && null != this.findPeopleData.poGuessList && this.findPeopleData.poGuessList.size() > 0) {
            for (int i = 0; i < this.findPeopleData.poGuessList.size(); i++) {
                POUser user = this.findPeopleData.poGuessList.get(i);
                if (user == null) {
                    continue;
                }
                if (user.suid.equals(suid)) {
                    user.relation = (Integer) obj;
                    RelationButtons.bindUserRelation(getActivity(), this, suidTextViews.get(suid), user);
                    return;
                }
            }
        }

    }

    /**
     * Follows the checked friends, then loads the next page of recommended friends.
     *
     * @param list poFriendsList
     */

    private void loadMoreFriends(final List<POUser> list) {
        AsyncTask<Void, Void, List<POUser>> task = new AsyncTask<Void, Void, List<POUser>>() {
            @Override
            protected void onPreExecute() {
                // Set on the UI thread before the background work starts, so a second press is
                // refused from this point on.
                loadingMore = true;
                super.onPreExecute();
            }

            @Override
            protected List<POUser> doInBackground(Void... params) {
                List<POUser> userList = null;
                // With a null or empty list, nothing is followed or fetched and null is returned,
                // which onPostExecute turns into the invite entries.
                if (list != null && list.size() > 0) {
                    // 直接关注用户
                    UserFollowApi.followUsers(joinSuids(list),
                            VideoApplication.getUserToken(), "Attention", list);
                    // 拉取接口
                    DataResult<POUser> datas = UserApi.getRandomFriends("all", 10,
                            pageIndex);
                    // A null response leaves userList null. The request uses pageIndex as it
                    // stands; for example, the first press asks for page 1 with 10 users.
                    if (null != datas) {
                        userList = datas.result;
                    }
                }
                return userList;
            }

            @Override
            protected void onPostExecute(List<POUser> poUsers) {
                super.onPostExecute(poUsers);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // pageIndex grows even when the fetch returned nothing, so the next press asks for
                // the following page.
                pageIndex++;
                if (null != findPeopleData && null != findPeopleData.poFriendsList) {
                    findPeopleData.poFriendsList = null;
                }
                if (null == findPeopleData) {
                    findPeopleData = new POFindPeople();
                }
                // The new page replaces the old list rather than extending it, and showFriends
                // then picks the row or the invite entries by its size.
                findPeopleData.poFriendsList = poUsers;
                showFriends(findPeopleData.poFriendsList);
                loadingMore = false;
            }
        };
        task.execute();
    }

    /**
     * Joins the suids of the checked users, separated by commas.
     *
     * @return joined suids
     */
    private String joinSuids(List<POUser> list) {
        // For users A, B and C with A and C checked, the result is "A,C"; with none checked it is
        // an empty string, which is still passed to followUsers.
        StringBuffer sb = new StringBuffer();
        if (list != null && list.size() > 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                POUser po = list.get(i);
                if (po.checked) {
                    sb.append(list.get(i).suid);
                    sb.append(",");
                }
            }
            if (sb.length() > 0) {
                // Drops the trailing comma added after the last checked suid.
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb.toString();
    }

    /**
     * Find people load task
     */
    protected class FindPeopleLoadTask extends ThreadTask<Void, Void, POFindPeople> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected POFindPeople doInBackground(Void... params) {
            // The user token is read on the worker thread when the task runs.
            return DiscoveryApi.getFindPeople(VideoApplication.getUserToken());
        }

        @Override
        protected void onPostExecute(POFindPeople findPeopleData) {
            // A result that arrives after the activity is gone is dropped, so views are only
            // touched while the activity is live.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            showData(findPeopleData);
        }
    }

}
