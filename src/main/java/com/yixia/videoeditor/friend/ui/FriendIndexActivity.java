/*
 * Hands its single-fragment base a WeiboFriendFragment whose arguments carry the NeedTitle flag
 * set to true.
 */
package com.yixia.videoeditor.friend.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.yixia.videoeditor.ui.base.SingleFragmentActivity;

/**
 * Finding friends: the signed-in user's Weibo friends on the app, to follow or invite, shown by
 * {@link WeiboFriendFragment} with its own title bar.
 */
public class FriendIndexActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        WeiboFriendFragment fragment = new WeiboFriendFragment();
        Bundle args = new Bundle();
        args.putBoolean("NeedTitle", true);
        // The arguments are attached before the fragment is returned, so they are in place before
        // the fragment is ever added.
        fragment.setArguments(args);
        return fragment;
    }
}
