/*
 * Keeps interceptors in the order they were added and offers each URL to all of them.
 */
package com.yixia.videoeditor.ui.view.webview;

import android.app.Activity;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class UrlInterceptorRegistry {
    private List<UrlInterceptor> handlers = new ArrayList<UrlInterceptor>();

    public void addInterceptor(UrlInterceptor handler) {
        handlers.add(handler);
    }

    public boolean dispatchUrl(Activity activity, WebView view, String url) {
		boolean handled = false;
        // Every interceptor runs even after one has claimed the URL. The result is true if any
        // returned true, and false when the list is empty.
        for (UrlInterceptor h : handlers) {
			if (h.handleUrl(activity, view, url)) {
				handled = true;
			}
		}
        return handled;
    }
}
