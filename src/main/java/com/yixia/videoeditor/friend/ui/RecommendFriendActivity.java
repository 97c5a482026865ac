/*
 * Reads the "isFrom" extra once in onCreate and uses it to pick both the layout and the fragment.
 * The contacts path uses a titled layout and sets the title text itself. The Weibo path uses a
 * plain container and passes "NeedTitle" to the fragment instead. The fragment is added only when
 * the container is still empty, so a recreated activity keeps the fragment the FragmentManager
 * restored. ContactFriendsFragment fetches the whole list in one request and binds each user to a
 * row with avatar, badge and relation button. Relation actions report back to the fragment, which
 * stores the new relation on the matching users and redraws the list.
 */
package com.yixia.videoeditor.friend.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.api.ContactsApi;
import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.ui.base.RelationCallback;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;
import com.yixia.videoeditor.ui.helper.RelationButtons;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends to follow from another address book: the signed-in user's Weibo friends
 * ({@link WeiboFriendFragment}, with its own title bar), or the phone contacts that have an
 * account.
 * <p>
 * Extra: "isFrom" (0 Weibo friends, 1 phone contacts).
 */
public class RecommendFriendActivity extends BaseActivity {

    public static final int FROM_WEIBO = 0;
    public static final int FROM_CONTACTS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives FROM_WEIBO, and so does any value other than 1 (e.g. 5), because
        // only FROM_CONTACTS is tested below.
        int from = getIntent().getIntExtra("isFrom", FROM_WEIBO);
        if (from == FROM_CONTACTS) {
            setContentView(R.layout.activity_titled_fragment);
            // titleText may be null, so it is checked before the title is set.
            if (titleText != null) {
                titleText.setText(R.string.feed_tab_friend);
            }
        } else {
            setContentView(R.layout.activity_single_fragment);
        }
        FragmentManager manager = getSupportFragmentManager();
        // After a recreation the FragmentManager has already put the restored fragment back into
        // fragment_container, and adding another would stack two copies.
        if (manager.findFragmentById(R.id.fragment_container) == null) {
            Fragment fragment;
            if (from == FROM_CONTACTS) {
                fragment = new ContactFriendsFragment();
            } else {
                fragment = new WeiboFriendFragment();
                // These are the same arguments FriendIndexActivity passes, so both screens set up
                // the Weibo list the same way.
                Bundle args = new Bundle();
                args.putBoolean("NeedTitle", true);
                fragment.setArguments(args);
            }
            manager.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    /** The phone contacts that have an account, each with a follow button. */
    public static class ContactFriendsFragment extends PagePullFragment<POUser> implements RelationCallback {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_follow_fans, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // refresh is called only after super.onViewCreated, so the base's view setup is done
            // first.
            refresh();
        }

        @Override
        protected List<POUser> loadPage(int offset, int limit) throws Exception {
            // The reply holds all contact friends at once.
            if (pageIndex > 1) {
                return new ArrayList<POUser>();
            }
            // offset and limit are not used: the request always passes 0, 0.
            DataResult<POUser> result = ContactsApi.getContactsFriends(token, 0, 0);
            // A null reply becomes an empty list, while result.result is passed on as it is.
            return result != null ? result.result : new ArrayList<POUser>();
        }

        @Override
        protected void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Tapping a row opens the same profile as tapping its avatar.
            MyPage.open(getActivity(), getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, so every view below is bound again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_fragment_friend_common, parent, false);
            }
            final POUser user = getItem(position);
            SimpleDraweeView icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
            ImageView verified = (ImageView) convertView.findViewById(R.id.icon_sina_v);
            TextView name = (TextView) convertView.findViewById(R.id.tv_nickname);
            TextView summary = (TextView) convertView.findViewById(R.id.tv_summary);
            TextView status = (TextView) convertView.findViewById(R.id.status);
            // A null item returns the row without binding anything.
            if (user == null) {
                return convertView;
            }
            // An empty icon gets the head_72 default, so a recycled row never keeps the previous
            // user's avatar.
            if (StringUtils.isNotEmpty(user.icon)) {
                ImageLoader.displayImage(icon, ImageLoader.parseUri(user.icon));
            } else {
                ImageLoader.displayImage(icon, ImageLoader.resourceUri(R.drawable.head_72));
            }
            // A new listener is made on each bind and captures this row's user, so a recycled row
            // opens the right profile.
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyPage.open(getActivity(), user);
                }
            });
            FeedViewHelper.setVerifiedBadge(verified, user.talent_v, user.sinaV);
            name.setText(user.nickname);
            // The summary is always hidden and the status view always shown, because it holds the
            // relation button.
            summary.setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);
            // Passing this as the RelationCallback routes the button's results to onRelationResult
            // below.
            RelationButtons.bindUserRelation(getActivity(), this, status, user);
            return convertView;
        }

        @Override
        public void onRelationResult(int resultCode, int actionCode, Object data, String text) {
            // Only resultCode 1 with an Integer in data is applied; for example, resultCode 1,
            // data 2 and text "abc" set relation to 2 on every item whose suid is "abc",
            // duplicates included.
            if (resultCode != 1 || !(data instanceof Integer)) {
                return;
            }
            for (POUser user : items) {
                if (user != null && StringUtils.equals(user.suid, text)) {
                    user.relation = (Integer) data;
                }
            }
            notifyDataChanged();
        }
    }
}
