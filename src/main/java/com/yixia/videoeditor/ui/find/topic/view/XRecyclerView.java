/*
 * Keeps the indicators inside the padding. The header height is added to the top padding and,
 * while a load runs, the footer height to the bottom padding; clipToPadding is off, so items
 * scroll through that space. Touch events grow or shrink the header during a pull and decide on
 * release whether to refresh, and an idle scroll at the end of a long list starts a load. draw
 * paints a spinner and a label in those bands. The caller must call refreshComplete or
 * loadMoreComplete after each callback, because the flags block any new refresh or load until
 * then.
 */
package com.yixia.videoeditor.ui.find.topic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.yixia.videoeditor.commom.utils.DeviceUtils;

/**
 * RecyclerView with pull-to-refresh and load-more. The refresh header and the load-more footer are
 * drawn in code inside extra top / bottom padding, so the adapter set by callers is used as is.
 * Pulling down while the list is at its top and releasing past the header height calls
 * {@link LoadingListener#onRefresh()}; scrolling to the last item calls
 * {@link LoadingListener#onLoadMore()} while loading more is enabled.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Example: dragging 40 px down adds 20 px to the header.
     */
    private static final float DRAG_RATE = 2f;

    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing = false;
    private boolean loadingMore = false;

    /** Visible height of the refresh header, in pixels. */
    private int headerHeight = 0;
    private float lastY = -1;

    /**
     * The height the header must reach for a release to refresh, and the height it holds while
     * refreshing.
     */
    private final int headerFullHeight;
    private final int footerHeight;
    /**
     * The caller's own padding, kept apart from the header and footer extras so that those can be
     * added and removed without losing it.
     */
    private int basePaddingTop;
    private int basePaddingBottom;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float spinAngle = 0;

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        headerFullHeight = DeviceUtils.dipToPX(context, 60);
        footerHeight = DeviceUtils.dipToPX(context, 50);
        basePaddingTop = getPaddingTop();
        basePaddingBottom = getPaddingBottom();
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(DeviceUtils.dipToPX(context, 14));
        textPaint.setTextAlign(Paint.Align.CENTER);
        arcPaint.setColor(Color.GRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(DeviceUtils.dipToPX(context, 2));
        setClipToPadding(false);
        // A ViewGroup may skip its own drawing; clearing the flag keeps the indicator painting in
        // draw.
        setWillNotDraw(false);
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    /** Turns pulling the header down on or off; turning it off hides a header being pulled. */
    public void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
        if (!enabled && !refreshing) {
            setHeaderHeight(0);
        }
    }

    /** Turns the load-more trigger on or off; the footer of a running load stays until loadMoreComplete. */
    public void setLoadingMoreEnabled(boolean enabled) {
        this.loadingMoreEnabled = enabled;
        if (!enabled && !loadingMore) {
            applyPadding();
        }
    }

    /** Ends a refresh: hides the header and lets the next pull start another refresh. */
    public void refreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
    }

    /** Ends a load-more: hides the footer and lets the next scroll to the end load again. */
    public void loadMoreComplete() {
        loadingMore = false;
        applyPadding();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Stores the caller's padding as the base and re-adds the live header and footer extras,
        // so an outside setPadding does not wipe a visible indicator.
        basePaddingTop = top;
        basePaddingBottom = bottom;
        super.setPadding(left, top + headerHeight, right, bottom + (loadingMore ? footerHeight : 0));
    }

    private void applyPadding() {
        // Calls super.setPadding directly, because this class's override would record the padded
        // values as the new base.
        super.setPadding(getPaddingLeft(), basePaddingTop + headerHeight, getPaddingRight(),
                basePaddingBottom + (loadingMore ? footerHeight : 0));
        invalidate();
    }

    private void setHeaderHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        if (height != headerHeight) {
            headerHeight = height;
            applyPadding();
        }
    }

    private boolean isOnTop() {
        if (getChildCount() == 0) {
            return true;
        }
        return !canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Seeds lastY when the gesture reached this method without an ACTION_DOWN, so the first
        // delta is 0 instead of being measured from -1.
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (pullRefreshEnabled && !refreshing && isOnTop()
                        && (deltaY > 0 || headerHeight > 0)) {
                    setHeaderHeight(headerHeight + (int) (deltaY / DRAG_RATE));
                    if (headerHeight > 0) {
                        // While the header is open the move is not passed to RecyclerView, so the
                        // list does not scroll while the header resizes.
                        return false;
                    }
                }
                break;
            default:
                // Up, cancel and any other action end the gesture. A header pulled to at least
                // headerFullHeight snaps to it and refreshes, and a shorter one collapses. Example
                // with a 60 px full height: a 70 px pull refreshes, while a 40 px pull snaps back.
                lastY = -1;
                if (pullRefreshEnabled && !refreshing && headerHeight > 0) {
                    if (headerHeight >= headerFullHeight) {
                        refreshing = true;
                        setHeaderHeight(headerFullHeight);
                        if (loadingListener != null) {
                            loadingListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Checks only when scrolling stops, and never during a load or a refresh, with loading
        // disabled, or without a listener.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || loadingMore || refreshing
                || !loadingMoreEnabled) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int lastVisible = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Each span reports its own last visible position, and the largest is used; other
            // layout managers leave -1, which never passes the end check.
            int[] into = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            for (int p : into) {
                lastVisible = Math.max(lastVisible, p);
            }
        }
        // Example: with 20 items, position 19 visible and the list scrolled away from the top, a
        // load starts; with only position 18 visible it does not.
        int itemCount = layoutManager.getItemCount();
        // Only when the list is longer than the screen, so a short list does not page by itself.
        if (itemCount > 0 && lastVisible >= itemCount - 1 && canScrollVertically(-1)) {
            loadingMore = true;
            applyPadding();
            post(new Runnable() {
                @Override
                public void run() {
                    // Bring the footer, added as bottom padding, into view.
                    scrollBy(0, footerHeight);
                }
            });
            loadingListener.onLoadMore();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        if (headerHeight > 0) {
            int top = basePaddingTop;
            String text = refreshing ? "正在刷新..." : (headerHeight >= headerFullHeight ? "释放立即刷新" : "下拉刷新");
            drawIndicator(canvas, width, top, headerHeight, text, refreshing);
        }
        if (loadingMore) {
            int bottom = getHeight() - basePaddingBottom;
            drawIndicator(canvas, width, bottom - footerHeight, footerHeight, "正在加载...", true);
        }
    }

    private void drawIndicator(Canvas canvas, int width, int top, int height, String text, boolean spinning) {
        canvas.save();
        canvas.clipRect(0, top, width, top + height);
        float centerY = top + height / 2f;
        float textWidth = textPaint.measureText(text);
        // The spinner radius is one sixth of the band, capped by the full header height; a 60 px
        // band gives 10 px.
        float radius = Math.min(height, headerFullHeight) / 6f;
        float cx = width / 2f - textWidth / 2f - radius * 2;
        arcRect.set(cx - radius, centerY - radius, cx + radius, centerY + radius);
        // While pulling, the ring fills with the pull, so half the full height draws a 180 degree
        // arc; spinning indicators draw a fixed 270 degree arc.
        float sweep = spinning ? 270 : 360f * Math.min(1f, height / (float) headerFullHeight);
        canvas.drawArc(arcRect, spinAngle, sweep, false, arcPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, width / 2f + radius, centerY - (fm.ascent + fm.descent) / 2f, textPaint);
        canvas.restore();
        if (spinning) {
            // Keeps redrawing on animation frames while a spinner shows. This stops once
            // refreshing and loadingMore are cleared and draw no longer paints one.
            spinAngle = (spinAngle + 12) % 360;
            postInvalidateOnAnimation();
        }
    }
}
