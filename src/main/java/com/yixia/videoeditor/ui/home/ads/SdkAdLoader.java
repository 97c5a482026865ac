/*
 * Requests SDK ads for a set of ad slots, converts each returned creative into a feed item through
 * the AdFeedProvider, and later merges those items into content lists. loadAds and
 * requestChannelAds fill the singleAds and doubleAds arrays, keyed by list position, from a
 * YXMultipleAd callback that may arrive after the call returns. A CountDownLatch, counted down on
 * both callback paths, lets reset() wait briefly for it. Callers load, call reset(), then compose
 * with filterAds, prepareAds, saveAndCompose or restoreAndCompose, which read those arrays.
 * saveAndCompose and restoreAndCompose also persist one channel ad in preferences so it can be
 * re-inserted without a new request.
 */
package com.yixia.videoeditor.ui.home.ads;

import android.content.Context;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yixia.sdk.YXMultipleAd;
import com.yixia.sdk.listener.YXMultipleAdListener;
import com.yixia.sdk.model.AdSize;
import com.yixia.sdk.model.AdsModel;
import com.yixia.sdk.model.AdsTuple;
import com.yixia.sdk.model.XResponseEntity;
import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POAdForSDK;
import com.yixia.videoeditor.po.POFeed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkAdLoader<T> implements AdLoader<T> {

    /**
     * Builds feed items from SDK creatives and does the merging and insertion into lists.
     */
    private AdFeedProvider<T> converter;

    /**
     * Ad items keyed by target position. They are filled asynchronously by the load callbacks and
     * read by the compose methods.
     */
    private SparseArray<T> singleAds;
    private SparseArray<T> doubleAds;

    /**
     * Created with count 1 per request and counted down once when the SDK reports either a result
     * or no ad; null until the first request.
     */
    private CountDownLatch loadLatch;

    public SdkAdLoader(AdFeedProvider<T> converter) {
        this.converter = converter;
    }

    /**
     * Slots in ads are requested at singleSize and slots in the extend list at doubleSize.
     * doubleExtend holds extend.singleExtend for a single-row layout and extend.doubleExtend
     * otherwise. Each array is recreated only when its source list is non-null; otherwise items
     * from an earlier load remain.
     */
    @Override
    public void loadAds(final Context context, final List<POAdForSDK.POAD> ads, POAdForSDK.POADExtend extend,
                        final AdSize singleSize, final AdSize doubleSize, boolean isSingleRow, int cid) {

        final List<POAdForSDK.POAD> doubleExtend;

        if (extend != null) {
            if (isSingleRow) {
                doubleExtend = extend.singleExtend;
            } else {
                doubleExtend = extend.doubleExtend;
            }
        } else {
            doubleExtend = null;
        }

        List<AdsModel> adsModels = new ArrayList<AdsModel>();
        if (ads != null) {
            singleAds = new SparseArray<T>();
            for (final POAdForSDK.POAD ad : ads) {
                adsModels.add(new AdsModel(ad.ad_id + "", singleSize, 1, null, null, null));
            }
        }

        if (doubleExtend != null) {
            doubleAds = new SparseArray<T>();
            for (POAdForSDK.POAD ad : doubleExtend) {
                adsModels.add(new AdsModel(ad.ad_id + "", doubleSize, 1, null, null, null));
            }
        }
        try {
            // With no slots, no request and no new latch are made, so reset() does not wait for
            // this call.
            if (adsModels.size() != 0) {
                loadLatch = new CountDownLatch(1);
                YXMultipleAd multipleAd = new YXMultipleAd(context, "16", new YXMultipleAdListener() {

                    @Override
                    public void onLoaded(AdsTuple adsTuple) {
                        try {
                            if (adsTuple != null) {
                                if (ads != null && ads.size() > 0) {
                                    XResponseEntity entity;
                                    List<XResponseEntity.XIdeaEntity> xIdeaEntityList;
                                    int p;
                                    for (p = 0; p < ads.size(); p++) {
                                        // Each slot's response is looked up by its ad id as a
                                        // string, and only a non-empty creative list is converted.
                                        // The item is stored under the slot's position, so two
                                        // slots with the same position keep only the later one.
                                        entity = adsTuple.getResponseEntity(String.valueOf(ads.get(p).getAd_id()));
                                        if (entity != null &&
                                                entity.getIdeaList() != null &&
                                                entity.getIdeaList().size() > 0) {
                                            xIdeaEntityList = entity.getIdeaList();
                                            T t = converter.createFeed(xIdeaEntityList);
                                            if (t != null) {
                                                singleAds.put(ads.get(p).position, t);
                                            }
                                        }
                                    }
                                }

                                if (doubleExtend != null && doubleExtend.size() > 0) {
                                    XResponseEntity entity;
                                    List<XResponseEntity.XIdeaEntity> xIdeaEntityList;
                                    int p;
                                    for (p = 0; p < doubleExtend.size(); p++) {
                                        entity = adsTuple.getResponseEntity(String.valueOf(doubleExtend.get(p).getAd_id()));
                                        if (entity != null &&
                                                entity.getIdeaList() != null &&
                                                entity.getIdeaList().size() > 0) {
                                            xIdeaEntityList = entity.getIdeaList();
                                            T t = converter.createFeed(xIdeaEntityList);
                                            if (t != null) {
                                                doubleAds.put(doubleExtend.get(p).position, t);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure here stops processing the remaining slots, but the latch
                            // is still counted down below, so a waiting reset() is released.
                            Logger2.errorTagged("AD", "onLoadSucceeded e:" + e.getMessage());
                        }
                        loadLatch.countDown();
                    }

                    @Override
                    public void onNoAd(int error) {
                        Logger2.errorTagged("AD", "onError");
                        loadLatch.countDown();
                    }
                }, adsModels);
                multipleAd.load();
            }
        } catch (Exception e) {
            loadLatch.countDown();
        }
    }

    /**
     * Requests the slots configured for channelID at index refreshCount, all at a fixed 750x422
     * size, converting results with createSecondaryFeed into doubleAds. doubleAds is cleared on
     * every call, even when no slots are configured.
     */
    public void requestChannelAds(final Context context, final int channelID, final int refreshCount) {

        List<AdsModel> adsModels = new ArrayList<AdsModel>();
        AdSize doubleSize = AdSize.create(750, 422);

        final List<POAdForSDK.POAD> poads;
        poads = loadAdPositions(channelID, refreshCount);

        doubleAds = new SparseArray<T>();
        if (poads != null && poads.size() > 0) {
            for (POAdForSDK.POAD ad : poads) {
                adsModels.add(new AdsModel("" + ad.ad_id, doubleSize, 1, null, null, null));
                Logger2.errorTagged("AD", "AD request cid:" + ad.ad_id + "，channelID:" + channelID + ",refreshCount:" + refreshCount);
            }
        }
        try {
            if (adsModels.size() != 0) {
                loadLatch = new CountDownLatch(1);
                YXMultipleAd multipleAd = new YXMultipleAd(context, "16", new YXMultipleAdListener() {
                    @Override
                    public void onLoaded(AdsTuple adsTuple) {
                        Logger2.errorTagged("AD", "onLoadSucceeded start");
                        if (adsTuple != null) {
                            try {
                                if (poads != null) {
                                    XResponseEntity entity;
                                    List<XResponseEntity.XIdeaEntity> xIdeaEntityList;
                                    for (int i = 0; i < poads.size(); i++) {
                                        entity = adsTuple.getResponseEntity(String.valueOf(poads.get(i).getAd_id()));
                                        if (entity != null && entity.getIdeaList() != null && entity.getIdeaList().size() > 0) {
                                            xIdeaEntityList = entity.getIdeaList();
                                            T t = converter.createSecondaryFeed(xIdeaEntityList);
                                            if (t != null) {
                                                doubleAds.put(poads.get(i).position, t);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger2.errorTagged("AD", "onLoadSucceeded e:" + e.getMessage());
                            }
                        }
                        loadLatch.countDown();
                        Logger2.errorTagged("AD", "onLoadSucceeded complete");
                    }

                    @Override
                    public void onNoAd(int error) {
                        Logger2.errorTagged("AD", "onError");
                        loadLatch.countDown();
                    }

                }, adsModels);
                multipleAd.load();
            }
        } catch (Exception e) {
            Logger2.errorTagged("AD", "ad request Exception:" + e.getMessage());
            loadLatch.countDown();
        }
    }

    /**
     * Reads the stored ad configuration JSON: an object keyed by channel id, each value holding
     * arrays keyed by index, and each entry carrying position and ad_id. For
     * {"3":{"1":[{"position":4,"ad_id":12}]}}, channel 3 and index 1 give one POAD built from
     * position 4 and ad id 12. Missing keys give an empty list, and missing fields read as 0. A
     * parse error returns whatever was read before it, so the result is never null.
     */
    public ArrayList<POAdForSDK.POAD> loadAdPositions(int channelID, int channelIndex) {
        ArrayList<POAdForSDK.POAD> poads = new ArrayList<POAdForSDK.POAD>();
        try {
            String json = SdkADUtil.getInstance().getAdUrl();
            if (StringUtils.isNotEmpty(json)) {
                JSONObject objectJson = new JSONObject(json);
                JSONObject jsonObject = objectJson.optJSONObject(String.valueOf(channelID));
                if (jsonObject != null) {
                    JSONArray jsonArray = jsonObject.optJSONArray(String.valueOf(channelIndex));
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json0bject = jsonArray.optJSONObject(i);
                            POAdForSDK.POAD poAd = new POAdForSDK.POAD(json0bject.optInt("position"), json0bject.optInt("ad_id"));
                            if (poAd != null) {
                                poads.add(poAd);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return poads;
    }

    /**
     * Blocks the caller for at most one second while a request is still pending, giving the
     * callback time to fill the ad arrays. It returns at once when no request was made or the
     * callback already ran. After the timeout, the compose methods see only what has arrived.
     */
    @Override
    public void reset() {
        if (loadLatch != null) {
            if (loadLatch.getCount() == 1) {
                try {
                    loadLatch.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Merges singleAds into data through the provider; doubleAds is handled by prepareAds.
     */
    @Override
    public List<T> filterAds(List<T> data) {
        return converter.mergeAds(data, singleAds);
    }

    @Override
    public List<T> prepareAds(List<T> data) {
        return converter.insertAds(data, doubleAds);
    }

    /**
     * The channel's stored ad is first cleared to an empty string and position -1. Each doubleAds
     * entry is then written in turn under the same keys, so only the entry with the highest
     * position stays stored: with ads at positions 2, 6 and 9, the ad at 9 is saved. All entries
     * are still inserted into data.
     */
    public List<T> saveAndCompose(List<T> data, int channelID, boolean moreThanTen) {
        Logger2.errorTagged("AD", "composeNewSdkData composeNewSdkData");
        PreferenceUtils.putString(ProxyApplication.getInstance(), "ADmoduleSP", String.valueOf(channelID), "");
        PreferenceUtils.putInt(ProxyApplication.getInstance(), "ADPositionSP", String.valueOf(channelID), -1);
        if (doubleAds != null) {
            for (int i = 0; i < doubleAds.size(); i++) {
                try {
                    int position = doubleAds.keyAt(i);
                    Gson gson = new Gson();
                    String hotAd = gson.toJson(doubleAds.valueAt(i));
                    Logger2.errorTagged("AD", "composeNewSdkData json:" + hotAd);

                    PreferenceUtils.putString(ProxyApplication.getInstance(), "ADmoduleSP", String.valueOf(channelID), hotAd);
                    PreferenceUtils.putInt(ProxyApplication.getInstance(), "ADPositionSP", String.valueOf(channelID), position);
                } catch (Exception e) {
                    Logger2.errorTagged("AD", "composeNewSdkData e:" + e.getMessage());
                }
            }
        }
        return converter.insertAds(data, doubleAds, channelID, moreThanTen);
    }

    /**
     * Re-inserts the ad saved by saveAndCompose for this channel. A missing or empty JSON, a
     * stored position of -1, or a JSON error leaves the ad map null, and it is passed to insertAds
     * as is. The JSON is always read back as a POFeed, whatever T is.
     */
    public List<T> restoreAndCompose(List<T> data, int channelID, boolean moreThanTen) {
        String hotAd = PreferenceUtils.getString(ProxyApplication.getInstance(), "ADmoduleSP", String.valueOf(channelID));
        int position = PreferenceUtils.getInt(ProxyApplication.getInstance(), "ADPositionSP", String.valueOf(channelID));
        SparseArray<T> ad = null;
        if (StringUtils.isNotEmpty(hotAd) && position > -1) {
            try {
                Gson gson = new Gson();
                T adEntityT = gson.fromJson(hotAd, new TypeToken<POFeed>() {
                }.getType());
                if (adEntityT != null) {
                    ad = new SparseArray<T>();
                    ad.put(position, adEntityT);
                }
            } catch (Exception e) {
            }
        }
        return converter.insertAds(data, ad, channelID, moreThanTen);
    }

}
