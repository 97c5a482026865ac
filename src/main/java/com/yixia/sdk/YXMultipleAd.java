/*
 * Loads ads for a list of positions through the shared AdsLoader and passes the result to its
 * listener. load checks readiness, rejects an empty list and hands the loader a handler: success
 * goes through deliver and failure becomes onNoAd. Single-position replies arriving through
 * onResponse are wrapped and take the same route. Listener exceptions are logged and never reach
 * the loader.
 */
package com.yixia.sdk;

import android.content.Context;

import com.yixia.sdk.listener.YXMultipleAdListener;
import com.yixia.sdk.loader.AdsLoader;
import com.yixia.sdk.model.AdsModel;
import com.yixia.sdk.model.AdsTuple;
import com.yixia.sdk.model.XResponseEntity;
import com.yixia.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests several ad positions in one request (feed ads): the listener gets the replies of all
 * positions in one {@link AdsTuple}, or onNoAd when the request failed or no position has an ad.
 * The request holds this ad until it is answered, so callers need not keep it.
 */
public class YXMultipleAd extends BaseAd {

    private YXMultipleAdListener listener;
    private final List<AdsModel> adsModels;

    public YXMultipleAd(Context context, String appId, YXMultipleAdListener listener, List<AdsModel> adsModels) {
        super(context, appId, listener);
        this.listener = listener;
        // Copied so later changes to the caller's list do not change what load requests; null
        // becomes an empty list, which load reports as no ad with 1000200.
        this.adsModels = adsModels == null ? new ArrayList<AdsModel>() : new ArrayList<>(adsModels);
    }

    public void load() {
        if (!checkReady() || isDestroyed()) return;
        if (adsModels.isEmpty()) {
            notifyNoAd(1000200);
            return;
        }
        try {
            AdsLoader.getInstance().loadAds(adsModels, null, new AdsLoader.MultipleResponseHandler() {
                @Override
                public void onSuccess(AdsTuple adsTuple) {
                    deliver(adsTuple);
                }

                @Override
                public void onFailure(int errorCode) {
                    notifyNoAd(errorCode);
                }
            });
        } catch (Throwable e) {
            Logger.e("YXMultipleAd.load", e);
            notifyNoAd(1000100);
        }
    }

    /** An answer without any position's reply counts as no ad (1000106). */
    private void deliver(AdsTuple adsTuple) {
        if (adsTuple == null || adsTuple.isEmpty()) {
            notifyNoAd(1000106);
            return;
        }
        try {
            // Checked at delivery time, so an answer arriving after destroy is dropped.
            if (listener != null && !isDestroyed()) {
                listener.onLoaded(adsTuple);
            }
        } catch (Throwable e) {
            Logger.e("YXMultipleAd.onLoaded", e);
        }
    }

    /** A reply for a single position is delivered as a tuple of one. */
    @Override
    protected void onResponse(XResponseEntity responseEntity) {
        AdsTuple tuple = new AdsTuple();
        tuple.put(responseEntity);
        deliver(tuple);
    }

    @Override
    public void destroy() {
        super.destroy();
        listener = null;
    }
}
