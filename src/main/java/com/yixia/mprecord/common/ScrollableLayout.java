/*
 * A vertical LinearLayout whose first child is a header that can scroll out of view. onMeasure
 * makes the layout taller by the header's height. scrollTo and scrollBy keep the layout's own
 * scrollY between 0 and that height, so scrolling slides the header away and back.
 * dispatchTouchEvent sees every touch before the children, decides once per gesture whether the
 * drag is horizontal or vertical, and scrolls the layout during vertical drags. On release, a fast
 * vertical swipe starts the Scroller. computeScroll then moves the layout or, once the header is
 * gone during an upward fling, hands the rest of the fling to ScrollableHelper.
 */
package com.yixia.mprecord.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 带有可滚动 header 的 LinearLayout,layout里面的内容的排列为垂直方向。</br>
 * 第一个子 View 作为 header,其高度即为最大滚动距离。</br>
 * 子 View 中如有 ViewPager,垂直拖动时会请求其不拦截触摸事件。
 */
public class ScrollableLayout extends LinearLayout {

    /**
     * The ScrollableLayout.OnScrollListener声明,监听ScrollableLayout 滚动位置的变化.
     *
     * @see #setOnScrollListener(ScrollableLayout.OnScrollListener)
     */
    public interface OnScrollListener {
        /**
         * Called when the scroll position changes.
         *
         * @param currentY scrolled Y position
         * @param maxY     max Y position
         */
        void onScroll(int currentY, int maxY);
    }

    /**
     * The ScrollableLayout.OnMoveTopListener声明,监听当ScrollableLayout scrolls.
     *
     * @see #setOnMoveTopListener(ScrollableLayout.OnMoveTopListener)
     */
    public interface OnMoveTopListener {
        /**
         * Called when move top state change.
         *
         * @param moveTop true:移动总顶部,否则,false
         */
        void onMoveTop(boolean moveTop);
    }

    /**
     * Asked whether the scrolling child is at its top, and given the remaining distance and time
     * of an upward fling once the header is fully hidden.
     */
    private ScrollableHelper scrollableHelper;

    private Scroller scroller;// 滚动类delegate

    private int touchSlop;// 触摸slop像素距离 在这之前，一个触摸事件通常被视为一个滚动或拖动的手势。

    /**
     * Set only on ACTION_UP when a fling is fast enough; computeScroll reads it to choose its
     * branch.
     */
    private ScrollDirection scrollDirection;
    // fling 方向: UP 为 scrollY 增大的方向, DOWN 为 scrollY 减小的方向

    private VelocityTracker velocityTracker;// 速率跟踪让我们追踪“追踪每个你对滚动组件上的手势事件。

    private int minFlingVelocity;// 被系统确认为一个指定的系统配置fling最小速率

    private int maxFlingVelocity;// 被系统确认为一个指定的系统配置 fling最大速率

    private OnScrollListener onScrollListener;// ScrollableLayout的OnScrollListener对象

    private OnMoveTopListener onMoveTopListener;// ScrollableLayout的OnMoveTopListener对象

    /**
     * Set in onMeasure to the same value as maxY; ACTION_DOWN uses it to test whether the touch
     * lies on the header.
     */
    private int headerHeight;// The height of the header

    private int clickHeadExpand;// header 下方仍视为 header 触摸区域的额外高度

    /**
     * Last clamped Y handed to super.scrollTo; isAtMaxScroll compares it with maxY.
     */
    private int currentY;// 当前值为Y scroll位置变化

    private int maxY = 0;// 最大垂直滚动距离,即 header 高度

    private int minY = 0;// 最小垂直滚动边界位置为0

    private float downX;// down事件X位置

    private float downY;// down事件Y位置

    /**
     * Y of the previous MOVE event; the difference from the current Y gives each incremental
     * scroll step.
     */
    private float lastY;// 上次y位置

    private boolean isDirectionPending;// 记录是否有待确认滚动方向

    private boolean isVerticalDrag;// 标记是否注册一个 vertical方向触摸事件

    /**
     * Scroller Y seen on the previous computeScroll frame, so a downward fling applies only the
     * per-frame difference to the current scroll.
     */
    private int lastFlingY;// 最需要计算Fling 差值的Y位置

    private View contentView;// 用作 header 的 View

