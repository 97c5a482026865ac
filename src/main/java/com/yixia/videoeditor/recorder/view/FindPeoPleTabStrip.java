/*
 * The tab strip of the find-people screen. It adds only a named listener type to
 * DiscoveryPagerSlidingTabStrip, so owners implement TabStripListener rather than the parent's
 * callback directly.
 */
package com.yixia.videoeditor.recorder.view;

import android.content.Context;
import android.util.AttributeSet;

import com.yixia.videoeditor.discovery.view.DiscoveryPagerSlidingTabStrip;

/**
 * The tab row of the find-people screen: a {@link DiscoveryPagerSlidingTabStrip} whose owner is a
 * {@link TabStripListener}.
 */
public class FindPeoPleTabStrip extends DiscoveryPagerSlidingTabStrip {

    /** The find-people screen's tabs and where a tap goes (see {@link TabStripCallback}). */
    public interface TabStripListener extends TabStripCallback {
    }

    public FindPeoPleTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
