/*
 * Receives the life of one request: onStart, an onRetry for each network failure that will be
 * retried, then one of onSuccess, onFailed or onError. Subclasses must implement all of them
 * except onStart, which does nothing by default.
 */
package com.yixia.http;

/**
 * Callbacks of one request. They run on the client's background thread.
 */
public abstract class XHttpHandler {

    /**
     * Log tag offered to subclasses.
     */
    protected static final String TAG = "XHttp";

    /** Before the request is first sent. */
    public void onStart(XHttpRequest request) {
    }

    /** The server answered with a 2xx status; a download is complete in its local file. */
    public abstract void onSuccess(XHttpRequest request, XHttpResponse response);

    /** The request failed on the network and will be sent again. */
    public abstract void onRetry(XHttpRequest request, String error);

    /** The server answered with a status other than 2xx. */
    public abstract void onFailed(XHttpRequest request, XHttpResponse response);

    /** The request failed on the network and has no retries left. */
    public abstract void onError(XHttpRequest request, String error);
}
