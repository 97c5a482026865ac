// Stand-in for the JsBridge SDK (com.github.lzyzsd.jsbridge), which no registry serves here.
// The app only uses the view type itself: a WebView that its page clients are built around.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView of the in-app browser pages. The app registers no JavaScript handlers, so this
 * stand-in is a plain WebView.
 */
public class BridgeWebView extends WebView {

    /**
     * Unlike JsBridge's view, this sets no bridge WebViewClient.
     */
    public BridgeWebView(Context context) {
        super(context);
    }
}
