/*
 * Base AdFeedProvider for POFeed lists: it turns the first idea of an ad response into an "sdk_ad"
 * feed item and overlays ad items onto a feed list at 1-based positions. createFeed delegates to
 * convertToFeed, and createSecondaryFeed to createFallbackFeed, which returns null unless a
 * subclass overrides it. mergeAds and the four-argument insertAds return null here.
 */
package com.yixia.videoeditor.ui.home.ads;

import android.util.SparseArray;

import com.yixia.sdk.model.XResponseEntity;
import com.yixia.videoeditor.po.POFeed;

import java.util.List;

public abstract class AdFeedAdapter implements AdFeedProvider<POFeed> {
    @Override
    public POFeed createSecondaryFeed(List<XResponseEntity.XIdeaEntity> ideas) {
        return createFallbackFeed(ideas);
    }

    /**
     * 备用广告，默认不提供
     */
    public POFeed createFallbackFeed(List<XResponseEntity.XIdeaEntity> ideas) {
        return null;
    }

    @Override
    public POFeed createFeed(List<XResponseEntity.XIdeaEntity> ideas) {
        return convertToFeed(ideas);
    }

    @Override
    public List<POFeed> mergeAds(List<POFeed> feeds, SparseArray<POFeed> insertAds) {
        return null;
    }

    @Override
    public List<POFeed> insertAds(List<POFeed> feeds, SparseArray<POFeed> insertAds) {
        // Each ad replaces the feed at its position unless that feed is a channel, in which case
        // the ad goes in before it and the list grows. Keys ascend, so later positions count
        // against the already changed list: [A,B,C] with {2:X} gives [A,X,C], or [A,X,B,C] if B is
        // a channel. Keys below 1 or above the size are skipped; the list is changed in place.
        if (feeds != null && insertAds != null && insertAds.size() != 0) {
            int temp;
            for (int i = 0; i < insertAds.size(); i++) {
                temp = insertAds.keyAt(i);
                if (temp < 1 || temp > feeds.size()) {
                    continue;
                }
                POFeed needRemove = feeds.get(temp - 1);
                if (!needRemove.isChannel()) {  //channel 类 feed 不去掉
                    feeds.remove(temp - 1);
                }
                feeds.add(temp - 1, insertAds.valueAt(i));
            }
        }
        return feeds;
    }

    @Override
    public List<POFeed> insertAds(List<POFeed> feeds, SparseArray<POFeed> insertAds, int position, boolean reset) {
        return null;
    }

    public POFeed convertToFeed(List<XResponseEntity.XIdeaEntity> ideas) {
        // Only the first idea is used; a null or empty list, or a null first element, gives null,
        // and the raw idea is kept in sdkAd.
        if (ideas != null && ideas.size() > 0) {
            XResponseEntity.XIdeaEntity idea = ideas.get(0);
            if (idea != null) {
                POFeed feed = new POFeed();
                feed.type = "sdk_ad";
                feed.isad = 1;
                feed.isVideo = idea.isVideo();
                feed.url = idea.getSourceVideoUrl();
                feed.title = idea.getIdeaTitle();
                feed.f_title = idea.getDescribe();
                feed.img = idea.getSourceImgUrl();
                feed.sdkAd = ideas.get(0);
                return feed;
            }
        }

        return null;
    }
}
