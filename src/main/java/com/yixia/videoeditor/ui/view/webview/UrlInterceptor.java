/*
 * Contract for one URL handler: returning true means it consumed the URL and the WebView should
 * not load it.
 */
package com.yixia.videoeditor.ui.view.webview;

import android.app.Activity;
import android.webkit.WebView;

public interface UrlInterceptor {
    boolean handleUrl(Activity activity, WebView view, String url);
}
