/*
 * Base list adapter that builds one ItemRender for each newly created row view, keeps it in the
 * view's tag, and reuses it when the view is recycled. getView asks the subclass's createRender
 * for a render and binds events only when the view is new. On every call it records the row
 * position in the tag and binds data.
 */
package com.yixia.videoeditor.category.ui.singlelist;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.category.ui.singlelist.callback.ItemMarker;

import java.util.List;
import java.util.Queue;

public abstract class BaseRenderAdapter<T> extends BaseAdapter {
    /**
     * Returned by getListManager; ListTypeRender.getListManager reads it from here when its
     * adapter is of this type.
     */
    ItemMarker listManager;

    public ItemMarker getListManager() {
        return listManager;
    }

    public void setListManager(ItemMarker listManager) {
        this.listManager = listManager;
    }

    private SparseArray<Queue> renderQueues = new SparseArray<Queue>();

    public BaseRenderAdapter(Context context, List<T> items) {
    }

    public abstract ItemRender createRender(int type);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ItemRender render = null;

        if (convertView == null) {
            // The value passed is the row position; SingleListAdapter.createRender uses it to look
            // up the item and its view type.
            render = createRender(position);
            convertView = render.getConvertView();
            convertView.setTag(R.id.base_list_adapter_item_render, render);
            // Events are bound only here, once per created view, so a recycled view keeps the
            // listeners from its first binding.
            render.fitEvents(position);
        } else {
            render = (ItemRender) convertView.getTag(R.id.base_list_adapter_item_render);
        }

        // Refreshed on every call because a recycled view may now show a different row.
        convertView.setTag(R.id.base_list_adapter_item_position, position);

        if (render != null) {
            // A failing data bind is only logged and the view is still returned, so one bad item
            // does not stop the list from drawing.
            try {
                render.fitDatas(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return convertView;
	}
}
