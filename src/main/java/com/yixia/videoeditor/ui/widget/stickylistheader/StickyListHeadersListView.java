/*
 * Draws a pinned copy of the current section's header over the list after the rows are drawn.
 * setAdapter wraps a StickyHeaderAdapter in a HeaderSectionIndexer, which is a StickyBaseAdapter,
 * and hands that to the ListView. dispatchDraw finds the top visible adapter row, asks
 * pinnedHeaderFor for the header of that row's section, and moves it up by the amount the next
 * section start overlaps it. pinnedHeaderFor caches the measured header by header id and width,
 * and the headerReset observer clears that cache whenever the data changes.
 */
package com.yixia.videoeditor.ui.widget.stickylistheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView for a {@link StickyHeaderAdapter}: every section starts with its header row, and the
 * header of the section at the top of the list stays pinned to the top edge while that section
 * scrolls, pushed up by the next section's header as it arrives. The adapter is wrapped in a
 * {@link HeaderSectionIndexer}, so the fast-scroll index shows the adapter's section titles (the
 * index is built when the adapter is set).
 */
public class StickyListHeadersListView extends ListView {

	private StickyBaseAdapter stickyAdapter;
	private View pinnedHeader;
	/**
	 * Long.MIN_VALUE together with a null pinnedHeader means no header is cached, so the next draw
	 * fetches one.
	 */
	private long pinnedHeaderId = Long.MIN_VALUE;
	/**
	 * -1 never matches a real width, so the first draw always measures the header.
	 */
	private int pinnedWidth = -1;

	/** New data may change a header's content: the pinned one is asked for again. */
	private final DataSetObserver headerReset = new DataSetObserver() {
		@Override
		public void onChanged() {
			pinnedHeader = null;
		}

		@Override
		public void onInvalidated() {
			pinnedHeader = null;
		}
	};

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A {@link StickyHeaderAdapter} gets section headers; any other adapter is shown as it is.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// The cache and the observer on the old wrapper are cleared before the adapter changes, so
		// no header from old data is drawn.
		pinnedHeader = null;
		pinnedHeaderId = Long.MIN_VALUE;
		if (stickyAdapter != null) {
			stickyAdapter.unregisterDataSetObserver(headerReset);
		}
		if (adapter instanceof StickyHeaderAdapter) {
			stickyAdapter = new HeaderSectionIndexer(getContext(), (StickyHeaderAdapter) adapter);
			super.setAdapter(stickyAdapter);
			// The observer is registered after the ListView has attached the wrapper, so both
			// listen to the same wrapper.
			stickyAdapter.registerDataSetObserver(headerReset);
		} else {
			stickyAdapter = null;
			super.setAdapter(adapter);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The rows are drawn first, so the pinned header lies over them.
		super.dispatchDraw(canvas);
		if (stickyAdapter == null || stickyAdapter.getCount() == 0) {
			return;
		}
		int top = getListPaddingTop();
		// Subtracting the header-view count turns child indexes into adapter positions; children
		// for the list's own header views get negative positions and are skipped.
		int firstPosition = getFirstVisiblePosition() - getHeaderViewsCount();
		int count = stickyAdapter.getCount();

		// the topmost row of the adapter that is still visible
		int index = -1;
		for (int i = 0; i < getChildCount(); i++) {
			int position = firstPosition + i;
			// The first child whose bottom is below the top padding: with top 0, a row spanning
			// -50 to -2 is passed over and the next row, spanning -2 to 60, is chosen.
			if (position >= 0 && position < count && getChildAt(i).getBottom() > top) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			return;
		}
		int position = firstPosition + index;
		View row = getChildAt(index);
		// a section start still fully in view shows its own header
		if (row.getTop() >= top && stickyAdapter.isSectionStart(position)) {
			return;
		}

		View header = pinnedHeaderFor(position);
		if (header == null) {
			return;
		}
		// The height is valid because pinnedHeaderFor has already measured the header and laid it
		// out.
		int headerHeight = header.getHeight();

		// the next section's header pushes the pinned one up
		int offset = 0;
		for (int i = index + 1; i < getChildCount(); i++) {
			int next = firstPosition + i;
			if (next >= count) {
				break;
			}
			if (stickyAdapter.isSectionStart(next)) {
				int nextTop = getChildAt(i).getTop();
				if (nextTop < top + headerHeight) {
					// With top 0, header height 40 and the next section start's top at 25, offset
					// is -15 and the pinned header is drawn 15 px higher.
					offset = nextTop - top - headerHeight;
				}
				break;
			}
		}

		int save = canvas.save();
		// The clip keeps the header inside the list's padding while it is pushed up.
		canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), getHeight() - getListPaddingBottom());
		canvas.translate(getPaddingLeft(), top + offset);
		header.draw(canvas);
		canvas.restoreToCount(save);
	}

	/**
	 * The header view of the section of position, measured to the list's width; it is asked from
	 * the adapter again only when the section changes.
	 */
	private View pinnedHeaderFor(int position) {
		// A cached header is reused only while both the section's header id and the list's inner
		// width are unchanged.
		long headerId = stickyAdapter.adapter.getHeaderId(position);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (pinnedHeader != null && headerId == pinnedHeaderId && width == pinnedWidth) {
			return pinnedHeader;
		}
		// A null convertView asks the adapter for a new header that belongs to no row; this list
		// is passed as its parent.
		View header = stickyAdapter.adapter.getHeaderView(position, null, this);
		if (header == null) {
			return null;
		}
		int heightSpec;
		// A positive height in the header's layout params is used exactly; otherwise UNSPECIFIED
		// lets the header take its natural height.
		if (header.getLayoutParams() != null && header.getLayoutParams().height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(header.getLayoutParams().height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		// Laying out at the origin lets dispatchDraw place the header with a canvas translate
		// alone.
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		pinnedHeader = header;
		pinnedHeaderId = headerId;
		pinnedWidth = width;
		return header;
	}
}
