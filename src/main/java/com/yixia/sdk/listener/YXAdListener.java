package com.yixia.sdk.listener;

import com.yixia.sdk.model.XResponseEntity;

/**
 * Listener of an ad view (splash and other view ads): loaded, shown, clicked, closed, or no ad.
 */
public interface YXAdListener extends YXAdBaseListener {

    /** The ad reply arrived with at least one idea; the view renders it next. */
    void onAdLoaded();

    /** The ad is on screen (its exposure has been reported). */
    void onAdExposure();

    /** The user clicked the ad; the click has been reported. */
    void onAdClicked(XResponseEntity.XIdeaEntity idea);

    /** The ad is done: skipped, closed, or its time ran out. */
    void onAdClosed();
}
