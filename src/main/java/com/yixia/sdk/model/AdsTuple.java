/*
 * Map of per-position replies, filled by JsonParse.parseReply and read by AdsLoader. A cid missing
 * from the map means the server sent nothing for that position.
 */
package com.yixia.sdk.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The replies of a request for several ad positions, keyed by position id (cid), in reply order.
 */
public class AdsTuple {

    private final Map<String, XResponseEntity> responses = new LinkedHashMap<>();

    /** Stores the reply under its own cid; a later reply for the same cid replaces the earlier. */
    public void put(XResponseEntity response) {
        // A null reply, or one whose cid is null, is dropped without notice.
        if (response != null && response.getCid() != null) {
            responses.put(response.getCid(), response);
        }
    }

    /** The reply of that position, or null when the ad server sent none. */
    public XResponseEntity getResponseEntity(String cid) {
        return responses.get(cid);
    }

    public boolean isEmpty() {
        return responses.isEmpty();
    }
}
