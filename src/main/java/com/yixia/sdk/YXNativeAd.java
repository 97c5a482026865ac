/*
 * Requests ads for one position and passes the idea list to its listener. Callers set extend
 * parameters, the video id and the video info, then call load, which sends them with the request.
 * Topic and star go as their own fields, and ext packs the rest into one JSON text. onResponse
 * hands over the ideas unless the ad was destroyed.
 */
package com.yixia.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.yixia.sdk.listener.YXNativeAdListener;
import com.yixia.sdk.model.AdSize;
import com.yixia.sdk.model.ExtendParams;
import com.yixia.sdk.model.RedTarget;
import com.yixia.sdk.model.XResponseEntity;
import com.yixia.util.Logger;
import com.yixia.util.Util;

import java.util.HashMap;

/**
 * A native ad: requests the ideas of one ad position and hands them to its listener, which shows
 * them itself (the ad views of the SDK build on it). The extend parameters, video id and video
 * info set before {@link #load(int)} go with the request.
 */
public class YXNativeAd extends BaseAd {

    private final String posId;
    private final AdSize adSize;
    private YXNativeAdListener listener;
    private final ExtendParams extendParams = new ExtendParams();
    /**
     * May stay null; load passes it as is.
     */
    private String vid;
    private String videoInfo;

    /**
     * @param appId the app's id at the ad server
     * @param posId the ad position (cid)
     */
    public YXNativeAd(Context context, String appId, String posId, AdSize adSize, YXNativeAdListener listener) {
        super(context, appId, listener);
        this.posId = posId;
        this.adSize = adSize;
        this.listener = listener;
    }

    public void setExtendParams(String key, String value) {
        extendParams.put(key, value);
    }

    /** Adds the values of extendParams; null changes nothing. */
    public void setExtendParams(ExtendParams extendParams) {
        this.extendParams.putAll(extendParams);
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setVideoInfo(String videoInfo) {
        this.videoInfo = videoInfo;
    }

    public void setVideoInfo(RedTarget videoInfo) {
        // Stored as JSON text, the same form the String overload takes.
        this.videoInfo = videoInfo == null ? null : videoInfo.toJson();
    }

    /**
     * Requests the ideas; the listener gets them, or onNoAd.
     *
     * @param showIndex the request type: which slot of the position is filled
     */
    public void load(int showIndex) {
        requestAd(posId, adSize, showIndex, vid, extendParams.getTopic(), extendParams.getStar(), ext());
    }

    /** The extend parameters and the video info as one JSON text, null when there are none. */
    private String ext() {
        // Example: with no extend parameters and no video info the request gets null. With only
        // video info it gets params (from the empty extend parameters) plus videoInfo, since
        // params is always put.
        if (extendParams.isEmpty() && TextUtils.isEmpty(videoInfo)) {
            return null;
        }
        HashMap<String, Object> ext = new HashMap<>();
        ext.put("params", extendParams.toJson());
        if (!TextUtils.isEmpty(videoInfo)) {
            ext.put("videoInfo", videoInfo);
        }
        return Util.map2Json(ext);
    }

    @Override
    protected void onResponse(XResponseEntity responseEntity) {
        try {
            // Exceptions from the listener are logged so they don't escape into the caller of
            // onResponse.
            if (listener != null && !isDestroyed()) {
                listener.onLoaded(responseEntity.getIdeaList());
            }
        } catch (Throwable e) {
            Logger.e("YXNativeAd.onLoaded", e);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        listener = null;
    }
}
