/*
 * Requests ads for one category through the shared AdsLoader and turns a successful response into
 * a map from show time to idea for the listener. requestAd builds a response handler that reads
 * the callback field only when a response arrives, not when the request starts. Errors are
 * forwarded with their event type and code.
 */
package com.yixia.sdk.view.interactive.presenter;

import android.content.Context;

import com.yixia.sdk.loader.AdsLoader;
import com.yixia.sdk.loader.SingleCidResponseHandler;
import com.yixia.sdk.model.AdSize;
import com.yixia.sdk.model.ExtendParams;
import com.yixia.sdk.model.XResponseEntity;
import com.yixia.sdk.model.XResponseEntity.XIdeaEntity;
import com.yixia.sdk.view.interactive.callback.InteractiveListener;

import java.util.HashMap;

public class InteractiveAdLoader {

    private InteractiveListener callback;
    private ExtendParams extendParams;

    public void requestAd(Context context, String cId, String categoryId, String apiUrl, AdSize size , int placeholder) {
        // 异步消息处理
        SingleCidResponseHandler responseHandler = new SingleCidResponseHandler() {

            // 返回IdeaList
            @Override
            public void onSuccess(String cid, XResponseEntity doc) {
                // A missing callback, document or idea list drops the response silently, with no
                // error event.
                if (callback != null && doc != null && doc.getIdeaList() != null) {

                    HashMap<Integer, XIdeaEntity> ideaMap = new HashMap<>();
                    for (XIdeaEntity idea : doc.getIdeaList()) {
                        // Keyed by show time, so ideas sharing a show time collapse to the later
                        // one in list order; ideas at 5, 12, 5 give a map of two entries.
                        ideaMap.put(idea.getShowTime(), idea);
                    }
                    callback.onIdeasLoaded(cid, ideaMap);
                }
            }

            @Override
            public void onError(String eventType, int errorCode) {
                if (callback != null) {
                    callback.onEvent(eventType, errorCode);
                }
            }
        };

        // Without extend params both targeting and keywords are empty strings.
        String targeting = extendParams != null ? extendParams.getStar() : "";
        String keywords = extendParams != null ? extendParams.getTopic() : "";
        // Context and cId are not forwarded; the cid handed to the listener comes from the
        // response handler.
        AdsLoader.getInstance().loadAds(responseHandler, categoryId, size, placeholder, null, keywords,
                targeting, apiUrl);
    }


    public void setCallback(InteractiveListener callback) {
        this.callback = callback;
    }

}
