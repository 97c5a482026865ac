/*
 * Pull-to-refresh container whose only content is a BridgeWebView it creates itself. Refreshing
 * state is the SwipeRefreshLayout's own, and callers end it with onRefreshComplete.
 */
package com.yixia.videoeditor.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * A web page that reloads when pulled down from its top. It holds its own
 * {@link BridgeWebView} ({@link #getRefreshableView()}); a pull shows the spinner and tells the
 * {@link SwipeRefreshLayout.OnRefreshListener}, and the owner hides the spinner with
 * {@link #onRefreshComplete()} once the page has loaded (or a link was handled elsewhere).
 */
public class PullToRefreshWebView extends SwipeRefreshLayout {

    private final BridgeWebView webView;

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new BridgeWebView(context);
        // The web view is the layout's content child. SwipeRefreshLayout starts a pull only when
        // that child cannot scroll further up, so the pull begins at the page top.
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The web view inside. */
    public BridgeWebView getRefreshableView() {
        return webView;
    }

    /** Ends a refresh: the spinner goes away. */
    public void onRefreshComplete() {
        setRefreshing(false);
    }
}
