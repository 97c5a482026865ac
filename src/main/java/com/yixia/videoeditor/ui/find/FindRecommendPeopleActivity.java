/*
 * Passes the group id and the title through to a FindUserFragment as string arguments.
 */
package com.yixia.videoeditor.ui.find;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.yixia.videoeditor.ui.base.SingleFragmentActivity;

/**
 * All users of one recommended group of the find page ({@link FindUserFragment}, which has its
 * own title bar).
 * <p>
 * Extras: "id" (the group, as text) and "title" (the group's name, the screen's title).
 */
public class FindRecommendPeopleActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        FindUserFragment fragment = new FindUserFragment();
        Bundle args = new Bundle();
        // getStringExtra returns null for an id sent as an int, so callers of this screen must
        // send the id as text.
        args.putString("id", getIntent().getStringExtra("id"));
        args.putString("title", getIntent().getStringExtra("title"));
        fragment.setArguments(args);
        return fragment;
    }
}
