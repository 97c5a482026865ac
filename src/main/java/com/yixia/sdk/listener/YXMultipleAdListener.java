/*
 * Receives the parsed replies of a multi-position ad request, all positions together in one
 * AdsTuple.
 */
package com.yixia.sdk.listener;

import com.yixia.sdk.model.AdsTuple;

/**
 * Listener of a request for several ad positions at once: the replies of all positions in one
 * tuple, keyed by position id (cid).
 */
public interface YXMultipleAdListener extends YXAdBaseListener {
    void onLoaded(AdsTuple adsTuple);
}
