/*
 * Declines every link by always returning false, so each one is left to the caller's default
 * handling.
 */
package com.yixia.videoeditor.ui.view.webview;

import android.app.Activity;
import android.webkit.WebView;

/**
 * An interceptor that never handles a url.
 * 
 */
public class NoOpUrlInterceptor implements UrlInterceptor {

    @Override
    public boolean handleUrl(Activity activity, WebView webView, String url) {
        return false;
    }

}
