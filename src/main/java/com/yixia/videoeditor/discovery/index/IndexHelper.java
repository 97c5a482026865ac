/*
 * Holds only the nested callback type used by tabbed index screens; the class itself is never
 * instantiated.
 */
package com.yixia.videoeditor.discovery.index;

/**
 * Callback types of the tabbed index screens.
 */
public final class IndexHelper {

    /**
     * Private so the class can only serve as a namespace for its nested interface.
     */
    private IndexHelper() {
    }

    /**
     * Told which page of a tabbed screen has just received its content.
     */
    public interface IndexCallback {

        /**
         * @param index the index of the page whose content arrived
         */
        void onIndexChanged(int index);
    }
}
