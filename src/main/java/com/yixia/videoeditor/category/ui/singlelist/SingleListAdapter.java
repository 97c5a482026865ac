/*
 * Concrete adapter over a raw item list. It picks row types, type counts and renders from one of
 * three sources, checked in this order on every call: a RenderDelegate if one is set, then the
 * ListViewTypeHelper once it reports registered renders, and RenderFactory otherwise. It passes
 * itself to the renders as both the adapter and the SingleListCallBack.
 */
package com.yixia.videoeditor.category.ui.singlelist;

import android.content.Context;

import com.yixia.videoeditor.category.ui.singlelist.helper.ListViewTypeHelper;

import java.util.ArrayList;
import java.util.List;

public class SingleListAdapter extends BaseRenderAdapter implements SingleListCallBack {

    private List items;
    protected Context context;

    RenderDelegate delegate = null;
    private final ListViewTypeHelper renderManager;

    public SingleListAdapter(Context context, List items) {
        super(context, items);
        // A null list is replaced by an empty one, so getCount returns 0.
        this.items = items == null ? new ArrayList() : items;
        this.context = context;
        this.renderManager = new ListViewTypeHelper(context, this, this);
    }

    /**
     * hasRenders tests the helper's type count, so once registration makes that count positive,
     * the helper replaces RenderFactory for both types and renders.
     */
    public void registerRender(Class clz, Class<? extends ListTypeRender> render) {
        renderManager.register(clz, render);
    }

    public void setDelegate(RenderDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public ItemRender createRender(int type) {
        if (delegate != null) {
            return delegate.createRender(type, this);
        }

        if (hasRenders()) {
            return renderManager.createRender(getItem(type));
        } else {
            // The render's own stored position is always 0 here; the real position reaches it
            // through fitEvents and fitDatas.
            return RenderFactory.createRender(context, getItemViewType(type), 0, this, this);
        }
    }

    @Override
    public int getViewTypeCount() {
        if (delegate != null) {
            return delegate.getViewTypeCount2(this);
        }

        if (hasRenders()) {
            return renderManager.getViewTypeCount();
        } else {
            return RenderFactory.getTypeCount();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (delegate != null) {
            return delegate.getItemViewType2(position, this);
        }

        if (hasRenders()) {
            return renderManager.getViewType(getItem(position));
        } else {
            return RenderFactory.getItemType(getItem(position));
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null instead of throwing, and RenderFactory then
        // maps that null to TYPE_IMAGE.
        return items == null ? Integer.valueOf(0) : position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean hasRenders() {
        return renderManager.getViewTypeCount() > 0;
    }

    public static interface RenderDelegate {
        public int getItemViewType2(int position, SingleListAdapter adapter);

        public int getViewTypeCount2(SingleListAdapter adapter);

        ItemRender createRender(int type, SingleListAdapter adapter);
    }


}
