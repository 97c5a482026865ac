/*
 * Builds a FindUserFragment whose arguments hold only "id" and "title", both stored as strings.
 */
package com.yixia.videoeditor.ui.find;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.yixia.videoeditor.ui.base.SingleFragmentActivity;

/**
 * The recommended users to follow ({@link FindUserFragment}, which has its own title bar).
 * <p>
 * Extras, both optional: "id" (the group of users, as an int or as text; absent: all recommended
 * users) and "title" (the screen's title).
 */
public class FindRecommendFolllowActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        Bundle extras = getIntent().getExtras();
        // The id is read as Object because callers put it either as an int or as text.
        // String.valueOf turns 12 into "12", and a missing id stays null instead of becoming
        // "null".
        Object id = extras != null ? extras.get("id") : null;
        FindUserFragment fragment = new FindUserFragment();
        Bundle args = new Bundle();
        args.putString("id", id != null ? String.valueOf(id) : null);
        args.putString("title", getIntent().getStringExtra("title"));
        fragment.setArguments(args);
        return fragment;
    }
}
