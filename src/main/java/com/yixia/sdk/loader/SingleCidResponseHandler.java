/*
 * Callback for a single-position load. Subclasses implement onSuccess and override onFailure or
 * onError; a failure reaches onError only through onFailure's default body.
 */
package com.yixia.sdk.loader;

import com.yixia.sdk.model.XResponseEntity;

/**
 * The answer to an ad request for one position (cid), delivered on the main thread: its reply,
 * or the SDK error code of why there is none. A failure is passed on to {@link #onError}, so a
 * handler may listen on either.
 */
public abstract class SingleCidResponseHandler {

    public abstract void onSuccess(String cid, XResponseEntity response);

    public void onFailure(String cid, int errorCode) {
        onError(cid, errorCode);
    }

    public void onError(String cid, int errorCode) {
    }
}
