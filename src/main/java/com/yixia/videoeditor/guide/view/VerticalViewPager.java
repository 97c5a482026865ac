/*
 * Touch events are remapped by swapXY before ViewPager sees them. In onInterceptTouchEvent they
 * are swapped back afterwards, so the children see the original coordinates; in onTouchEvent they
 * are left swapped. VerticalPageTransformer turns the pager's horizontal layout into a vertical
 * one on screen. The constructor replaces ViewPager's private scroller through reflection with
 * DurationScroller, which scales every scroll duration by its factor. When that replacement fails,
 * the pager keeps its own scroller and the factor setter does nothing.
 */
package com.yixia.videoeditor.guide.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A {@link ViewPager} whose pages are stacked vertically: a swipe up shows the next page.
 * <p>
 * Touches reach the pager with x and y exchanged (scaled to the other axis), so the horizontal
 * paging logic follows vertical moves, and each page is drawn shifted down by its position instead
 * of sideways. Paging by touch can be switched off ({@link #setScrollAble(boolean)}), and page
 * changes can be slowed down ({@link #setScrollDurationFactor(double)}).
 */
public class VerticalViewPager extends ViewPager {

    private boolean scrollAble = true;
    /**
     * Null when the reflection failed.
     */
    private DurationScroller scroller;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new VerticalPageTransformer());
        // No edge glow at the first or last page.
        setOverScrollMode(OVER_SCROLL_NEVER);
        installScroller();
    }

    /** With false, touches no longer change the page; setCurrentItem and nextPage still do. */
    public void setScrollAble(boolean scrollAble) {
        this.scrollAble = scrollAble;
    }

    /** Moves to the next page with the scroll animation; does nothing on the last page. */
    public void nextPage() {
        PagerAdapter adapter = getAdapter();
        // Example: with 3 pages and the current item at 2, nothing happens.
        if (adapter != null && getCurrentItem() < adapter.getCount() - 1) {
            setCurrentItem(getCurrentItem() + 1, true);
        }
    }

    /** Page changes take factor times their normal duration, e.g. 1.5 for half as long again. */
    public void setScrollDurationFactor(double factor) {
        if (scroller != null) {
            scroller.factor = factor;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollAble) {
            return false;
        }
        // ViewPager decides whether to take the gesture as a page drag from the swapped
        // coordinates.
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // the children get the event with its own coordinates back
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollAble) {
            return false;
        }
        // The event is not swapped back here, because it ends in the pager's own handling.
        return super.onTouchEvent(swapXY(ev));
    }

    /** Exchanges x and y, each scaled to the other axis; applying it twice gives the event back. */
    private MotionEvent swapXY(MotionEvent ev) {
        // Example with width 1080 and height 1920: (108, 1536) becomes (864, 192), and swapping
        // again gives (108, 1536) back. A swipe up lowers y, which becomes a lower x, so the pager
        // takes it as a swipe to the next page.
        float width = getWidth();
        float height = getHeight();
        // A view with no size leaves the event unchanged, which avoids dividing by zero.
        if (width > 0 && height > 0) {
            float newX = (ev.getY() / height) * width;
            float newY = (ev.getX() / width) * height;
            ev.setLocation(newX, newY);
        }
        return ev;
    }

    /** Puts a scroller with an adjustable duration in place of the pager's own one. */
    private void installScroller() {
        try {
            // mScroller is a private field of ViewPager. On any failure the pager keeps its own
            // scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            DurationScroller durationScroller = new DurationScroller(getContext());
            field.set(this, durationScroller);
            scroller = durationScroller;
        } catch (Exception e) {
            scroller = null;
        }
    }

    /** Cancels the sideways slide of each page and slides it vertically instead. */
    private static class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position < -1 || position > 1) {
                // Pages more than one page away are hidden.
                page.setAlpha(0);
            } else {
                page.setAlpha(1);
                // Example at position -1 (the page above): translationX of one page width cancels
                // the pager's sideways shift, and translationY moves the page up by its height, so
                // a swipe up brings the next page in from below.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        }
    }

    private static class DurationScroller extends Scroller {

        /** The pager's own easing: a quintic ease-out. */
        private static final Interpolator INTERPOLATOR = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        };

        /**
         * The default of 1 leaves durations unchanged. It is package-private so the outer class
         * can set it.
         */
        double factor = 1;

        DurationScroller(Context context) {
            super(context, INTERPOLATOR);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Example: a 600 ms scroll with factor 1.5 takes 900 ms. The cast drops any fraction.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
