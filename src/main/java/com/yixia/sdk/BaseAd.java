/*
 * Base for ad types bound to one placement. The constructor keeps the application context and runs
 * SDK initialization when both a context and a placement id are present. requestAd first reports a
 * no-ad code if initialization failed or the position id is empty, and otherwise hands AdsLoader a
 * callback holder that refers back to the ad only weakly. Successful responses with ideas reach
 * the subclass through onResponse; empty responses and failures become onNoAd codes. After destroy
 * the listener is dropped and notifications stop.
 */
package com.yixia.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.yixia.sdk.listener.YXAdBaseListener;
import com.yixia.sdk.loader.AdsLoader;
import com.yixia.sdk.loader.SingleCidResponseHandler;
import com.yixia.sdk.model.AdSize;
import com.yixia.sdk.model.XResponseEntity;
import com.yixia.util.Logger;
import com.yixia.util.Util;

import java.lang.ref.WeakReference;

abstract class BaseAd {
    private YXAdBaseListener listener;

    protected Context context;
    protected String placementId;

    private boolean initialized;
    private boolean destroyed = false;

    BaseAd(Context context, String placementId, YXAdBaseListener listener) {
        // Keeping the application context rather than the caller's context avoids holding an
        // Activity for the life of the ad.
        this.context = context != null ? context.getApplicationContext() : null;
        this.placementId = placementId;
        this.listener = listener;
        // The result is fixed at construction; a failed initialization is not retried, so every
        // later request reports a no-ad code through checkReady.
        initialized = initialize();
    }

    private boolean initialize() {
        if (context == null || TextUtils.isEmpty(placementId)) return false;
        YXInitialize.initialize(context, placementId);
        return true;
    }

    protected abstract void onResponse(XResponseEntity responseEntity);

    final void requestAd(String posId, AdSize adSize, int type, String xmsgId, String feedImg, String feedTitle, String keyWords) {
        // When initialization failed, checkReady has already reported the reason, so this returns
        // silently.
        if (!checkReady()) return;
        if (TextUtils.isEmpty(posId)) {
            notifyNoAd(1000200);
            return;
        }
        try {
            if (isDestroyed()) return;
            // The loader receives a weak holder, so a pending response does not keep this ad alive
            // after the caller drops it.
            AdsLoader.getInstance()
                    .loadAds(new AdCallbackHolder(this),
                            posId, adSize, type, xmsgId, feedImg, feedTitle, keyWords);
        } catch (Throwable e) {
            Logger.e("YXBaseAd.requestAd", e);
            // Any failure while starting the load, including one inside AdsLoader, is reported as
            // 1000100 instead of being thrown to the caller.
            notifyNoAd(1000100);
        }
    }

    final boolean checkReady() {
        if (!initialized) {
            // An empty placement id takes precedence: with both the id empty and the context null,
            // the code is 1000202, not 1000201.
            if (TextUtils.isEmpty(placementId)) {
                notifyNoAd(1000202);
            } else if (context == null) {
                notifyNoAd(1000201);
            } else {
                notifyNoAd(1000200);
            }
        }
        return initialized;
    }

    protected final void notifyNoAd(int code) {
        try {
            // Notifications are dropped after destroy or when there is no listener; exceptions
            // from the listener are logged, not rethrown.
            if (listener == null || isDestroyed()) return;
            listener.onNoAd(code);
        } catch (Exception e) {
            Logger.e("onError", e);
        }
    }

    protected final boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        // Only stops callbacks; an in-flight load still completes, but its result is dropped
        // through isDestroyed and the null listener.
        destroyed = true;
        listener = null;
    }

    private static class AdCallbackHolder extends SingleCidResponseHandler {
        private WeakReference<BaseAd> baseAdRef;

        AdCallbackHolder(BaseAd baseAd) {
            this.baseAdRef = new WeakReference<>(baseAd);
        }

        private BaseAd getBaseAd() {
            return baseAdRef == null ? null : baseAdRef.get();
        }

        @Override
        public void onFailure(String vpId, int errorCode) {
            BaseAd baseAd = getBaseAd();
            if (baseAd == null) return;
            baseAd.notifyNoAd(errorCode);
        }

        @Override
        public void onSuccess(String vpId, XResponseEntity response) {
            // A response with no ideas is handled as a failure with code 1000106, so onResponse
            // only ever sees non-empty responses.
            if (response == null || Util.isEmpty(response.getIdeaList())) {
                onFailure(vpId, 1000106);
                return;
            }
            BaseAd baseAd = getBaseAd();
            // The ad may have been garbage-collected while the request ran; the result is then
            // discarded.
            if (baseAd == null) return;
            baseAd.onResponse(response);
        }
    }
}
