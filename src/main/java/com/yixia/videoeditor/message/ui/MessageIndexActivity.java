/*
 * Puts one MessageListFragment on a single-fragment screen and passes it the screen's "type" and
 * "title" extras as fragment arguments.
 */
package com.yixia.videoeditor.message.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.yixia.videoeditor.ui.base.SingleFragmentActivity;

/**
 * The list of one kind of message, shown by {@link MessageListFragment}.
 * <p>
 * Extras: "type" (the kind: "follow", "comment", "atme", "msg", "like", "cmt_like") and "title"
 * (the screen's title).
 */
public class MessageIndexActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        MessageListFragment fragment = new MessageListFragment();
        Bundle args = new Bundle();
        // An absent extra is stored as null, and the fragment receives it that way.
        args.putString("type", getIntent().getStringExtra("type"));
        args.putString("title", getIntent().getStringExtra("title"));
        fragment.setArguments(args);
        return fragment;
    }
}
