/*
 * Pairs two live beans for one grid row through a non-static inner class. Building a pair
 * therefore needs an outer PODoubltLive, and both slots start null until they are filled.
 */
package com.yixia.videoeditor.po;

import tv.xiaoka.base.bean.YZBLiveBean;

/**
 * One row of the two-column live list: LiveBean is the left live and LiveBean2 the right one,
 * which is null in the last row of an odd-sized page.
 */
public class PODoubltLive {

    public PODoubltLiveArr poDoubltLiveArr;

    public class PODoubltLiveArr {
        public YZBLiveBean LiveBean;
        public YZBLiveBean LiveBean2;
    }
}
