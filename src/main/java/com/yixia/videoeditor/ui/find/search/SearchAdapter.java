/*
 * Shows the search screen's history and shortcut rows in a RecyclerView, choosing a holder for
 * each row from the view type on each SearchHistoryItem. setItems copies the rows in.
 * createItemHolder builds the matching holder and attaches the listener for its kind.
 * bindItemHolder passes the row at a position to that holder's bindData.
 */
package com.yixia.videoeditor.ui.find.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.yixia.videoeditor.base.common.misc.Placeholder;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder.OnItemClickListener;
import com.yixia.videoeditor.ui.find.search.holder.ClearHistoryHolder;
import com.yixia.videoeditor.ui.find.search.holder.HistoryHolder;
import com.yixia.videoeditor.ui.find.search.holder.HotSearchAllHolder;
import com.yixia.videoeditor.ui.find.search.model.SearchHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter{
    
    /**
     * setItems replaces these contents, and the caller's list is never kept.
     */
    private List<Placeholder> items = new ArrayList<Placeholder>();

    
    //点击事件
    private View.OnClickListener clickListener;
    
    private OnItemClickListener historyListener;
    
    private OnItemClickListener clearListener;
    
    private OnItemClickListener hotListener;
    
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItemHolder((ItemViewHolder<Placeholder>) holder, position);
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		return createItemHolder(viewGroup, type);
	}

	public void setItems(List<Placeholder> items) {
        // No notify call is made here, so callers must notify the RecyclerView after replacing
        // rows; a null list throws from addAll.
        this.items.clear();
        this.items.addAll(items);
    }

	public void setHistoryListener(OnItemClickListener listener) {
        this.historyListener = listener;
    }
	
	public void setClearListener(OnItemClickListener listener) {
		this.clearListener = listener;
	}
	
	public void setHotListener(OnItemClickListener listener) {
		this.hotListener = listener;
	}
    
	public void setOnItemClickListener(View.OnClickListener listener){
		this.clickListener = listener;
	}
	
    /**
     * Type 0 gives a history entry, 1 the clear-history row and 2 the all-hot-searches row; any
     * other type leaves the holder null. Listeners are read at this point, so they must be set
     * before holders are created.
     */
    public ItemViewHolder<Placeholder> createItemHolder(ViewGroup parent, int type) {
        ItemViewHolder<Placeholder> holder = null;
        switch (type) {
            case 0:
                //历史记录
                holder = (ItemViewHolder) new HistoryHolder(parent).setDeleteClickListener(clickListener).setOnItemClickListener(this.historyListener);
                break;
            case 1:
            	//删除历史
            	holder = (ItemViewHolder) new ClearHistoryHolder(parent).setOnItemClickListener(this.clearListener);
				break;
            case 2:
            	//全部热搜
            	holder = (ItemViewHolder) new HotSearchAllHolder(parent).setOnItemClickListener(this.hotListener);
			default:
                break;
        }
        return holder;
    }
    
    public int getItemViewType(int position) {
        Placeholder placeholder = getItem(position);
        // Other rows fall back to the base adapter's default type 0 and are built as history
        // entries.
        if (placeholder instanceof SearchHistoryItem) {
        	 return ((SearchHistoryItem)placeholder).viewType;
        }
        return super.getItemViewType(position);
    }
    
    public void bindItemHolder(ItemViewHolder<Placeholder> holder, int position) {
        holder.bindData(getItem(position));
    }

    public int getItemCount() {
        return items.size();
    }

    public Placeholder getItem(int position) {
        return items.get(position);
    }

}
