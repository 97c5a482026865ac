/*
 * Turns a finite list of page views into an endlessly scrolling ViewPager by reporting a huge
 * count and mapping each pager position to position modulo getRealCount(). Subclasses supply the
 * real count and build the item views. instantiateItem passes the reduced index to obtainView,
 * which reuses a detached view tagged with that index or else creates one. When an observer
 * registers or the data change, centerPosition jumps far from zero to an aligned position, so
 * scrolling starts on item 0 with room to go both ways.
 */
package com.yixia.videoeditor.ui.carousel;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

/***************************************************************************************
 * 一个简单的循环轮播ViewPager Adapter
 ***************************************************************************************/
public abstract class LoopPagerAdapter extends PagerAdapter {
    /**
     * Views built by createView and kept for reuse, cleared when the data change; a cached view is
     * handed out again only while it has no parent.
     */
    public ArrayList<View> views = new ArrayList<View>();
    private ViewPager viewPager;

    public LoopPagerAdapter(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void notifyDataSetChanged() {
        // Cached views belong to the old data, so they are dropped before setAdapter makes the
        // pager rebuild its pages.
        views.clear();
        viewPager.setAdapter(this);
        centerPosition(true);
        super.notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        centerPosition(false);
    }

    /**
     * 滚动到中间
     * 用 centerPosition -= centerPosition % getRealCount() 对齐到第一个item
     */
    private void centerPosition(boolean check) {
        if (getCount() > 1) {
            int centerPosition;
            if (check){
                centerPosition = getRealCount() * 30;
            } else {
                centerPosition = Integer.MAX_VALUE / 2;
            }
            // Rounds down to a multiple of the real count so the pager lands on item 0; e.g. with
            // 4 items, MAX_VALUE/2 = 1073741823 becomes 1073741820, while 4*30 = 120 is already
            // aligned.
            centerPosition -= centerPosition % getRealCount();
            viewPager.setCurrentItem(centerPosition, false);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            container.removeView((View) object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Reduces the virtual position to a real index; e.g. position 121 with 4 items gives index
        // 1.
        View view = obtainView(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    /**
     * 利用tag中保存的index, 查找可复用的view, 没有则通过createView创建
     *
     * @param position item index
     */
    private View obtainView(ViewGroup container, int position) {
        View view;
        for (Iterator<View> iterator = views.iterator(); iterator.hasNext(); ) {
            view = iterator.next();
            // 此view的tag与position相同
            // 并且 此view没有被添加到父view、
            if (((Integer) view.getTag()) == position && view.getParent() == null) {
                return view;
            }
        }
        view = createView(container, position);
        view.setTag(position);
        // Views for indices 0 and 1 are not stored in the reuse list, so each visit creates them
        // anew.
        if (position != 0 && position != 1) {
            views.add(view);
        }
        return view;
    }

    @Override
    @Deprecated
    public final int getCount() {
        // Empty or single-item lists report their own count and do not loop; with two or more
        // items, MAX_VALUE lets the pager scroll practically without end.
        return getRealCount() <= 1 ? getRealCount() : Integer.MAX_VALUE;
    }

    /**
     * 获取实际的数量
     */
    public abstract int getRealCount();

    /**
     * 根据position创建item对象
     *
     */
    public abstract View createView(ViewGroup container, int position);

}
