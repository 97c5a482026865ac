package com.yixia.videoeditor.ui.view.WheelView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yixia.videoeditor.ui.view.WheelView.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel. It shows a few rows of its {@link WheelViewAdapter} (five unless set
 * otherwise) with the current row in the middle between two lines. Dragging or flinging turns
 * it (through {@link WheelScroller}); when the finger lets go it settles on the nearest row. Rows
 * before the first and after the last are the adapter's empty rows, unless the wheel is cyclic, in
 * which case the last row is followed by the first again.
 * <p>
 * Listeners hear of every change of the current row ({@link OnWheelChangedListener}), of the start
 * and end of each turn ({@link OnWheelScrollListener}) and of taps on a row
 * ({@link OnWheelClickedListener}, with the index of the tapped row).
 * <p>
 * The row views live in a LinearLayout of the wheel's own that is not attached to the window; the
 * wheel measures and draws it, and gives the rows that turn out of sight to a {@link ViewRecycler}
 * for reuse.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/** Offsets this small count as settled. */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean cyclic;

	/** Row height, known after the first row has been measured. */
	private int itemHeight;
	/** How far the rows are moved from the settled position; positive moves them down. */
	private int scrollingOffset;
	private boolean scrollingPerformed;

	/** Row views in order; the first one shows row number firstItem. */
	private final LinearLayout itemsLayout;
	private int firstItem;
	private final ViewRecycler recycler = new ViewRecycler(this);
	private final WheelScroller scroller;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private final Paint linePaint = new Paint();
	private final GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0xDDFFFFFF, 0x00FFFFFF });
	private final GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
			new int[] { 0xDDFFFFFF, 0x00FFFFFF });

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetItems();
		}

		@Override
		public void onInvalidated() {
			resetItems();
		}
	};

	private final WheelScroller.ScrollListener scrollListener = new WheelScroller.ScrollListener() {
		@Override
		public void onScrollStarted() {
			scrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(WheelView.this);
			}
		}

		@Override
		public void onScroll2(int distance) {
			doScroll(distance);
			// a turn past either end stops at one wheel height
			int height = getHeight();
			if (scrollingOffset > height) {
				scrollingOffset = height;
				scroller.stopScrolling();
			} else if (scrollingOffset < -height) {
				scrollingOffset = -height;
				scroller.stopScrolling();
			}
		}

		@Override
		public void onTouchReleased() {
			// settle on the row nearest to the middle
			if (Math.abs(scrollingOffset) > MIN_DELTA_FOR_SCROLLING) {
				scroller.startScroll(scrollingOffset, 0);
			}
		}

		@Override
		public void onScrollFinished() {
			if (scrollingPerformed) {
				scrollingPerformed = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(WheelView.this);
				}
			}
			scrollingOffset = 0;
			invalidate();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new WheelScroller(context, scrollListener);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		currentItem = 0;
		resetItems();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/**
	 * A cyclic wheel follows its last row with the first one (and the other way round).
	 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		resetItems();
	}

	public boolean isCyclic() {
		return cyclic;
	}

	/**
	 * How many rows a wheel of unspecified height shows.
	 */
	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Makes index the current row, turning the wheel to it when animated (the shorter way round on
	 * a cyclic wheel). An index out of range is ignored unless the wheel is cyclic, which wraps it.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		if (animated) {
			int itemsToScroll = index - currentItem;
			if (cyclic) {
				int other = count - Math.abs(itemsToScroll);
				if (other < Math.abs(itemsToScroll)) {
					itemsToScroll = itemsToScroll < 0 ? other : -other;
				}
			}
			scroller.startScroll(itemsToScroll * getItemHeight() + scrollingOffset, 0);
		} else {
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private int itemsCount() {
		return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
	}

	/**
	 * Drops every row view (new data or settings); they are asked from the adapter again.
	 */
	private void resetItems() {
		itemsLayout.removeAllViews();
		recycler.clearAll();
		itemHeight = 0;
		scrollingOffset = 0;
		int count = itemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	private int getItemHeight() {
		if (itemHeight != 0) {
			return itemHeight;
		}
		if (itemsLayout.getChildCount() > 0) {
			View row = itemsLayout.getChildAt(0);
			itemHeight = row.getMeasuredHeight() > 0 ? row.getMeasuredHeight() : row.getHeight();
		}
		if (itemHeight == 0 && getHeight() > 0) {
			return getHeight() / visibleItems;
		}
		return itemHeight;
	}

	/**
	 * Moves the rows by delta pixels; every half row passed makes the next row current.
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int height = getItemHeight();
		int count = itemsCount();
		if (height == 0 || count == 0) {
			invalidate();
			return;
		}
		int steps = Math.round((float) scrollingOffset / height);
		int target = currentItem - steps;
		if (cyclic) {
			target = ((target % count) + count) % count;
		} else if (target < 0) {
			steps = currentItem;
			target = 0;
		} else if (target >= count) {
			steps = currentItem - (count - 1);
			target = count - 1;
		}
		int remaining = scrollingOffset - steps * height;
		if (target != currentItem) {
			setCurrentItem(target, false);
		}
		scrollingOffset = remaining;
		invalidate();
	}

	/**
	 * The row numbers to have views for: the visible rows around the current one, one more on each
	 * side, and the rows uncovered by the current offset.
	 */
	private ItemRange getItemsRange() {
		int half = visibleItems / 2 + 1;
		int height = getItemHeight();
		if (height > 0 && getHeight() > 0) {
			half = Math.max(half, getHeight() / height / 2 + 1);
		}
		int extra = height > 0 ? Math.abs(scrollingOffset) / height + 1 : 0;
		int first = currentItem - half - (scrollingOffset > 0 ? extra : 0);
		int last = currentItem + half + (scrollingOffset < 0 ? extra : 0);
		return new ItemRange(first, last - first + 1);
	}

	/**
	 * Brings the row views in line with the range; returns true when views were added or removed.
	 */
	private boolean rebuildItems() {
		if (itemsCount() == 0) {
			boolean had = itemsLayout.getChildCount() > 0;
			itemsLayout.removeAllViews();
			return had;
		}
		ItemRange range = getItemsRange();
		int before = itemsLayout.getChildCount();
		int oldFirst = firstItem;
		if (before > 0) {
			firstItem = recycler.recycleItems(itemsLayout, firstItem, range);
		}
		if (itemsLayout.getChildCount() == 0) {
			firstItem = range.getFirst();
		} else {
			for (int index = firstItem - 1; index >= range.getFirst(); index--) {
				if (!addItemView(index, true)) {
					break;
				}
				firstItem = index;
			}
		}
		for (int index = firstItem + itemsLayout.getChildCount(); index <= range.getLast(); index++) {
			addItemView(index, false);
		}
		return firstItem != oldFirst || itemsLayout.getChildCount() != before;
	}

	private boolean addItemView(int index, boolean atFront) {
		View view = getItemView(index);
		if (view == null) {
			return false;
		}
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		if (atFront) {
			itemsLayout.addView(view, 0);
		} else {
			itemsLayout.addView(view);
		}
		return true;
	}

	private View getItemView(int index) {
		int count = itemsCount();
		if (count == 0) {
			return null;
		}
		if (!cyclic && (index < 0 || index >= count)) {
			return viewAdapter.getEmptyItem(recycler.getOutOfRangeView(), itemsLayout);
		}
		int modelIndex = ((index % count) + count) % count;
		return viewAdapter.getItem(modelIndex, recycler.getRecycledView(), itemsLayout);
	}

	private void measureItems(int width) {
		itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		rebuildItems();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int horizontalPadding = getPaddingLeft() + getPaddingRight();

		measureItems(0);
		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			width = Math.max(itemsLayout.getMeasuredWidth() + horizontalPadding, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		measureItems(Math.max(0, width - horizontalPadding));
		itemHeight = 0;

		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = Math.max(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(),
					getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layoutItems(right - left);
	}

	private void layoutItems(int width) {
		int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		measureItems(innerWidth);
		itemsLayout.layout(0, 0, innerWidth, itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemsCount() == 0) {
			return;
		}
		if (rebuildItems()) {
			layoutItems(getWidth());
		}
		int height = getItemHeight();
		if (height == 0) {
			return;
		}
		int center = getHeight() / 2;

		int save = canvas.save();
		int top = (currentItem - firstItem) * height + (height - getHeight()) / 2;
		canvas.translate(getPaddingLeft(), -top + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restoreToCount(save);

		topShadow.setBounds(0, 0, getWidth(), getHeight() / visibleItems);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - getHeight() / visibleItems, getWidth(), getHeight());
		bottomShadow.draw(canvas);

		canvas.drawLine(0, center - height / 2, getWidth(), center - height / 2, linePaint);
		canvas.drawLine(0, center + height / 2, getWidth(), center + height / 2, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!scrollingPerformed) {
				notifyClick(event.getY());
			}
			break;
		default:
			break;
		}
		return scroller.onTouchEvent(event);
	}

	/**
	 * A tap names the row under the finger: the current one in the middle, others above or below.
	 */
	private void notifyClick(float y) {
		int height = getItemHeight();
		if (height == 0) {
			return;
		}
		float distance = y - getHeight() / 2f;
		int rows = Math.round(distance / height);
		int index = currentItem + rows;
		int count = itemsCount();
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		for (OnWheelClickedListener listener : clickingListeners) {
			listener.onItemClicked(this, index);
		}
	}
}
