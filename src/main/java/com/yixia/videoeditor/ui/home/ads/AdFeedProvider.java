package com.yixia.videoeditor.ui.home.ads;

import android.util.SparseArray;

import com.yixia.sdk.model.XResponseEntity;

import java.util.List;

/**
 * T 为自定义 列表 UI item 的 Viewmodel
 *
 */
public interface AdFeedProvider<T> {

    /**
     * 把广告封装为列表 item
     */
    T createFeed(List<XResponseEntity.XIdeaEntity> ideas);

    /**
     * 创建备用广告 item
     */
    T createSecondaryFeed(List<XResponseEntity.XIdeaEntity> ideas);

    /**
     * 广告与数据列表合并
     *
     * @param feeds
     * @param insertAds
     * @return 返回插入广告后的数据列表
     */
    List<T> mergeAds(List<T> feeds, SparseArray<T> insertAds);

    /**
     * Meaning of middleIndex and isUseSdkAd depends on the implementation; the base adapter
     * returns null.
     */
    List<T> insertAds(List<T> feeds, SparseArray<T> insertAds, int middleIndex, boolean isUseSdkAd);

    List<T> insertAds(List<T> feeds, SparseArray<T> insertAds);
}
