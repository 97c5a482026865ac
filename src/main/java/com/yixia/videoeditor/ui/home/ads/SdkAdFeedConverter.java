/*
 * Turns the first creative of an SDK ad response into a POFeed for the home feed, and splices
 * prepared ad feeds into a content list at configured positions. createSecondaryFeed and
 * createFallbackFeed build the same feed. They copy title, description, media URLs and target data
 * into both the feed and its POChannel, plus an optional advertiser user parsed from the
 * creative's ext JSON. insertAds then places those feeds into the list, changing it in place.
 */
package com.yixia.videoeditor.ui.home.ads;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.yixia.sdk.loader.JsonParse;
import com.yixia.sdk.model.XResponseEntity;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.po.POIdea;
import com.yixia.videoeditor.po.POUser;

import java.util.List;

public class SdkAdFeedConverter extends AdFeedAdapter {

    /**
     * Secondary feeds are built exactly like fallback feeds.
     */
    @Override
    public POFeed createSecondaryFeed(List<XResponseEntity.XIdeaEntity> entityList) {
        return createFallbackFeed(entityList);
    }

    /**
     * Only the first entity in the list is converted. It returns null when the list is null or
     * empty or its first entry is null, so callers must treat null as no ad.
     */
    @Override
    public POFeed createFallbackFeed(List<XResponseEntity.XIdeaEntity> entityList) {
        POFeed poFeed = null;
        if (entityList != null && entityList.size() > 0) {
            XResponseEntity.XIdeaEntity ideaEntity = entityList.get(0);
            if (ideaEntity != null) {
                POIdea poIdea = null;
                // A failed or empty JSON conversion is swallowed and leaves poIdea null; the feed
                // is still built, just without it.
                try {
                    String ideaJson = JsonParse.idea2JsonString(ideaEntity);
                    Logger2.errorTagged("AD", "ideaEntity toString:" + ideaJson);
                    if (StringUtils.isNotEmpty(ideaJson)) {
                        poIdea = new POIdea(ideaJson);
                    }
                } catch (Exception e) {
                }
                POFeed feed = new POFeed();
                feed.type = "sdk_ad";
                feed.isad = 1;
                feed.isVideo = ideaEntity.isVideo();
                if (ideaEntity.isVideo()) {
                    // Video and image URLs are kept as served, scheme included.
                    feed.url = ideaEntity.getSourceVideoUrl();
                }
                feed.title = ideaEntity.getIdeaTitle();
                feed.f_title = ideaEntity.getDescribe();
                feed.img = ideaEntity.getSourceImgUrl();
                feed.sign = mapTargetType(ideaEntity.getTargetType());
                feed.adTargetType = ideaEntity.getTargetType();
                feed.adTargetValue = ideaEntity.getTargetValue();
                feed.sdkAd = ideaEntity;
                feed.poIdea = poIdea;

                feed.share = ideaEntity.getButtonText();

                feed.channel = new POChannel();
                feed.channel.isAdVideo = ideaEntity.isVideo();
                if (ideaEntity.isVideo()) {
                    feed.channel.video_localpath = ideaEntity.getSourceVideoUrl();
                    // Declared dimensions are used only when both are positive; otherwise the
                    // player gets 750x422, so a size of (0, 422) still falls back to 750x422.
                    if (ideaEntity.getSourceVideoSize() != null && ideaEntity.getSourceVideoSize().first > 0 && ideaEntity.getSourceVideoSize().second > 0) {
                        feed.channel.video_w = ideaEntity.getSourceVideoSize().first;
                        feed.channel.video_h = ideaEntity.getSourceVideoSize().second;
                    } else {
                        feed.channel.video_w = 750;
                        feed.channel.video_h = 422;
                    }
                }
                feed.channel.ext_length = ideaEntity.getSeconds();
                feed.channel.play_count = -1;
                feed.channel.setPicMiddle(ideaEntity.getSourceImgUrl());
                feed.channel.title = ideaEntity.getIdeaTitle();
                feed.channel.ftitle = ideaEntity.getDescribe();
                feed.channel.poIdea = poIdea;

                String ext = ideaEntity.getExt();
                // When the optional ext JSON reads as a POAdUser, its uid, avatar and nickname
                // fill both the feed's POUser and the matching channel fields.
                if (StringUtils.isNotEmpty(ext)) {
                    Gson gson = new Gson();
                    POIdea.POAdUser adUser = gson.fromJson(ext, POIdea.POAdUser.class);
                    if (adUser != null) {
                        feed.user = new POUser();
                        feed.user.suid = adUser.getUid();
                        feed.user.icon = adUser.getAvatar();
                        feed.user.nickname = adUser.getNickname();

                        feed.channel.nick = adUser.getNickname();
                        feed.channel.icon = adUser.getAvatar();
                        feed.channel.suid = adUser.getUid();
                    }
                }
                poFeed = feed;
            }
        }
        return poFeed;
    }

    // maps the SDK target type to the feed sign
    private int mapTargetType(int targetType) {
        // Target types 1, 7 and 13 map to signs 5, 3 and 1; any other value gives 0.
        switch (targetType) {
            case 1:
                return 5;
            case 7:
                return 3;
            case 13:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Mutates feeds and returns the same list. Null feeds give null, and a null or empty ad map
     * returns feeds untouched. SparseArray keys are visited in ascending order, so each placement
     * sees the list already shifted by earlier ones.
     */
    @Override
    public List<POFeed> insertAds(List<POFeed> feeds, SparseArray<POFeed> adToInsert, int adPosition, boolean moreThanTen) {
        if (feeds == null) {
            return null;
        }
        if (adToInsert == null || adToInsert.size() == 0) {
            return feeds;
        }
        for (int i = 0; i < adToInsert.size(); i++) {
            if (adToInsert.valueAt(i) == null) {
                continue;
            }
            int position = adToInsert.keyAt(i); // get the position of the ad
            // A key past the end appends the ad, e.g. key 20 on a 12-item list.
            if (position > feeds.size()) {
                feeds.add(adToInsert.valueAt(i));

            } else if (position < feeds.size() && feeds.size() < 10) {
                // Reached only for a list under ten items with a key inside it. The key is treated
                // as 1-based unless moreThanTen is set, so key 3 on a 5-item list lands at index
                // 2.
                if (!moreThanTen) {
                    position = position - 1;
                }
                feeds.add(position, adToInsert.valueAt(i));

            } else {
                // replace the item before the configured position with the ad
                feeds.remove(position - 1);
                // This branch also covers a key equal to the list size and any key in a list of
                // ten or more. Key 5 on a 5-item list replaces index 4, and key 4 on 12 items
                // replaces index 3, so the size stays the same.
                position = position - 1;
                feeds.add(position, adToInsert.valueAt(i));
            }
        }
        return feeds;
    }
}
