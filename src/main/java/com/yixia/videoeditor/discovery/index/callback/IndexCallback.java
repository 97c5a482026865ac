package com.yixia.videoeditor.discovery.index.callback;

/**
 * Told when a page of a tabbed screen has received a load result.
 */
public interface IndexCallback {

    /**
     * @param index the index of the page whose result arrived
     */
    void onResult(int index);
}
