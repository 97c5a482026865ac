/*
 * Keeps the BridgeWebView it was created for in a protected final field, so subclasses can reach
 * that view; all page handling is inherited from WebViewClient.
 */
package com.yixia.videoeditor.ui.view.webview;

import android.webkit.WebViewClient;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * The page client of a {@link BridgeWebView}: it keeps the view it serves, and otherwise loads
 * pages as a plain {@link WebViewClient} does (subclasses such as
 * {@link InterceptingWebViewClient} add the app's own link handling).
 */
public class BridgeWebViewClient extends WebViewClient {

    protected final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }
}
