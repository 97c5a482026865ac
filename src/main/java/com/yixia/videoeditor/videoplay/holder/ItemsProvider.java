/*
 * Tells whether an item is playing and which topics it holds.
 */
package com.yixia.videoeditor.videoplay.holder;

import com.yixia.videoeditor.commom.cache.ListBean;

/**
 * 提供需要显示的数据
 */
public interface ItemsProvider {

    boolean isPlaying();

    ListBean[] getTopics();
}
