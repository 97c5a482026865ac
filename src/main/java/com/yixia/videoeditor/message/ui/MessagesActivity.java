/*
 * Shows MessageIndexFragment as the only content of a single-fragment screen.
 */
package com.yixia.videoeditor.message.ui;

import android.support.v4.app.Fragment;

import com.yixia.videoeditor.ui.base.SingleFragmentActivity;

/**
 * The messages screen: the message kinds with their unread counts (likes, comments, mentions,
 * new followers, notices), shown by {@link MessageIndexFragment}.
 */
public class MessagesActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new MessageIndexFragment();
    }
}
