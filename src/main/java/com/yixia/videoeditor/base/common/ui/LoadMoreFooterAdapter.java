/*
 * Wraps another adapter and adds one load-more row after its items whenever a non-zero layout id
 * was given. Positions below the wrapped count go straight to the wrapped adapter. The extra row
 * gets its own view type, is inflated from layoutId, and calls the listener every time it is
 * bound, so binding that row again asks for another page. Observers registered here are also
 * registered on the wrapped adapter through a wrapper. The map keeps each pair so that
 * unregistering removes both.
 */
package com.yixia.videoeditor.base.common.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class LoadMoreFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView.Adapter wrappedAdapter;

    /**
     * Zero turns the footer off: there is no extra row and no listener call.
     */
    private int layoutId;

    private OnLoadMoreListener loadMoreListener;

    private final Map<RecyclerView.AdapterDataObserver, DataObserverWrapper> observerWrappers =
            new HashMap<RecyclerView.AdapterDataObserver, DataObserverWrapper>();

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public LoadMoreFooterAdapter(RecyclerView.Adapter adapter, int layoutId, OnLoadMoreListener loadMoreListener) {
        this.wrappedAdapter = adapter;
        this.layoutId = layoutId;
        this.loadMoreListener = loadMoreListener;
    }


    private boolean hasLoadMore() {
        return layoutId != 0;
    }

    /**
     * With five wrapped items and a layout id, only position 5 is the footer.
     */
    private boolean isLoadMorePosition(int position) {
        return hasLoadMore()
                && position >= wrappedAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoadMorePosition(position)) {
            // This is the same view type that HeaderFooterWrapperAdapter uses for its loading row.
            return 2147483645;
        }

        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return wrappedAdapter.getItemCount()
                + (hasLoadMore() ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        if(viewType == 2147483645){
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            if (view == null) {
                throw new RuntimeException("加载更多布局inflate失败");
            }
            holder = new LoadingViewHolder(view);
        }else {
            holder = wrappedAdapter.onCreateViewHolder(parent, viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // There is no loading flag here, so each bind of the footer calls the listener again.
        if (isLoadMorePosition(position)) {
            if(loadMoreListener != null){
                loadMoreListener.onLoadMore();
            }
        } else {
            wrappedAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // The observer also hears the wrapped adapter's changes through a wrapper; the footer
        // follows the items, so positions pass unchanged and the offset is not applied.
        super.registerAdapterDataObserver(observer);
        DataObserverWrapper wrapper = new LoadMoreFooterAdapter.DataObserverWrapper(observer, 1);
        observerWrappers.put(observer, wrapper);
        wrappedAdapter.registerAdapterDataObserver(wrapper);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        // remove returns the wrapper registered for this observer, or null if it was never
        // registered here.
        DataObserverWrapper wrapper = observerWrappers.remove(observer);
        if (wrapper != null) {
            wrappedAdapter.unregisterAdapterDataObserver(wrapper);
        }
    }

    /**
     * Passes each wrapped-adapter event to the outer observer with the same positions and counts.
     */
    protected static class DataObserverWrapper extends RecyclerView.AdapterDataObserver {

        RecyclerView.AdapterDataObserver observer;

        int positionOffset;

        public DataObserverWrapper(RecyclerView.AdapterDataObserver observer, int positionOffset) {
            this.observer = observer;
            this.positionOffset = positionOffset;
        }

        @Override
        public void onChanged() {
            observer.onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            observer.onItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            observer.onItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            observer.onItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            observer.onItemRangeMoved(fromPosition, toPosition, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            observer.onItemRangeRemoved(positionStart, itemCount);
        }
    }

}
