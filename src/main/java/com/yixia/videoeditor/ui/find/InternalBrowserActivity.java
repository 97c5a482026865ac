/*
 * Hosts a BridgeWebView inside a PullToRefreshWebView, with the title bar, a loading overlay and a
 * share dialog around it. onCreate reads the extras, sets up the title bar, builds the web view in
 * setupWebView and loads the URL. BrowserClient hands links to the registry, shows the overlay
 * while a page loads and ends any pull-refresh when it finishes. The title bar text is shared
 * state: page titles overwrite it, and sharing reads it back as the title to send.
 */
package com.yixia.videoeditor.ui.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.helper.LoginHelper;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.share.ui.ShareSinaDialog;
import com.yixia.videoeditor.share.utils.FeedUtils;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.ui.view.PullToRefreshWebView;
import com.yixia.videoeditor.ui.view.VideoMenuDialog;
import com.yixia.videoeditor.ui.view.webview.InterceptingWebViewClient;
import com.yixia.videoeditor.ui.view.webview.MiaopaiSchemeInterceptor;
import com.yixia.videoeditor.ui.view.webview.UrlInterceptorRegistry;
import com.yixia.widget.toast.ToastUtil;

/**
 * The in-app browser: loads the page its caller names and opens the app's own screens for the
 * app links inside it (through {@link MiaopaiSchemeInterceptor}).
 * <p>
 * Extras: "url" (the page), "title" (the screen's title until the page names itself; without it
 * the page's own title shows), "needRefresh" (true: pulling the page down reloads it) and
 * "needShare" (true: the title bar offers sharing the page). The back key goes back through the
 * page's history before it closes the screen.
 */
public class InternalBrowserActivity extends BaseActivity {

