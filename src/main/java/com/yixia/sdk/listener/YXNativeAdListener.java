/*
 * Receives the creatives of one native ad position, which the app lays out and shows itself.
 */
package com.yixia.sdk.listener;

import com.yixia.sdk.model.XResponseEntity;

import java.util.List;

/**
 * Listener of a native ad: the ideas of the position, which the app shows itself.
 */
public interface YXNativeAdListener extends YXAdBaseListener {
    void onLoaded(List<XResponseEntity.XIdeaEntity> ideas);
}
