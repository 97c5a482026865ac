/*
 * Contract for an interactive ad source: it loads with a context, ids, API URL and size, takes an
 * ad, reacts to idea selection, click, close and teardown, and fills a GIF image view.
 */
package com.yixia.sdk.view.interactive.callback;

import android.content.Context;

import com.yixia.sdk.YXInteractiveAd;
import com.yixia.sdk.model.AdSize;
import com.yixia.sdk.view.gif.GifImageView;

/**
 * 用户交互源
 */
public interface InteractiveSource<T> {

    void loadAd(Context context, String cId, String categoryId, String apiUrl, AdSize size);

    void setAd(YXInteractiveAd ad);

    void onIdeaSelected(int secondsSoFar);

    void loadIdeaImage(GifImageView imageView);

    void onAdClick2();

    void onAdClose2();

    void onDestroy();
}
