/*
 * Loads one address from the intent into a WebView and follows the page's own navigation.
 * PageClient reports each load's start and finish. The finish hides the loading view, fills an
 * empty title from the page, and refreshes the optional bottom bar. That bar's back, forward and
 * reload buttons drive the WebView through navClickListener. The loading flag, set when a page
 * starts and cleared when it finishes, keeps reload from firing mid-load; onDestroy stops and
 * destroys the WebView.
 */
package com.yixia.videoeditor.my.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.ui.base.BaseActivity;

/**
 * A plain web page (outside pages such as ads, help pages and message links).
 * <p>
 * Extras: "url" (the page), "title" (the screen's title; without it the page's own title shows)
 * and "hasBottomBar" (true: a bar with back, forward and reload buttons under the page). Links
 * to APK files are handed to the system; the back key goes back through the page's history
 * before it closes the screen.
 */
public class SimpleWebView extends BaseActivity {

    private WebView webView;
    private View loadingView;
    private boolean hasBottomBar;
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView refreshButton;
    /**
     * True from onPageStarted to onPageFinished, and only tracked when the bottom bar is shown.
     */
    private boolean loading;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_web_view);
        String url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        hasBottomBar = getIntent().getBooleanExtra("hasBottomBar", false);

        if (titleText != null) {
            // An empty title shows blank until onPageFinished puts the page's own title there.
            titleText.setText(StringUtils.isNotEmpty(title) ? title : "");
        }
        loadingView = findViewById(R.id.loadingview);
        webView = (WebView) findViewById(R.id.feed_tip_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Pages loaded from file addresses may read neither other files nor other origins, while
        // script and DOM storage stay on for the outside pages.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new PageClient());

        View bottomBarView = findViewById(R.id.lay_bottombar);
        // The buttons are looked up only together with the bar, so showLoadingState and
        // updateNavButtons may run only when hasBottomBar is true; every caller checks it.
        if (hasBottomBar) {
            bottomBarView.setVisibility(View.VISIBLE);
            backButton = (ImageView) findViewById(R.id.btn_back);
            forwardButton = (ImageView) findViewById(R.id.btn_forward);
            refreshButton = (ImageView) findViewById(R.id.btn_refresh);
            backButton.setOnClickListener(navClickListener);
            forwardButton.setOnClickListener(navClickListener);
            refreshButton.setOnClickListener(navClickListener);
            // Before any load the WebView has no history, so back and forward start with their
            // disabled images.
            updateNavButtons();
        } else {
            bottomBarView.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
        } else {
            // Without an address nothing will ever finish loading, so the loading view is hidden
            // here instead of in onPageFinished.
            loadingView.setVisibility(View.GONE);
        }
    }

    private final View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            } else if (v == forwardButton) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            } else if (v == refreshButton) {
                // A reload asked for while a page is still loading is ignored.
                if (!loading) {
                    webView.reload();
                }
            }
        }
    };

    /** While a page loads the reload button shows pressed. */
    private void showLoadingState() {
        loading = true;
        refreshButton.setImageResource(R.drawable.webview_page_refresh_press);
    }

    /** Back and forward show enabled only where the page history allows them. */
    private void updateNavButtons() {
        // Runs when a page finishes, so it also ends the loading state and restores the normal
        // reload image.
        loading = false;
        backButton.setImageResource(webView.canGoBack() ? R.drawable.web_back_bg : R.drawable.webview_page_back_press);
        forwardButton.setImageResource(webView.canGoForward() ? R.drawable.web_forward_bg : R.drawable.webview_page_forward_press);
        refreshButton.setImageResource(R.drawable.web_refresh_bg);
    }

    private class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (hasBottomBar) {
                showLoadingState();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingView.setVisibility(View.GONE);
            // A title from the intent always wins; the page title is used only when no title was
            // passed and the page's own title is non-empty.
            if (titleText != null && StringUtils.isEmpty(title) && StringUtils.isNotEmpty(view.getTitle())) {
                titleText.setText(view.getTitle());
            }
            if (hasBottomBar) {
                updateNavButtons();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The match ignores case, so an address ending in ".APK" is caught too, and the
            // WebView never loads such a file itself.
            if (url != null && url.toLowerCase().endsWith(".apk")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    // no app on the device opens the file
                }
                // Returning true tells the WebView the address is handled, even when no app could
                // open it.
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The activity owns the WebView, so it is released here, before the activity's own
            // teardown, and must not be used after this call.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