    private PullToRefreshWebView refreshView;
    private BridgeWebView webView;
    private View loadingView;
    private String url;
    private String title;
    /**
     * The dialog is made on the first share tap and reused afterwards. onDestroy dismisses it if
     * it is still showing.
     */
    private VideoMenuDialog shareDialog;
    /**
     * Created in showShareDialog before the dialog is shown, so it is never null when the share
     * listener runs.
     */
    private FeedUtils feedUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_browser);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        boolean needRefresh = intent.getBooleanExtra("needRefresh", false);
        boolean needShare = intent.getBooleanExtra("needShare", false);

        // The null checks on titleText and titleRight keep a layout without those title bar views
        // from failing here.
        if (titleText != null) {
            // Without a title the bar stays empty until the page's own title arrives through
            // onReceivedTitle or onPageFinished.
            titleText.setText(StringUtils.isNotEmpty(title) ? title : "");
        }
        if (titleRight != null) {
            if (needShare) {
                titleRight.setVisibility(View.VISIBLE);
                titleRight.setImageResource(R.drawable.reward_forward_selector);
                titleRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShareDialog();
                    }
                });
            } else {
                // Without needShare the button is hidden, so showShareDialog cannot be reached.
                titleRight.setVisibility(View.GONE);
            }
        }

        loadingView = findViewById(R.id.loadingview);
        refreshView = (PullToRefreshWebView) findViewById(R.id.feed_tip_webview);
        // Disabling the layout stops the pull gesture. The reload listener below is still attached
        // but cannot be triggered by a pull.
        refreshView.setEnabled(needRefresh);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // webView is assigned a few lines below, before any pull can happen, so it is set
                // by the time this runs.
                webView.reload();
            }
        });
        // The web view belongs to the refresh layout. This activity only keeps a reference to it.
        webView = refreshView.getRefreshableView();
        setupWebView();

        // With no URL nothing loads, so the overlay is hidden at once instead of waiting for an
        // onPageFinished that will never come.
        if (StringUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on for the page scripts and the bridge. Pages loaded from
        // file URLs get no access to other files or origins.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // A wide viewport with overview mode lays a page out at its declared width and zooms out
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // Titles can arrive more than once per page, and each non-empty one overwrites the
                // bar.
                showPageTitle(pageTitle);
            }
        });
        // BrowserClient reads refreshView in its constructor. That field is already set, because
        // onCreate assigns it before calling setupWebView.
        webView.setWebViewClient(new BrowserClient(webView));
    }

    /** The page's own title replaces the one the caller gave. */
    private void showPageTitle(String pageTitle) {
        // Empty titles are ignored, so a page without a title keeps the caller's title.
        if (titleText != null && StringUtils.isNotEmpty(pageTitle)) {
            titleText.setText(pageTitle);
        }
    }

    /** The page client: app links open app screens, every other link loads in this page. */
    private class BrowserClient extends InterceptingWebViewClient {

        BrowserClient(BridgeWebView view) {
            super(InternalBrowserActivity.this, view);
            // Each client gets its own registry holding only the app-link interceptor.
            urlInterceptors = new UrlInterceptorRegistry();
            urlInterceptors.addInterceptor(new MiaopaiSchemeInterceptor());
            pullRefreshView = refreshView;
        }

        @Override
        public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
            super.onPageStarted(view, pageUrl, favicon);
            // During a pull-refresh the layout shows its own indicator, so the overlay stays
            // hidden and two spinners never show together.
            if (!refreshView.isRefreshing()) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String pageUrl) {
            super.onPageFinished(view, pageUrl);
            // Every finished load clears both the overlay and any pull-refresh, whichever one
            // started it.
            loadingView.setVisibility(View.GONE);
            refreshView.onRefreshComplete();
            // The title is read again at the end, so after goBack the bar names the page now
            // shown.
            showPageTitle(view.getTitle());
        }
    }

    @Override
    public void onBackPressed() {
        // Each back press steps one page back through the web view's history. Only with no history
        // left does the activity close.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog before the activity goes away keeps its window from being leaked.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        if (webView != null) {
            // Any running load is stopped before destroy releases the web view.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    // ------------------------------------------------------------------ sharing the page

    /** The page being shown (after links inside it were followed), else the one first asked for. */
    private String currentUrl() {
        String shown = webView != null ? webView.getUrl() : null;
        // getUrl can be null or empty before the first page loads. In that case the URL from the
        // extras is used, for example when sharing while the first load is still running.
        return StringUtils.isNotEmpty(shown) ? shown : url;
    }

    private String currentTitle() {
        // The bar holds whatever onCreate or showPageTitle set last, so the page's own title wins
        // over the caller's.
        String shown = titleText != null ? titleText.getText().toString() : null;
        if (StringUtils.isNotEmpty(shown)) {
            return shown;
        }
        // The app name is the last resort when neither the bar nor the extras give a title.
        return StringUtils.isNotEmpty(title) ? title : getString(R.string.app_name);
    }

    private void showShareDialog() {
        // The network check comes before the dialog opens, so no share target can be chosen
        // offline, copying the link included.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showNetworkErrorToast();
            return;
        }
        if (feedUtils == null) {
            feedUtils = new FeedUtils(this);
        }
        if (shareDialog == null) {
            shareDialog = new VideoMenuDialog(this, false);
        }
        // The listener is replaced each time the dialog opens, so a reused dialog never holds more
        // than one listener.
        shareDialog.showAt(Gravity.BOTTOM, false);
        shareDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // URL and title are read at tap time, after the dialog closes, so the page shown
                // at that moment is the one shared.
                shareDialog.dismiss();
                String pageUrl = currentUrl();
                String pageTitle = currentTitle();
                int id = v.getId();
                if (id == R.id.sina_weibo) {
                    shareToWeibo(pageTitle, pageUrl);
                } else if (id == R.id.weixin) {
                    // Both WeChat targets use the same call. weixin_friends differs only in its
                    // empty second text and the true last flag.
                    feedUtils.sendWXPic(pageUrl, pageTitle, pageTitle, null, false);
                } else if (id == R.id.weixin_friends) {
                    feedUtils.sendWXPic(pageUrl, "", pageTitle, null, true);
                } else if (id == R.id.qq) {
                    feedUtils.doShareToQQ(pageTitle, pageUrl, null, pageUrl);
                } else if (id == R.id.qq_zone) {
                    feedUtils.doShareToQzone(pageTitle, pageUrl, pageUrl, null);
                } else if (id == R.id.copy_url) {
                    // android.text.ClipboardManager is the text-only clipboard API, and setText
                    // places the URL as plain text.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(pageUrl);
                    ToastUtil.showShort(R.string.common_copy_success);
                }
            }
        });
    }

    /** Weibo needs a signed-in user with Weibo bound; the others are sent to sign in or bind first. */
    private void shareToWeibo(String pageTitle, String pageUrl) {
        // When checkLogin returns false the share ends here. Nothing in this class resumes it
        // afterwards.
        if (!LoginHelper.checkLogin(this)) {
            return;
        }
        // A null current user is treated the same as a user without Weibo bound.
        if (VideoApplication.getCurrentUser() == null || !VideoApplication.getCurrentUser().isWeibo) {
            LoginHelper.startBindWeibo(this, 0);
            return;
        }
        // ShareSinaDialog receives the page title, and the URL under share_end_title.
        Intent intent = new Intent(this, ShareSinaDialog.class);
        intent.putExtra("title", pageTitle);
        intent.putExtra("share_end_title", pageUrl);
        startActivity(intent);
    }
}
