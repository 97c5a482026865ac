/*
 * Shows two pages under tabs, follows and fans, each a UserListFragment for the same user. The tab
 * position doubles as the list kind, so TAB_FOLLOWS and TAB_FANS decide both the order of titles
 * and the request each page makes. The base TabPagerActivity asks getPage for each position after
 * setUpTabs.
 */
package com.yixia.videoeditor.my.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.api.UserApi;
import com.yixia.videoeditor.api.result.FollowResult;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.base.TabPagerActivity;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The users a user follows and the user's fans, on two tabs. A tap on a user opens their page.
 * <p>
 * Extras: "suid" (whose lists), "position" (the tab to open: 0 follows, 1 fans), "title" (the
 * screen's title) and "fromFragmentMy" (true when opened from the signed-in user's own lists).
 */
public class FollowFansActivity extends TabPagerActivity {

    public static final int TAB_FOLLOWS = 0;
    public static final int TAB_FANS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_fans);
        int position = getIntent().getIntExtra("position", TAB_FOLLOWS);
        // The layout may have no title view, so the title is set only when there is one.
        if (titleText != null) {
            titleText.setText(getIntent().getStringExtra("title"));
        }
        // Titles must be added in the order of TAB_FOLLOWS then TAB_FANS, because getPage builds
        // pages by the same positions.
        titles.add(getString(R.string.relation_follow));
        titles.add(getString(R.string.fans));

        // Runs after the titles are filled, since the tabs are built from them.
        setUpTabs(R.id.follow_fans_pager, R.id.follow_fans_tabs);
        // Any position but 1 opens follows; for example, 5 or -1 give tab 0. The false turns off
        // the page-change animation.
        pager.setCurrentItem(position == TAB_FANS ? TAB_FANS : TAB_FOLLOWS, false);
        // Reports whether the shown page is the first one, after the jump above.
        setFirstPageSelected(pager.getCurrentItem() == 0);
    }

    @Override
    protected Fragment getPage(int position) {
        // The position is passed as the list kind, so page 1 lists fans; every page uses the same
        // "suid" extra.
        return UserListFragment.newInstance(position, getIntent().getStringExtra("suid"));
    }

    /** One list: the follows (kind 0) or the fans (kind 1) of a user, page by page. */
    public static class UserListFragment extends PagePullFragment<POUser> {

        private static final int PER_PAGE = 20;

        private int kind;
        private String ownerSuid;

        public static UserListFragment newInstance(int kind, String suid) {
            UserListFragment fragment = new UserListFragment();
            Bundle args = new Bundle();
            args.putInt("kind", kind);
            args.putString("owner", suid);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_follow_fans, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The arguments are read before refresh, so the first loadPage already knows the kind
            // and the owner.
            if (getArguments() != null) {
                kind = getArguments().getInt("kind");
                ownerSuid = getArguments().getString("owner");
            }
            refresh();
        }

        @Override
        protected List<POUser> loadPage(int offset, int limit) throws Exception {
            // Kind 1 asks for fans and any other kind asks for follows, using the page number
            // pageIndex and PER_PAGE users per request.
            FollowResult result = kind == TAB_FANS
                    ? UserApi.getFansList(token, ownerSuid, pageIndex, PER_PAGE)
                    : UserApi.getFollowList(token, ownerSuid, pageIndex, PER_PAGE);
            List<POUser> users = result != null ? result.result : null;
            // A null result or list becomes an empty list, so the base class never receives null.
            return users != null ? users : new ArrayList<POUser>();
        }

        @Override
        protected void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // MyPage.open does nothing for a user without a suid, so such rows do not respond to a
            // tap.
            MyPage.open(getActivity(), getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only its texts are replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            POUser user = getItem(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(user != null ? user.nickname : "");
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(user != null ? user.desc : "");
            return convertView;
        }
    }
}
