/*
 * Base render for one row type. It holds the context, adapter, callback and an optional
 * BottomView, and forwards fitEvents and fitDatas to that bottom view once getBottomView has
 * chosen one. getConvertView returns whatever convertView holds, and that stays null unless a
 * subclass assigns it. It also offers helpers that read the list's ItemMarker and the channel
 * behind an item.
 */
package com.yixia.videoeditor.category.ui.singlelist;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListAdapter;

import com.yixia.videoeditor.category.ui.singlelist.callback.ItemMarker;
import com.yixia.videoeditor.category.ui.singlelist.render.feed.ClickableFeedRender;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POFeed;

public abstract class ListTypeRender implements android.view.View.OnClickListener, ItemRender {
    /**
     * Row type ids returned by RenderFactory.getItemType. They run from 0 to 10, which matches the
     * 11 reported by RenderFactory.getTypeCount, because ListView requires each type to be below
     * getViewTypeCount.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_FRESH = 3;
    public static final int TYPE_AB_TEST = 4;
    public static final int TYPE_C_TEST = 5;
    public static final int TYPE_B_IMAGE = 6;
    public static final int TYPE_C_IMAGE = 7;
    public static final int TYPE_D_IMAGE = 8;
    public static final int TYPE_D_VIDEO = 9;
    public static final int TYPE_NEWS_TOP = 10;

    BottomView bottomView = null;

    private final int viewType;
    protected View convertView;
    protected Context context;
    /**
     * Fixed at construction; fitEvents and fitDatas get the current row position as an argument
     * instead.
     */
    protected int position;

    protected ListAdapter adapter = null;


    public SingleListCallBack mISingleListCallBack;
    public ViewHolder mViewHolder;

    public ListTypeRender(Context context, int viewType, int position, ListAdapter adapter, SingleListCallBack mISingleListCallBack) {
        this.viewType = viewType;
        this.context = context;
        this.position = position;
        this.adapter = adapter;
        mViewHolder = new ViewHolder();
        this.mISingleListCallBack = mISingleListCallBack;
    }

    @Override
    public View getConvertView() {
        return convertView;
    }

    @Override
    public void fitEvents(int position) {
        if (bottomView != null)
            bottomView.bindEvents();
    }

    @Override
    public void onClick(View v) {

    }

    public Context getContext() {
        return context;
    }

    @Override
    public void fitDatas(int position) {
        if (bottomView != null) {
            bottomView.bindData(position);
        }
    }

    /**
     * Only TYPE_VIDEO and TYPE_IMAGE build a new ClickableFeedRender and store it, replacing any
     * earlier bottom view. TYPE_DEFAULT returns null and leaves the field unchanged. Any other
     * type returns whatever bottomView already held, which is null if it was never set.
     */
    public BottomView getBottomView(int type) {
        switch (type) {
            case TYPE_DEFAULT:
                return null;
            case TYPE_VIDEO:
                bottomView = new ClickableFeedRender(context, type, adapter);
                break;
            case TYPE_IMAGE:
                bottomView = new ClickableFeedRender(context, type, adapter);
                break;
        }
        return bottomView;
    }

    public ItemMarker getListManager() {
        // Returns null unless the adapter is a BaseRenderAdapter.
        if (adapter instanceof BaseRenderAdapter) {
            return ((BaseRenderAdapter) adapter).getListManager();
        }
        return null;
    }

    /**
     * A feed yields its channel and a channel item is returned as it is. Anything else, including
     * the null that SingleListAdapter returns for a position past the end, yields null.
     */
    public POChannel getItemChannel(int position) {
        Object object = adapter.getItem(position);
        if (object instanceof POFeed) {
            POFeed feed = (POFeed) object;
            if (feed != null) {
                return feed.channel;
            }
        } else if (object instanceof POChannel) {
            return (POChannel) object;
        }
        return null;
    }

    /**
     * Unchecked cast: the caller's target type decides T, so asking for the wrong view class fails
     * with ClassCastException where the result is assigned.
     */
    public <T extends View> T findView(View convertView, int id) {
        return (T) convertView.findViewById(id);
    }

    public class ViewHolder {

        private SparseArray<View> views = new SparseArray<View>();
    }
}
