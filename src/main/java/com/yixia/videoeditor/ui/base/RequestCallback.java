package com.yixia.videoeditor.ui.base;

/**
 * Told when a request started for a screen has failed.
 */
public interface RequestCallback {

    /**
     * @param actionId       which request failed
     * @param errorType      the kind of failure
     * @param responseString the reply, when one came
     * @param result         the message of the failure
     */
    void onFailure(int actionId, int errorType, Object responseString, String result);
}
