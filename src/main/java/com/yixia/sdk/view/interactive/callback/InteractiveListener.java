/*
 * Callback contract that receives keyed integer events and, for an interactive id, a map of loaded
 * ideas keyed by integer.
 */
package com.yixia.sdk.view.interactive.callback;

import com.yixia.sdk.model.XResponseEntity;

import java.util.HashMap;

public interface InteractiveListener {

    void onEvent(String keyWord, int data);

    void onIdeasLoaded(String interactiveId, HashMap<Integer, XResponseEntity.XIdeaEntity> ideaMap);

}
