/*
 * Read-only view of a parsed ad reply that listeners and views receive; JsonParse fills the
 * AdResponse implementation. A reply groups creatives under one position. Each XIdeaEntity exposes
 * its material, click target and display timing, and carries the actions on it: open performs the
 * click target, and the report methods send the creative's event tracking. The nested
 * AdOpenListener lets a caller follow what open starts.
 */
package com.yixia.sdk.model;

import android.util.Pair;
import android.view.View;

import java.util.List;

/**
 * An ad server reply for one ad position (AdResponse is the implementation the SDK builds from the
 * reply JSON): the ad type, the position id (cid) and the creatives ("ideas") to show there.
 */
public interface XResponseEntity {

    String getAdType();

    String getCid();

    /**
     * JsonParse always sets a list here, empty when the reply had no ideaList.
     */
    List<XIdeaEntity> getIdeaList();

    /** Whether the reply can be used at all. */
    boolean useable();

    /** Anything parsed from an ad reply that can tell whether it holds enough to be used. */
    interface XBaseEntity {
        boolean useable();
    }

    /**
     * One creative: what to show (image, gif or video source with its size, title, description,
     * button text), how long, where a click leads (target type and value: 1000/1002 landing page,
     * 1001 app download) and the reporting of its events.
     */
    interface XIdeaEntity extends XBaseEntity {

        String getAdId();

        String getIdeaId();

        String getIdeaTitle();

        /**
         * The idea's own cid when the reply gave one, otherwise its position's.
         */
        String getCid();

        String getExt();

        /** The ad flag: non-zero when the creative must be marked as an ad. */
        int isAd();

        int getAdTypeId();

        int getTemplate();

        /** Kind of source material: 1 gif, 2 video, otherwise an image. */
        int getSourceType();

        String getSourceImgUrl();

        String getSourceVideoUrl();

        /** (width, height) of the image material, (0, 0) when unknown. */
        Pair<Integer, Integer> getSourceImageSize();

        /** (width, height) of the video material, (0, 0) when unknown. */
        Pair<Integer, Integer> getSourceVideoSize();

        boolean isGif();

        boolean isVideo();

        int getTargetType();

        String getTargetValue();

        String getLandingUrl();

        String getShareText();

        String getShareIcon();

        /** Whether a click leads anywhere. */
        boolean hasAction();

        /** Whether a click downloads an app. */
        boolean isApp();

        /** Display time in seconds. */
        int getShowTime();

        /** Seconds before the ad can be skipped. */
        int getSeconds();

        String getButtonText();

        String getFrom();

        String getDescribe();

        int getHasCloseBtn();

        /** Carries out the click target from the given view; false when there is none. */
        boolean open(View view);

        /**
         * Same as open(View), with a listener that is told of downloads started and finished and
         * of overlays opened and closed.
         */
        boolean open(View view, AdOpenListener listener);

        void reportAuto(View view);

        void reportVideoStart(View view);

        void reportVideoComplete(View view);

        void reportClick(View view);

        /**
         * Reports that the creative was seen; YXAdListener.onAdExposure is called after it.
         */
        void reportExposure(View view);

        void reportSkip(View view);

        /** Told what happens after {@link #open(View, AdOpenListener)}. */
        interface AdOpenListener {
            void onADDownloadStart(XIdeaEntity idea);

            void onADDownloadFinish(XIdeaEntity idea);

            void onADOpenOverlay(XIdeaEntity idea);

            void onADCloseOverlay(XIdeaEntity idea);
        }
    }
}
