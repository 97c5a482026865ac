/*
 * Feeds a RecyclerView from a list of comment-related Placeholder rows. Each item's class maps to
 * one of six view types, the matching ItemViewHolder is built with the stored listeners, and the
 * item is bound to it. Listeners and the player callback come in through setters and are read only
 * when a holder is created, so they need to be set before the list is shown. The item list starts
 * empty and is replaced whole by setItems, and the adapter never calls notify itself.
 */
package com.yixia.videoeditor.detail.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.yixia.videoeditor.base.common.misc.Placeholder;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.detail.listener.ClickListeners;
import com.yixia.videoeditor.detail.model.ChildCommentItem;
import com.yixia.videoeditor.detail.model.LoadingStatusItem;
import com.yixia.videoeditor.detail.model.NoCommentItem;
import com.yixia.videoeditor.detail.model.PageIndexItem;
import com.yixia.videoeditor.detail.model.PlaceholderItem;
import com.yixia.videoeditor.detail.model.TopCommentItem;
import com.yixia.videoeditor.detail.viewholder.CommentErrorViewHolder;
import com.yixia.videoeditor.detail.viewholder.NoReplyCommentViewHolder;
import com.yixia.videoeditor.detail.viewholder.ReplyCommentViewHolder;
import com.yixia.videoeditor.detail.viewholder.ReplyCountViewHolder;
import com.yixia.videoeditor.detail.viewholder.ReplySpaceViewHolder;
import com.yixia.videoeditor.detail.viewholder.RootCommentViewHolder;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;

import java.util.ArrayList;
import java.util.List;

public class DetailSectionAdapter extends RecyclerView.Adapter {

    /**
     * Starts as an empty list so that getItemCount can call size() without a null check. setItems
     * replaces this reference without copying the list.
     */
    public List<Placeholder> items = new ArrayList<>();
    public FeedViewHelper.LikeCallback player;
    private ClickListeners.ItemClickListener shareListener;
    private ClickListeners.ButtonClickListener deleteListener;
    private ClickListeners.MenuClickListener noteListener;
    private View.OnClickListener clickListener;
    private ItemViewHolder.OnItemClickListener headerBinder;
    private ItemViewHolder.OnItemClickListener footerBinder;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder<Placeholder>) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItemWithPayloads((ItemViewHolder<Placeholder>) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setShareListener(ClickListeners.ItemClickListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setPlayer(FeedViewHelper.LikeCallback player) {
        this.player = player;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setHeaderBinder(ItemViewHolder.OnItemClickListener headerBinder) {
        this.headerBinder = headerBinder;
    }

    public void setDeleteListener(ClickListeners.ButtonClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setNoteListener(ClickListeners.MenuClickListener noteListener) {
        this.noteListener = noteListener;
    }

    public void setFooterBinder(ItemViewHolder.OnItemClickListener footerBinder) {
        this.footerBinder = footerBinder;
    }

    @Override
    public int getItemViewType(int position) {
        // The first matching instanceof test wins. Any other item falls back to the base value 0
        // and gets the holder built for ChildCommentItem.
        Placeholder placeholder = getItem(position);
        if (placeholder instanceof ChildCommentItem) {
            return 0;
        } else if (placeholder instanceof PlaceholderItem) {
            return 1;
        } else if (placeholder instanceof LoadingStatusItem) {
            return 2;
        } else if (placeholder instanceof NoCommentItem) {
            return 3;
        } else if (placeholder instanceof TopCommentItem) {
            return 4;
        } else if (placeholder instanceof PageIndexItem) {
            return 5;
        }
        return super.getItemViewType(position);
    }

    /**
     * Types 4 and 0 get identical listener chains and differ only in holder class. The two
     * setOnItemClickListener calls take different argument types, so each overload is chosen by
     * type. Every type from 0 to 5 has a case.
     */
    public ItemViewHolder<Placeholder> createHolder(ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder = null;
        switch (viewType) {
            case 4:
                viewHolder = new RootCommentViewHolder(parent)
                        .setOnItemClickListener(shareListener)
                        .setVideoPlayCallback(player)
                        .setDeleteClickListener(noteListener)
                        .setBubbleClickListener(deleteListener)
                        .setOnItemClickListener(headerBinder);
                break;
            case 1:
                viewHolder = new ReplySpaceViewHolder(parent);
                break;
            case 5:
                viewHolder = new ReplyCountViewHolder(parent);
                break;
            case 2:
                // The error row's retry action uses the listener passed to setClickListener.
                viewHolder = new CommentErrorViewHolder(parent).setRetryListener(clickListener);
                break;
            case 3:
                viewHolder = new NoReplyCommentViewHolder(parent).setOnItemClickListener(footerBinder);
                break;
            case 0:
                viewHolder = new ReplyCommentViewHolder(parent)
                        .setOnItemClickListener(shareListener)
                        .setVideoPlayCallback(player)
                        .setDeleteClickListener(noteListener)
                        .setBubbleClickListener(deleteListener)
                        .setOnItemClickListener(headerBinder);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    public void bindItem(ItemViewHolder<Placeholder> holder, int position) {
        // Positions come from RecyclerView and stay below getItemCount, so getItem does no bounds
        // check.
        holder.bindData(getItem(position));
    }

    public void bindItemWithPayloads(ItemViewHolder<Placeholder> holder, int position, List<Object> payloads) {
        holder.bindData(getItem(position), payloads);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Placeholder getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<Placeholder> items) {
        // The caller must notify the RecyclerView after replacing the list.
        this.items = items;
    }

    public List<Placeholder> getItems() {
        return items;
    }
}
