/*
 * Turns off the user's swipes on a banner pager while leaving page changes made from code working.
 * setScanScroll flips a flag that both touch callbacks check before handing the event to
 * ViewPager.
 */
package com.yixia.videoeditor.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of a feed banner. Swiping can be turned off (a banner of one picture, or a banner that
 * only changes by itself); the pages still change when the code sets them.
 */
public class BannerViewPager extends ViewPager {

    private boolean scrollEnabled = true;

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the user may swipe between pages. */
    public void setScanScroll(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is off the pager never intercepts, so child pages still receive their
        // touches; the short circuit keeps ViewPager from seeing the event at all.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch unconsumed; setCurrentItem called from code still
        // changes the page.
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
