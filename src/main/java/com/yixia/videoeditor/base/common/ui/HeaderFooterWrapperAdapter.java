/*
 * Wraps an inner adapter and lays out, in order, header rows, the inner items, footer rows and an
 * optional last row for loading more or retrying. The isHeader, isFooter and isLoadMore checks map
 * each position to one of these parts. Inner positions are shifted down by the header count before
 * the inner adapter sees them. The last row exists only while both layout ids are non-zero and it
 * is visible. Reaching it, by an idle scroll at the bottom or by its view being attached, calls
 * the listener once until setLoadMoreEnabled clears the loading flag.
 */
package com.yixia.videoeditor.base.common.ui;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yixia.videoeditor.base.common.helper.RecyclerHelper;
import com.yixia.videoeditor.base.common.misc.Placeholder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 将{@link RecyclerView.Adapter}包装成，可添加headerView，footerView,loadMore的adapter。
 */
public class HeaderFooterWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The inner adapter creates and binds every row that is not a header, footer or load-more row.
     */
    private RecyclerView.Adapter innerAdapter;

    /**
     * Header and footer holders keyed by view type; onCreateViewHolder hands out the stored
     * instance itself, so each key has exactly one view.
     */
    private SparseArrayCompat<ItemViewHolder> headerViews = new SparseArrayCompat<ItemViewHolder>();
    private SparseArrayCompat<ItemViewHolder> footerViews = new SparseArrayCompat<ItemViewHolder>();

    /**
     * Both ids must be non-zero for the last row to exist; see canLoadMore.
     */
    private int loadMoreLayoutId;
    private int retryLayoutId;
    private LoadMoreFooterAdapter.OnLoadMoreListener loadMoreListener;
    /**
     * Set just before the listener is called and reset only in setLoadMoreEnabled, so the listener
     * is not called again until that setter runs.
     */
    private boolean loading = false;// 表示是否正在加载中
    /**
     * When false, the last row uses the retry layout instead of the loading layout, and the
     * listener is not called.
     */
    private boolean loadMoreEnabled = true;
    /**
     * Hides the last row from the item count without clearing the layout ids.
     */
    private boolean loadMoreVisible = true;

    private RecyclerView recyclerView;

    /**
     * Pairs each outer observer with the offset observer registered on the inner adapter, so
     * unregistering can find and remove it.
     */
    private final Map<RecyclerView.AdapterDataObserver, PositionOffsetObserver> innerObservers =
            new HashMap<RecyclerView.AdapterDataObserver, PositionOffsetObserver>();

    public HeaderFooterWrapperAdapter(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
    }

    public HeaderFooterWrapperAdapter setLoadMoreListener(LoadMoreFooterAdapter.OnLoadMoreListener loadMoreListener) {
        // A null listener is ignored, so this setter cannot clear an existing listener.
        if (loadMoreListener != null) {
            this.loadMoreListener = loadMoreListener;
        }
        return this;
    }

    /**
     * 设置加载更多和错误重试的布局id。
     * @param loadMoreLayoutId 加载更多的布局id
     * @param retryLayoutId    加载更多错误重试的布局id
     */
    public void setLoadMoreLayoutIds(int loadMoreLayoutId, int retryLayoutId) {
        this.loadMoreLayoutId = loadMoreLayoutId;
        this.retryLayoutId = retryLayoutId;
    }

    /**
     * While canLoadMore holds, the last position is the load-more row; marking it changed makes
     * RecyclerView ask for its view type again, so it can switch between the loading and retry
     * layouts.
     */
    private void notifyLastItemChanged(){
        notifyItemChanged(this.getItemCount() - 1);
    }

    /**
     * Called while loadMoreVisible is still true, so the count still includes the last row and the
     * removal is reported at that row's position.
     */
    private void removeLoadMoreView(){
        int count = this.getItemCount();
        if(count > 0){
            int viewType = getItemViewType(count - 1);
            // These are the view types that getItemViewType returns for the loading row and the
            // retry row.
            if(viewType == 2147483645
                    || viewType == 2147483644){
                notifyItemRemoved(count - 1);
            }
        }
    }

    /**
     * Called after loadMoreVisible is set to true, so the count already includes the new last row;
     * if a layout id is zero, the last row is not one of these types and nothing is notified.
     */
    private void insertLoadMoreView(){
        int count = this.getItemCount();
        if(count > 0){
            int viewType = getItemViewType(count - 1);
            if(viewType == 2147483645
                    || viewType == 2147483644){
                notifyItemInserted(count - 1);
            }
        }
    }

    public boolean isLoadMoreVisible() {
        return loadMoreVisible;
    }

    /**
     * Only a real change sends a notification, so repeating the current value does nothing.
     */
    public void setLoadMoreVisible(boolean visible) {
        if(!visible){
            if(loadMoreVisible){
                this.removeLoadMoreView();
                loadMoreVisible = false;
            }
        }else {
            if(!loadMoreVisible){
                loadMoreVisible = true;
                this.insertLoadMoreView();
            }
        }
    }

    private boolean canLoadMore(){
        return loadMoreLayoutId != 0 && retryLayoutId != 0 && loadMoreVisible;
    }

    /**
     * True only for the final position: with 2 headers, 10 items and 1 footer, it is position 13.
     */
    private boolean isLoadMorePosition(int position) {
        return this.canLoadMore()
                && position >= (this.getInnerItemCount() + this.getHeaderCount() + this.getFooterCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Lookup order is headers, then footers, then the two load-more types; any other type goes
        // to the inner adapter, so inner view types must differ from the header and footer keys.
        RecyclerView.ViewHolder holder = headerViews.get(viewType);
        ItemViewHolder footer = footerViews.get(viewType);

        if (holder == null) {
            if(footer != null) holder = footer;
            else {
                if(viewType == 2147483645){
                    View view = LayoutInflater.from(parent.getContext()).inflate(loadMoreLayoutId, parent, false);
                    if (view == null) {
                        throw new RuntimeException("加载更多布局inflate失败");
                    }
                    holder = new LoadingViewHolder(view);
                }else if(viewType == 2147483644){
                    View view = LayoutInflater.from(parent.getContext()).inflate(retryLayoutId, parent, false);
                    if (view == null) {
                        throw new RuntimeException("加载更多布局inflate失败");
                    }
                    holder = new FailedViewHolder(view);
                }else {
                    holder = innerAdapter.onCreateViewHolder(parent, viewType);
                }
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header, footer and load-more rows are not bound here; footers are updated through
        // bindFooterView.
        if (!isHeaderPosition(position) && !isFooterPosition(position) && !isLoadMorePosition(position)) {
            // With 2 headers, position 5 binds inner position 3.
            position = position - getHeaderCount();
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {

        if (!isHeaderPosition(position) && !isFooterPosition(position) && !isLoadMorePosition(position)) {
            position = position - getHeaderCount();
            innerAdapter.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        // With 2 headers, 1 footer, 10 items and the last row on, the count is 2 + 1 + 10 + 1 =
        // 14.
        return getHeaderCount() + getFooterCount() + getInnerItemCount()
                + (this.canLoadMore() ? 1 : 0);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // The observer hears the inner adapter's changes shifted by the header count at
        // registration; headers added afterwards are not reflected in shifted positions.
        super.registerAdapterDataObserver(observer);
        PositionOffsetObserver innerObserver = new HeaderFooterWrapperAdapter.PositionOffsetObserver(observer, getHeaderCount());
        innerObservers.put(observer, innerObserver);
        innerAdapter.registerAdapterDataObserver(innerObserver);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        // remove returns null for an observer that was never registered here, and then the inner
        // adapter is left untouched.
        PositionOffsetObserver innerObserver = innerObservers.remove(observer);
        if (innerObserver != null) {
            innerAdapter.unregisterAdapterDataObserver(innerObserver);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType;

        // Header types are the header keys in index order, and footer types are indexed from the
        // end of the inner items; with 2 headers and 10 items, position 12 is footer index 0.
        if (isHeaderPosition(position))
            itemViewType = headerViews.keyAt(position);
        else if (isFooterPosition(position))
            itemViewType = footerViews.keyAt(position - getHeaderCount() - getInnerItemCount());
        else if (isLoadMorePosition(position))
            itemViewType = loadMoreEnabled ? 2147483645 : 2147483644;
        else
            itemViewType = innerAdapter.getItemViewType(position - getHeaderCount());

        return itemViewType;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Stored so that isAtBottom can read the layout manager; until this runs, isAtBottom
        // returns false.
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The check runs only when scrolling stops, so a fling past the end asks for a
                // page once rather than on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    if (canLoadMore() && isAtBottom()
                            && !loading && loadMoreListener != null && loadMoreEnabled) {
                        loading = true;
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        });

        // In a grid, headers, footers and the last row take the full span count; other rows use
        // the span that the supplied lookup gives, or 1 when there is no lookup.
        RecyclerHelper.attachSpanLookup(innerAdapter, recyclerView, new RecyclerHelper.SpanSizeCallback() {
            @Override
            public int resolveSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup spanSizeLookup, int position) {

                int viewType = getItemViewType(position);
                if (headerViews.get(viewType) != null) {

                    return layoutManager.getSpanCount();
                } else if (footerViews.get(viewType) != null) {

                    return layoutManager.getSpanCount();
                } else if (isLoadMorePosition(position)) {

                    return layoutManager.getSpanCount();
                }

                if (spanSizeLookup != null)
                    return spanSizeLookup.getSpanSize(position);

                return 1;
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {

        // The inner adapter is told about every attached holder, including header, footer and
        // load-more ones.
        innerAdapter.onViewAttachedToWindow(holder);

        int position = holder.getLayoutPosition();
        // Attaching the last row also asks for more, so a list too short to scroll still loads its
        // next page.
        if (isLoadMorePosition(position)) {

            if(loadMoreListener != null && !loading && loadMoreEnabled){
                loading = true;
                loadMoreListener.onLoadMore();
            }
        }

        if (isHeaderPosition(position)
                || isFooterPosition(position)
                || isLoadMorePosition(position)) {

            RecyclerHelper.setFullSpan2(holder);
        }
    }

    private int getInnerItemCount() {
        return innerAdapter.getItemCount();
    }

    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    private boolean isFooterPosition(int position) {
        if(this.canLoadMore()){
            // The footer range stops one before the end, leaving the last position to the
            // load-more row; with 2 headers, 10 items and 1 footer, only position 12 is a footer.
            return position >= getHeaderCount() + getInnerItemCount() && position < getItemCount() - 1;
        }else {
            return position >= getHeaderCount() + getInnerItemCount();
        }
    }


    /**
     * The holder is stored among the footers under 200000 plus the current footer count, so it is
     * placed after the inner items and counted by getFooterCount; the returned key is its view
     * type.
     */
    public int addHeaderView(ItemViewHolder view) {
        int headerViewType = 200000 + footerViews.size();
        footerViews.put(headerViewType, view);
        return headerViewType;
    }

    /**
     * 更新footer view的数据，footer对应的viewHolder必须继承{@link ItemViewHolder}
     * @param footerLayoutId - 底部视图的viewType
     * @param data - 对应的数据
     */
    public void bindFooterView(int footerLayoutId, Placeholder data) {
        // Binds only when some current position has this view type; a key that is not on screen
        // leaves the holder untouched.
        int itemCount = this.getItemCount();
        int position = -1;
        for(int i = 0; i < itemCount; i++) {
            if(this.getItemViewType(i) == footerLayoutId){
                position = i;
                break;
            }
        }
        if(position != -1){
            ItemViewHolder footerViewHolder = footerViews.get(footerLayoutId);
            // The holder bound here is the same instance that onCreateViewHolder returned, so no
            // notify call follows.
            if (footerViewHolder != null) footerViewHolder.onBindItem(data);
        }
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    /**
     * 设置是否允许加载更多。
     * 后面逻辑会根据加载更多的布局是否可见做相应处理。
     * @param enabled false将不允许加载更多
     */
    public void setLoadMoreEnabled(boolean enabled) {
        // This is the only place the loading flag is reset, so the listener cannot fire again
        // until this setter is called.
        loadMoreEnabled = enabled;
        loading = false;
        // If the list already sits at the bottom, the request fires now instead of waiting for a
        // scroll, and the last row is refreshed to match the new enabled state.
        if (this.canLoadMore() && this.isAtBottom()) {
            if(!loading && loadMoreListener != null && loadMoreEnabled){
                loading = true;
                loadMoreListener.onLoadMore();
            }
            notifyLastItemChanged();
        }
    }

    /**
     * Counts as the bottom when at least one child is attached and the last visible position,
     * including a partly visible one, is the final adapter position.
     */
    private boolean isAtBottom(){
        boolean isAtBottom = false;
        if(recyclerView != null){
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int lastCompletelyVisibleItemPosition = -1;
            if (layoutManager instanceof GridLayoutManager) {
                lastCompletelyVisibleItemPosition = ((GridLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                // A staggered grid reports one last position per span, and the largest one
                // decides.
                int[] lastVisiblePositions = new int[((StaggeredGridLayoutManager) layoutManager)
                        .getSpanCount()];
                ((StaggeredGridLayoutManager) layoutManager)
                        .findLastVisibleItemPositions(lastVisiblePositions);
                lastCompletelyVisibleItemPosition = findMaxPosition(lastVisiblePositions);
            } else {
                // Any other layout manager must be a LinearLayoutManager or a subclass of it,
                // otherwise this cast throws.
                lastCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
            }

            int totalItemCount = layoutManager.getItemCount();
            // Holds the number of attached children, not a position; zero means nothing has been
            // laid out yet.
            int lastVisibleItemPosition = layoutManager.getChildCount();
            // With 14 items and last visible position 13, this gives 13 >= 13, which counts as the
            // bottom.
            if (lastVisibleItemPosition > 0 && lastCompletelyVisibleItemPosition >= totalItemCount - 1) {

                isAtBottom = true;
            }
        }
        return isAtBottom;
    }

    private int findMaxPosition(int[] lastPositions) {
        // Reads element 0 first, so the array must not be empty.
        int maxPosition = lastPositions[0];
        for (int value : lastPositions) {

            if (value > maxPosition)
                maxPosition = value;
        }
        return maxPosition;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {

        super.onViewDetachedFromWindow(holder);
        innerAdapter.onViewDetachedFromWindow(holder);
    }

    /**
     * Forwards inner-adapter events to an outer observer, adding a fixed offset to every position
     * so that inner position 0 lands after the headers.
     */
    protected static class PositionOffsetObserver extends RecyclerView.AdapterDataObserver {

        RecyclerView.AdapterDataObserver observer;

        int offset;

        public PositionOffsetObserver(RecyclerView.AdapterDataObserver observer, int offset) {
            this.observer = observer;
            this.offset = offset;
        }

        @Override
        public void onChanged() {
            // A full change carries no positions, so it passes through unchanged.
            observer.onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            observer.onItemRangeChanged(offset + positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            observer.onItemRangeChanged(offset + positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            observer.onItemRangeInserted(offset + positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Both ends of a move are shifted: with offset 2, a move from 0 to 4 is reported as 2
            // to 6.
            observer.onItemRangeMoved(offset + fromPosition, offset + toPosition, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            observer.onItemRangeRemoved(offset + positionStart, itemCount);
        }
    }
}
