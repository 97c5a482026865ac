/*
 * Pairs two feeds for one grid row. The pair lives in a non-static inner class, so it is built
 * through an outer PODoubleFeed instance.
 */
package com.yixia.videoeditor.po;

/**
 * One row of a two-column feed list: poFeed1 is the left feed and poFeed2 the right one, which is
 * null in the last row of an odd-sized page.
 */
public class PODoubleFeed {

    public POFeedArr poFeedDoubleArr;

    public class POFeedArr {
        public POFeed poFeed1;
        public POFeed poFeed2;
    }
}
