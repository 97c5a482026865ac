/*
 * Sends every navigation through a registry of URL interceptors before falling back to the bridge
 * client's own handling, and logs page lifecycle events. Subclasses must assign urlInterceptors
 * before the first navigation, because shouldOverrideUrlLoading uses it directly; pullRefreshView
 * is optional.
 */
package com.yixia.videoeditor.ui.view.webview;

import android.app.Activity;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.yixia.videoeditor.ui.view.webview.BridgeWebViewClient;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.ui.view.PullToRefreshWebView;

public abstract class InterceptingWebViewClient extends BridgeWebViewClient {
	protected UrlInterceptorRegistry urlInterceptors;
	
	protected InterceptingWebViewClient(Activity activity, BridgeWebView webView) {
		super(webView);
		this.activity = activity;
	}
	
	protected Activity activity;
	protected PullToRefreshWebView pullRefreshView;
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger2.debug("webviewshouldOverrideUrlLoading click url = " + url);
		// When any interceptor claims the URL, the pull-to-refresh indicator is stopped here and
		// true is returned so the WebView does not load it.
		if (urlInterceptors.dispatchUrl(activity, view, url)) {
			if (pullRefreshView != null) {
				pullRefreshView.onRefreshComplete();
			}
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
	
	@Override
	public void onPageStarted(android.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
		
		Logger2.debug("webviewonPageStarted click url = " + url);
		super.onPageStarted(view, url, favicon);
	}
	@Override
	public void onPageFinished(android.webkit.WebView view, String url) {
		Logger2.debug("webview onPageFinished click url = " + url);
		super.onPageFinished(view, url);
	}
	
	@Override
	public void onLoadResource(android.webkit.WebView view, String url) {
		super.onLoadResource(view, url);
		Logger2.debug("webviewonLoadResource click url = " + url);
	}

	@Override
	public void onReceivedSslError(android.webkit.WebView view,
			android.webkit.SslErrorHandler handler,
			android.net.http.SslError error) {
		
		// Any certificate error cancels the load; the error code is only logged.
		handler.cancel();
		Logger2.debug("webviewonReceivedSslError sserror = " + error.getPrimaryError());
	}

}
