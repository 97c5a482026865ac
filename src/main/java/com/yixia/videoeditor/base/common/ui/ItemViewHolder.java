/*
 * Base holder for list rows: it keeps the root view and the last bound item, and hands binding and
 * clicks to subclasses. Both constructors end in initViews, so subclasses look up their child
 * views before any bind. bindData stores the item and calls onBindItem, or onDataEmpty when the
 * item is null. Clicks go through the holder's own onClick, which reads the adapter position and
 * passes it to the listener set by setOnItemClickListener.
 */
package com.yixia.videoeditor.base.common.ui;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ItemViewHolder<ItemData> extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    /**
     * This is the same view passed to the RecyclerView.ViewHolder constructor.
     */
    public View view;

    /**
     * The last value given to bindData, including null.
     */
    private ItemData data;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(int position, View view);
    }

    private static View inflateItemView(ViewGroup parent, int layoutId) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutId, parent, false);
        return view;
    }

    public ItemViewHolder(View view) {
        super(view);
        this.view = view;
        // initViews runs inside the base constructor, before subclass field initializers have run,
        // so such fields are still unset there.
        initViews();
    }

    public ItemViewHolder(ViewGroup parent, int layoutId) {
        this(inflateItemView(parent, layoutId));
    }

    public Context getContext() {
        return view != null ? view.getContext() : null;
    }

    public void bindData(ItemData data) {
        this.data = data;
        if (this.data != null) {
            onBindItem(this.data);
        } else {
            onDataEmpty(this.data);
        }
    }

    /**
     * The payloads are not read, so this behaves like the single-argument bindData.
     */
    public void bindData(ItemData data, List<Object> payloads) {
        this.data = data;
        if (this.data != null) {
            onBindItem(this.data);
        } else {
            onDataEmpty(this.data);
        }
    }

    public abstract void onBindItem(ItemData data);

    protected abstract void initViews();

    public void onDataEmpty(ItemData data) {
    }

    public ItemData getData() {
        return this.data;
    }

    public ItemViewHolder setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        // This is the only place the root view's click listener is set.
        this.view.setOnClickListener(this);
        return this;
    }

    public boolean hasClickListener() {
        return this.listener != null;
    }

    protected void dispatchItemClick(int position, View view) {
        if (this.listener != null) {
            this.listener.onClick(position, view);
        }
    }

    protected View findViewById(@IdRes int id) {
        return this.view.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        int position = this.getAdapterPosition();
        // A negative position, such as NO_POSITION for a removed item, drops the click.
        if (position < 0) return;
        dispatchItemClick(position, v);
    }
}
