/*
 * Combines the reply head with an item list that starts empty and is filled by the caller after
 * construction.
 */
package com.yixia.videoeditor.commom.net.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A reply head plus the list of items the caller parses out of it. The constructor reads only the
 * head (status, msg, error); callers add the items to {@link #result} themselves, because every
 * endpoint keeps its list under a different key and item parser.
 */
public class DataResult<T> extends BaseResponse {
    private static final long serialVersionUID = 1L;

    /**
     * Created with the object, so result is never null, even when json is null or no items are
     * added.
     */
    public List<T> result = new ArrayList<T>();

    public DataResult() {
        super();
    }

    public DataResult(JSONObject json) {
        super(json);
    }
}
