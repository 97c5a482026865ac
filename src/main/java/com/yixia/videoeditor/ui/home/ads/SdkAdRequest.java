/*
 * Builds the ad feed for the category screens by passing an ad response's ideas to one
 * SdkAdFeedConverter; everything else in the ad handling is inherited from IndexedAdFeedAdapter.
 */
package com.yixia.videoeditor.ui.home.ads;

import com.yixia.sdk.model.XResponseEntity;
import com.yixia.videoeditor.po.POFeed;

import java.util.List;

/**
 * Ad items of the category screens (a channel's single-row list and the two-column category
 * feed). The banner slots' ads are merged into the header banners by position as on the home
 * feed ({@link IndexedAdFeedAdapter}); the extend slots' ads go into the list in place of the
 * item at their position ({@link AdFeedAdapter#insertAds(List, android.util.SparseArray)}).
 * Each ad is built as a complete feed, with a channel for video ads, because the list rows play
 * video ads like channels.
 */
public class SdkAdRequest extends IndexedAdFeedAdapter {

    /**
     * One converter per instance, reused for every createFeed call.
     */
    private final SdkAdFeedConverter feedConverter = new SdkAdFeedConverter();

    @Override
    public POFeed createFeed(List<XResponseEntity.XIdeaEntity> ideas) {
        // Every call uses the same fallback conversion, since createFeed receives only the ideas
        // and no slot.
        return feedConverter.createFallbackFeed(ideas);
    }
}