    private ViewPager viewPager;// 子 View 中的 ViewPager,如果存在

    private boolean isTouchIgnored;// 标记是否在touch点处理ScrollableLayout

    private boolean isTouchOnHeader;// 标记是否在touch点能处理ScrollableLayout header

    private boolean isHeadExpanded;// 标记 touch 点是否落在 header 及其扩展区域内

    public ScrollableLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(11)
    public ScrollableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Sets the callback whenever the ScrollableLayout's scrolled position
     * changes.
     *
     * @param onScrollListener The callback.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Sets the callback whenever the ScrollableLayout's move top state
     * changes.
     *
     * @param onMoveTopListener The callback.
     */
    public void setOnMoveTopListener(OnMoveTopListener onMoveTopListener) {
        this.onMoveTopListener = onMoveTopListener;
    }

    /**
     * 得到scrolling view的helper对象.
     *
     * @return ScrollableHelper
     */
    public ScrollableHelper getHelper() {
        return scrollableHelper;
    }

    /**
     * Reads the touch slop and the fling velocity bounds from ViewConfiguration, already scaled to
     * the screen density.
     */
    private void init(Context context) {
        scrollableHelper = new ScrollableHelper();

        scroller = new Scroller(context);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * 得到scrolling 是否达到最大滚动位置.
     *
     * @return 如果scrolling到最大位置,返回true; 否则, false
     */
    public boolean isAtMaxScroll() {
        // Before the first measure both maxY and currentY are 0, so this returns true until the
        // layout has been measured and scrolled.
        return currentY == maxY;
    }

    /**
     * 设置 header 下方额外的触摸扩展高度.
     *
     * @param clickHeadExpand the amount of click head expand
     */
    public void setClickHeadExpand(int clickHeadExpand) {
        // Example: header 300 px and expand 50 px means touches up to content Y 350 count as
        // header touches for drag and downward-fling handling.
        this.clickHeadExpand = clickHeadExpand;
    }

    /**
     * 得到最大位移距离在Scrollable布局.
     */
    public int getMaxY() {
        return maxY;
    }

    /**
     * 分派一个触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Distances are measured from the DOWN point, not from the last event, so they grow over
        // the whole gesture.
        final float x = ev.getX();
        final float y = ev.getY();
        final int deltaX = (int) Math.abs(x - downX);
        final int deltaY = (int) Math.abs(y - downY);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouchIgnored = false;
                isDirectionPending = true;
                isVerticalDrag = true;

                downX = x;
                downY = y;
                lastY = y;

                // Adding getScrollY converts the touch Y to content coordinates. Example: scrollY
                // 200 and touch Y 50 give 250, which is at most a 300 px header, so the touch
                // counts as on the header.
                updateCanScrollChild((int) y, headerHeight, getScrollY());
                updateHeadExpanded((int) y, headerHeight, getScrollY());

                // A new gesture starts with an empty tracker. forceFinished stops any running
                // fling, so a touch catches moving content.
                resetVelocityTracker();
                velocityTracker.addMovement(ev);
                scroller.forceFinished(true);
                break;

            case MotionEvent.ACTION_MOVE:
                if (!isTouchIgnored) {
                    ensureVelocityTracker();
                    velocityTracker.addMovement(ev);

                    // Positive when the finger moves up, which increases scrollY and hides more of
                    // the header.
                    final float offsetY = lastY - y;
                    //Determine whether it is vertical scroll.
                    if (isDirectionPending) {
                        // Horizontal drag: x distance >= 2 * y distance
                        if (deltaX > touchSlop && deltaX >= 2 * deltaY) {
                            // The direction is fixed once per gesture. Example: slop 8, dx 30, dy
                            // 10 gives a horizontal drag, and the layout will not scroll for the
                            // rest of this gesture.
                            isDirectionPending = false;
                            isVerticalDrag = false;
                        }
                        // Vertical drag: 2 * y distance > x distance
                        else if (deltaY > touchSlop && deltaY * 2 > deltaX) {
                            isDirectionPending = false;
                            isVerticalDrag = true;
                        }
                    }
                    // 垂直拖动时,若 header 未完全收起、子 View 在顶部或触点在 header 扩展区内,则由自身滚动
                    if (isVerticalDrag && deltaY > touchSlop && (deltaY * 2 >= deltaX)) {
                        // The layout scrolls itself if the header is still partly visible, if the
                        // child is at its top, or if the touch began in the header's expanded
                        // area. Otherwise the child gets the drag.
                        if (!isAtMaxScroll() || scrollableHelper.isTop() || isHeadExpanded) {
                            if (viewPager != null) {
                                // Keeps the ViewPager from taking the gesture as a horizontal page
                                // swipe once the layout is scrolling.
                                viewPager.requestDisallowInterceptTouchEvent(true);
                            }
                            // Adds 0.5 before truncating to an int. scrollBy clamps the result to
                            // the header range.
                            scrollBy(0, (int) (offsetY + 0.5));
                        }
                    }

                    // Updated even when nothing scrolled, so the next step is measured from the
                    // current finger position.
                    lastY = y;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (isVerticalDrag && ((deltaY * 2) > deltaX) && deltaY > touchSlop) { // Vertical
                                                                                       // slide
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    // Negated so that a positive value means the finger moved up, which matches
                    // the UP direction of increasing scrollY.
                    final float yVelocity = -velocityTracker.getYVelocity();
                    final float velocityAbs = Math.abs(yVelocity);
                    boolean shouldIgnoredEvent = false;
                    // If to meet the speed of the minimum speed required
                    if (velocityAbs > minFlingVelocity) {
                        scrollDirection = (yVelocity > 0) ? ScrollDirection.UP :
                                ScrollDirection.DOWN;
                        // Can scroll the distance greater than 0 & ScrollChild to top case, not
                        // deal with velocity
                        if ((scrollDirection == ScrollDirection.UP && isAtMaxScroll()) ||
                                (!isAtMaxScroll() && getScrollY() == 0 &&
                                        scrollDirection == ScrollDirection.DOWN)) {
                            //ScrollChild SCROLL UP and ScrollableLayout can continue to Scroll
                            // Continuing after the current scroll Scroll Up
                            shouldIgnoredEvent = true;
                        } else {
                            // The Y bounds are unlimited; scrollTo does the clamping.
                            // computeScrollOffset advances the Scroller once, lastFlingY records
                            // the start, and invalidate makes computeScroll run.
                            scroller.fling(0, getScrollY(), 0, (int) yVelocity, 0, 0, -Integer
                                    .MAX_VALUE, Integer.MAX_VALUE);
                            scroller.computeScrollOffset();
                            lastFlingY = getScrollY();
                            invalidate();
                        }
                    }
                    if (!shouldIgnoredEvent) {//Consumer click to cancel the event, click or slide
                        // After a vertical drag, children receive ACTION_CANCEL instead of
                        // ACTION_UP, so the drag is not also taken as a click. The original action
                        // is restored before returning the children's result.
                        if (isTouchOnHeader || !isAtMaxScroll()) {
                            final int oldAction = ev.getAction();
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            boolean handled = super.dispatchTouchEvent(ev);
                            ev.setAction(oldAction);
                            return handled;
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Every other event goes to the children, and true is returned so the layout keeps
        // receiving the rest of the gesture.
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * On API 14 and above this uses the Scroller's own current velocity. Below that it uses the
     * average, distance divided by duration.
     */
    @TargetApi(14)
    private int getScrollVelocity(int distance, int duration) {
        if (scroller == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= 14) {
            return (int) scroller.getCurrVelocity();
        }
        return distance / duration;
    }

    @Override
    public void computeScroll() {
        // Runs on each draw while the Scroller is active.
        if (scroller.computeScrollOffset()) {
            final int y = scroller.getCurrY();
            if (scrollDirection == ScrollDirection.UP) {
                if (isAtMaxScroll()) {
                    // Let ScrollChild fling
                    final int distance = scroller.getFinalY() - y;
                    final int duration = getRemainingTime(scroller.getDuration(), scroller.timePassed());
                    scrollableHelper.smoothScrollBy(getScrollVelocity(distance, duration),
                            distance, duration);
                    scroller.forceFinished(true);
                    return;
                } else {
                    // Directly scrollBy / When not to ScrollChild top, scroll their own
                    scrollTo(0, y);
                }
            } else {
                // Let ScrollChild scroll down
                // When ScrollChild to top, let yourself scroll
                if (scrollableHelper.isTop() || isHeadExpanded) {
                    // Applies only the per-frame change. Example: lastFlingY 500, y 460 and
                    // scrollY 200 give scrollTo(160). When the child is not at top and the touch
                    // was outside the header area, the layout stays put but keeps invalidating so
                    // the fling keeps running.
                    scrollTo(0, y - lastFlingY + getScrollY());
                    // The fling stops once the header is fully shown.
                    if (currentY <= minY) {// Shrink the head, interception fling
                        scroller.forceFinished(true);
                        return;
                    }
                }
                invalidate();
            }
            lastFlingY = y;
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        // Turns the relative move into a clamped absolute target, then back into a delta. Example:
        // scrollY 280, maxY 300 and y 50 give a target of 300, so the layout moves only 20 and
        // moveTop is true.
        int parsedY = y;
        int previousY = getScrollY();
        boolean toMoveTop = false;

        if (previousY + parsedY >= maxY) {
            parsedY = maxY;
            toMoveTop = true;
        } else if (previousY + parsedY <= minY) {
            parsedY = minY;
        } else {
            parsedY = previousY + parsedY;
        }
        parsedY = parsedY - previousY;

        // Fires on every call, even when nothing moves. super.scrollBy goes through this class's
        // scrollTo, so the listener fires again there.
        if (onMoveTopListener != null) {
            onMoveTopListener.onMoveTop(toMoveTop);
        }
        super.scrollBy(x, parsedY);
    }

    @Override
    public void scrollTo(int x, int y) {
        int parsedY;
        boolean toMoveTop = false;
        // Clamps to [minY, maxY]; reaching maxY exactly counts as moved to top.
        if (y >= maxY) {
            parsedY = maxY;
            toMoveTop = true;
        } else if (y <= minY) {
            parsedY = minY;
        } else {
            parsedY = y;
        }
        if (onMoveTopListener != null) {
            onMoveTopListener.onMoveTop(toMoveTop);
        }
        // Updated before the scroll listener runs, so isAtMaxScroll gives the new state inside the
        // callback.
        currentY = parsedY;
        if (onScrollListener != null) {
            onScrollListener.onScroll(parsedY, maxY);
        }
        super.scrollTo(x, parsedY);
    }

    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    /**
     * Covers a MOVE that arrives without an earlier DOWN.
     */
    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Uses content coordinates; a touch exactly at the header's bottom edge counts as on the
     * header.
     */
    private void updateCanScrollChild(int currentY, int headerHeight, int yOffset) {
        isTouchOnHeader = (currentY + yOffset) <= headerHeight;
    }

    /**
     * The result is the content Y compared with headerHeight plus clickHeadExpand. With an expand
     * of 0 it gives the same answer as the header test.
     */
    private void updateHeadExpanded(int currentY, int headerHeight, int yOffset) {
        if (clickHeadExpand <= 0) {
            isHeadExpanded = false;
        }
        isHeadExpanded = (currentY + yOffset) <= headerHeight + clickHeadExpand;
    }

    /**
     * Milliseconds left in the fling, passed to the helper together with the remaining distance.
     */
    private int getRemainingTime(int durationTime, int elapsedTime) {
        return durationTime - elapsedTime;
    }

    enum ScrollDirection {
        UP,
        DOWN,
    }

    /**
     * Requires at least one child. The first child is measured with the parent's width spec, and
     * its height becomes both maxY and headerHeight. The layout asks for its given height plus the
     * header height, exactly. Example: 1000 plus 300 gives 1300, so with the header scrolled out
     * the other children fill the visible 1000.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        contentView = getChildAt(0);
        measureChildWithMargins(contentView, widthMeasureSpec, 0, 0, 0);
        maxY = contentView.getMeasuredHeight();
        headerHeight = contentView.getMeasuredHeight();
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) +
                maxY, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        if (contentView != null && !contentView.isClickable()) {
            contentView.setClickable(true);
        }
        // 探测子 View 中的 ViewPager 对象,如果有,记录下来
        int N = getChildCount();
        for (int i = 0; i < N; i++) {
            View child = getChildAt(i);
            if (child != null && child instanceof ViewPager) {
                viewPager = (ViewPager) child;
            }
        }
        super.onFinishInflate();
    }


}
