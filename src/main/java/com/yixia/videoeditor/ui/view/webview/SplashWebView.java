/*
 * Activity that shows an ad page in a WebView, with a loading overlay and an optional
 * back/forward/refresh bar. The URL, title and bar flag come from the launching intent.
 * SplashPageClient drives the UI from page events: each page start locks the refresh button, and
 * each page finish hides the overlay, sets the title and refreshes the navigation icons. Back and
 * the home button both open FragmentTabsActivity and finish this one.
 */
package com.yixia.videoeditor.ui.view.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.base.BaseActivity;

/**
 * 中间广告的webView
 */
public class SplashWebView extends BaseActivity {
	private WebView webView;
	private RelativeLayout loadingLayout;
	/**
	 * Set once in onCreate; every bottom-bar update checks it, because the bar's views are only
	 * looked up when it is true.
	 */
	private boolean hasBottomBar;
	private LinearLayout bottomBar;
	private ImageView backButton;
	private ImageView forwardButton;
	private ImageView refreshButton;
	/**
	 * True between page start and page finish; it blocks refresh clicks so a reload is not started
	 * during a load.
	 */
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_ad_webview);
		// The "url" extra wins; "SAXMOB_URL" is read only when the first one is empty.
		String url = getIntent().getStringExtra("url");
		hasBottomBar = getIntent().getBooleanExtra("hasBottomBar", false);
		if (StringUtils.isEmpty(url)) {
			url = getIntent().getStringExtra("SAXMOB_URL");
		}

		loadingLayout = (RelativeLayout) findViewById(R.id.loadingview);
		if (hasBottomBar) {
			initBottomBar();
		}

		webView = (WebView) findViewById(R.id.feed_tip_webview);
		webView.setWebViewClient(new SplashPageClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// JavaScript may run and open windows, and file access is allowed, but pages loaded from
		// file URLs cannot reach other files or other origins.
		WebSettings settings = webView.getSettings();
		settings.setAppCacheEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setLightTouchEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setLoadWithOverviewMode(true);

		setupTitleBar();

		// With no URL from either extra nothing loads, and the loading overlay stays up because
		// only onPageFinished hides it.
		if (StringUtils.isNotEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	public void setupTitleBar() {

		// homeButton and titleView come from BaseActivity, so they must already exist when
		// onCreate calls this.
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SplashWebView.this, FragmentTabsActivity.class));
				finish();
			}
		});

		// This title is provisional: onPageFinished replaces it with the page's own title.
		String title = getIntent().getStringExtra("title");
		if (!StringUtils.isEmpty(title)) {
			titleView.setText(title);
		} else {
			titleView.setText(R.string.app_name);
		}
	};

	/**
	 * Leaving always opens the tabs activity, so the user lands on the main screen and not on
	 * whatever was below.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		startActivity(new Intent(SplashWebView.this, FragmentTabsActivity.class));
		finish();
	}

	private void initBottomBar() {
		bottomBar = (LinearLayout) findViewById(R.id.lay_bottombar);
		bottomBar.setVisibility(View.VISIBLE);
		backButton = (ImageView) findViewById(R.id.btn_back);
		forwardButton = (ImageView) findViewById(R.id.btn_forward);
		refreshButton = (ImageView) findViewById(R.id.btn_refresh);

		backButton.setOnClickListener(navClickListener);
		forwardButton.setOnClickListener(navClickListener);
		refreshButton.setOnClickListener(navClickListener);
	}

	/**
	 * The pressed refresh drawable marks reload as unavailable while a page loads.
	 */
	private void setLoadingState() {
		loading = true;
		refreshButton.setImageResource(R.drawable.webview_page_refresh_press);
	}

	/**
	 * Each button shows its normal drawable when the move is possible and its pressed drawable
	 * otherwise. For example, on the first page back shows the pressed drawable.
	 */
	private void updateNavButtons() {
		loading = false;
		if (webView.canGoBack()) {
			backButton.setImageResource(R.drawable.web_back_bg);
		} else {
			backButton.setImageResource(R.drawable.webview_page_back_press);
		}
		if (webView.canGoForward()) {
			forwardButton.setImageResource(R.drawable.web_forward_bg);
		} else {
			forwardButton.setImageResource(R.drawable.webview_page_forward_press);
		}
		refreshButton.setImageResource(R.drawable.web_refresh_bg);
	}

	/**
	 * Only attached when the bottom bar exists, so loading is always kept up to date for these
	 * clicks.
	 */
	private View.OnClickListener navClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				if (webView.canGoBack())
					webView.goBack();
				break;
			case R.id.btn_forward:
				if (webView.canGoForward())
					webView.goForward();
				break;
			case R.id.btn_refresh:
				if (!loading)
					webView.reload();
				break;
			}
		}
	};

	/**
	 * Routes page events to the loading overlay, the title and the bottom bar.
	 */
	private class SplashPageClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (hasBottomBar) {
				setLoadingState();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The overlay is hidden on every finish, not just the first, so it never reappears
			// once a page has loaded.
			loadingLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			titleView.setText(webView.getTitle());
			if (hasBottomBar) {
				updateNavButtons();
			}
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Any URL that contains "apk" anywhere, including its query, is also passed to an
			// ACTION_VIEW intent. The WebViewClient default returns false, so the WebView still
			// loads it too.
			if (url.indexOf("apk") != -1) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			return super.shouldOverrideUrlLoading(view, url);

		}
	}
}
