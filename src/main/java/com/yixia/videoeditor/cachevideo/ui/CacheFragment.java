/*
 * Turns the general cache list into the own-downloads page by fixing its arguments at
 * construction, and adds two small hooks the host calls.
 */
package com.yixia.videoeditor.cachevideo.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * The page of the user's own downloaded videos in {@link CacheVideoFragment2}: the cache list of
 * {@link CacheVideoFragment} for the own cache ("iscachevideo" true), driven by the host's title
 * bar (edit mode on and off) and reporting changes to the host through a {@link CacheListener}.
 */
public class CacheFragment extends CacheVideoFragment {

    /** What the host hears from the page: the list's count and its emptying. */
    public interface CacheListener extends CacheVideoFragment.CacheCallback {
    }

    public CacheFragment() {
        // Set in the no-argument constructor so that every instance, including one the system
        // re-creates, carries the flag; setArguments has to run before the fragment is added.
        Bundle args = new Bundle();
        args.putBoolean("iscachevideo", true);
        setArguments(args);
    }

    /** Keeps the host's view (the screen holding the title bar) as the page's header view. */
    public void getVideoTag(View hostView) {
        setHeaderView(hostView);
    }

    /** Scrolls the list to the row at position (0 for the top); nothing before the list exists. */
    public void scrollToPosition(int position) {
        // The position goes straight to setSelection, which jumps to the row without animation.
        if (listView instanceof ListView) {
            ((ListView) listView).setSelection(position);
        } else if (listView != null) {
            listView.setSelection(position);
        }
    }
}
