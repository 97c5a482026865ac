/*
 * Shows a web page in a full-screen dialog. The WebView starts loading the URL when the dialog is
 * shown and writes each page title into the top bar through a Handler. JavaScript alerts appear as
 * native dialogs, and downloads are handed to whatever activity can view the URI. Show and dismiss
 * events are forwarded to an optional DialogListener. The URL must be set, through setUrl or
 * showUrl, before show is called.
 */
package com.yixia.sdk.web;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.yixia.sdk.R;
import com.yixia.util.Logger;
import com.yixia.util.Screen;

import java.lang.ref.WeakReference;

public class FullScreenWebDialog extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener {
    private String url;
    /**
     * Optional. While null, show and dismiss events are not forwarded.
     */
    private DialogListener listener;
    private final String tag = "FullScreenWebDialog";
    private WebView webView;

    public FullScreenWebDialog(Context context) {
        super(context, R.style.fullscreen_dialog);
        View content = LayoutInflater.from(context).inflate(R.layout.widget_full_window, null);
        // The content is sized to the screen width and height read once, when the dialog is
        // constructed.
        setContentView(content, new ViewGroup.LayoutParams(Screen.getScreenWidth(context), Screen.getScreenHeight(context)));
        initViews();
    }

    private void initViews() {
        // The dialog listens to itself so it can pass show and dismiss on to DialogListener.
        setOnShowListener(this);
        setOnDismissListener(this);
        findViewById(R.id.topbar_left).setOnClickListener(this);
        // Only the left top-bar button is used, and it closes the dialog. The right one is hidden.
        findViewById(R.id.topbar_right).setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.full_window_webview);
        WebSettings webSettings = webView.getSettings();
        // Pages may run JavaScript, open windows without a user gesture, and use DOM storage. Form
        // data and passwords are not saved.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBlockNetworkImage(false);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setInitialScale(100);
        webView.setWebViewClient(new PageClient());
        // TitleHandler uses the default Handler constructor and so binds to the looper of the
        // thread that builds this dialog. Titles are set on that thread.
        webView.setWebChromeClient(new TitleChromeClient(getContext(), new TitleHandler((TextView) findViewById(R.id.topbar_title))));
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                Logger.d(tag, "url="+url);
                // Any download is passed to an ACTION_VIEW intent. If no activity can handle the
                // URI, the download is dropped.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.d(tag, "no activity for url=" + url);
                }
            }
        });
    }


    /**
     * Replaces any earlier listener rather than adding one. It returns this so calls can be
     * chained.
     */
    public FullScreenWebDialog setListener(final DialogListener listener) {
        this.listener = listener;
        return this;
    }

    public FullScreenWebDialog showUrl(String url) {
        setUrl(url);
        show();
        return this;
    }

    public FullScreenWebDialog setUrl(final String url) {
        this.url = url;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topbar_left) dismiss();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (listener != null) listener.onShow2(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) listener.onDismiss2(dialog);
    }

    @Override
    @Deprecated
    public void show() {
        // The dialog is shown before loading starts. With an empty URL, onDismiss is called
        // directly: the listener hears of a dismiss, but the dialog itself stays on screen.
        super.show();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            onDismiss(this);
        }
    }

    public static interface DialogListener {
        public void onShow2(DialogInterface dialog);

        public void onDismiss2(DialogInterface dialog);
    }

    private class TitleChromeClient extends WebChromeClient {
        private Context context;
        private Handler handler;

        private TitleChromeClient(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        public boolean onJsAlert(WebView view, String url,
                                 String message, final JsResult result) {
            Logger.d(tag, "onJsAlert");
            // The alert cannot be cancelled by touch or by Back, so the page waits until OK calls
            // result.confirm(). Returning true tells the WebView the alert was handled here.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url,
                                   String message, JsResult result) {
            Logger.d(tag, "onJsConfirm");
            // Confirm and prompt dialogs are only logged here; the WebChromeClient base class
            // handles them.
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            Logger.d(tag, "onJsPrompt");
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedTitle(WebView view, final String title) {
            // Empty titles are skipped, so the top bar keeps its previous text.
            if (handler != null && !TextUtils.isEmpty(title)) {
                Message msg = new Message();
                // what = 1 and the "title" bundle key must match case 1 in
                // TitleHandler.handleMessage.
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
            super.onReceivedTitle(view, title);
        }

    }

    private static class TitleHandler extends Handler {
        /**
         * Held weakly, so queued messages do not keep the title view alive after the dialog is
         * gone.
         */
        private WeakReference<TextView> titleRef;

        private TitleHandler(TextView textView) {
            titleRef = new WeakReference<>(textView);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    TextView textView = titleRef.get();
                    // The view may already have been collected, and then the title is dropped.
                    if (textView != null && msg.getData() != null) {
                        textView.setText(msg.getData().getString("title"));
                    }
                    break;
            }
        }

    }

    private class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every navigation itself, inside this dialog.
            boolean result = false;
            return result;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // the default implementation cancels the load on certificate errors
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

}
