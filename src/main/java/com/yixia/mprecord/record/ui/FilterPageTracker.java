/*
 * Turns pager scroll callbacks into per-page progress events for a row of filter pages. While
 * scrolling, onPageScrolled takes the direction from the previous fractional position, reports
 * progress for the two pages in play and snaps every other page to 1. Once idle, it sends
 * onPageDeselected to the page set by setSelectedPage and onPageSelected to the rest. pageOffsets
 * caches each page's last progress, and setPageCount should come before setSelectedPage because it
 * clears that cache and the flags.
 */
package com.yixia.mprecord.record.ui;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

public class FilterPageTracker {
    /**
     * previousPage is only read by dispatchSelectProgress, where the page selected before the last
     * setSelectedPage call always passes the gate.
     */
    private int selectedPage;
    private int previousPage;
    /**
     * Starts at 0, so the first onPageScrolled call counts as moving right for any non-negative
     * position.
     */
    private float lastPosition;

    private SparseBooleanArray selectedFlags = new SparseBooleanArray();

    /**
     * Select amount per page: select progress p stores p, and deselect progress p stores 1 - p.
     * Pages that are missing read as 0.
     */
    private SparseArray<Float> pageOffsets = new SparseArray<>();

    private boolean alwaysUpdate;

    private FilterPageCallback listener;
    private int pageCount;
    //静止状态
    int STATE_IDLE = 0;
    //滑动。
    int STATE_DRAGGING = 1;
    //惯性
    int STATE_SETTLING = 2;

    private int scrollState;

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float currentPosition = position + positionOffset;
        boolean movingRight = lastPosition <= currentPosition;
        if(scrollState != STATE_IDLE){
            // Offset 0 while not moving left means the scroll landed on position, so the partner
            // page is position - 1. Example: landing on 3 gives page 2 select 1 and page 3
            // deselect 1.
            boolean hasNormalState = positionOffset == 0 && movingRight; //非静止 && 0f && 往右滑
            int rightPosition = hasNormalState ? position - 1 : position + 1;

            for (int i = 0; i < pageCount; i++) {
                if (i != position && i != rightPosition) {
                    if (pageOffsets.get(i, 0f) != 1f) {
                        dispatchSelectProgress(i, 1f, movingRight, true);
                    }
                }
            }
            if (hasNormalState) {
                dispatchSelectProgress(rightPosition, 1 - positionOffset, true, false);
                dispatchDeselectProgress(position, 1 - positionOffset, true, false);
            } else {
                // Example at position 2, offset 0.3: moving right gives page 2 select 0.3 and page
                // 3 deselect 0.3. Moving left gives page 3 select 0.7 and page 2 deselect 0.7.
                if (movingRight) {
                    dispatchSelectProgress(position, positionOffset, true, false);
                    dispatchDeselectProgress(rightPosition, positionOffset, true, false);
                } else {
                    dispatchSelectProgress(rightPosition, 1 - positionOffset, false, false);
                    dispatchDeselectProgress(position, 1 - positionOffset, false, false);
                }
            }
        }else {
            // Idle: each page except selectedPage is flagged selected once and forced to select
            // progress 1. Then selectedPage gets deselect progress 1 and onPageDeselected.
            for (int i = 0; i < pageCount; i++) {
                if (i != selectedPage) {
                    if (!selectedFlags.get(i)) {
                        selectPage(i);
                    }
                    if (pageOffsets.get(i, 0f) != 1f) {
                        dispatchSelectProgress(i, 1f, false, true);
                    }
                }
            }
            dispatchDeselectProgress(selectedPage, 1f, false, true);
            deselectPage(selectedPage);
        }
        lastPosition = currentPosition;
    }

    private void dispatchDeselectProgress(int page, float offset, boolean movingRight, boolean forceDispatch) {
        // Passes for the current page, while dragging, when forced or with alwaysUpdate. The cache
        // is written even when no listener is set.
        if (alwaysUpdate||page==selectedPage||scrollState==STATE_DRAGGING||forceDispatch) {
            if (listener != null) {
                listener.onDeselectProgress(page, pageCount, offset, movingRight);
            }
            pageOffsets.put(page, 1 - offset);
        }
    }

    private void dispatchSelectProgress(int page, float offset, boolean isMovingRight, boolean forceDispatch) {
        // && binds tighter than ||, so a neighbour of selectedPage passes only while its cached
        // value is not 1. previousPage, dragging, forced calls and alwaysUpdate always pass.
        if (alwaysUpdate||page==previousPage||scrollState==STATE_DRAGGING||(page==selectedPage-1||page==selectedPage+1) && pageOffsets.get(page, 0f) != 1f||forceDispatch) {
            if (listener != null) {
                listener.onSelectProgress(page, pageCount, offset, isMovingRight);
            }
            pageOffsets.put(page, offset);
        }
    }

    private void deselectPage(int page) {
        if (listener != null) {
            listener.onPageDeselected(page, pageCount);
        }
        selectedFlags.put(page, false);
    }

    private void selectPage(int page) {
        if (listener != null) {
            listener.onPageSelected(page, pageCount);
        }
        selectedFlags.put(page, true);
    }

    /**
     * Saves the old page to previousPage, deselects the new one and selects every other unflagged
     * page. pageOffsets is left as it was.
     */
    public void setSelectedPage(int page) {
        previousPage = selectedPage;
        selectedPage = page;
        deselectPage(selectedPage);
        for (int i = 0; i < pageCount; i++) {
            if (i != selectedPage && !selectedFlags.get(i)) {
                selectPage(i);
            }
        }
    }

    public void setScrollState(int newScrollState) {
        this.scrollState = newScrollState;
    }

    public void setListener(FilterPageCallback listener) {
        this.listener = listener;
    }


    public void setAlwaysUpdate(boolean alwaysUpdate) {
        this.alwaysUpdate = alwaysUpdate;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        selectedFlags.clear();
        pageOffsets.clear();
    }

    public interface FilterPageCallback {

        void onSelectProgress(int page, int pageCount, float progress, boolean isMovingRight);
        void onDeselectProgress(int page, int pageCount, float progress, boolean deselectingRight);

        void onPageSelected(int page, int pageCount);
        void onPageDeselected(int page, int pageCount);


    }

}
