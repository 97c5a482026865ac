/*
 * Feeds a RecyclerView from a list of Placeholder items. Each item's class is mapped to an integer
 * view type, the matching ItemViewHolder is built for that type, and the item is handed to that
 * holder on bind. Callers first pass in listeners, an Activity, a player callback and the item
 * list through setters. createHolder reads those fields when it builds a holder, so they should be
 * set before the list is shown. Window attach events for the description row (type 2) and comment
 * rows (type 8) are forwarded to an AdapterListener, and the find*Index helpers scan positions by
 * view type to locate single rows.
 */
package com.yixia.videoeditor.detail.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.yixia.videoeditor.base.common.misc.Placeholder;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.detail.listener.ClickListeners;
import com.yixia.videoeditor.detail.model.AtUserItem;
import com.yixia.videoeditor.detail.model.CommentItem;
import com.yixia.videoeditor.detail.model.DividerItem;
import com.yixia.videoeditor.detail.model.FooterItem;
import com.yixia.videoeditor.detail.model.LoadMoreItem;
import com.yixia.videoeditor.detail.model.LoadingStatusItem;
import com.yixia.videoeditor.detail.model.NoCommentItem;
import com.yixia.videoeditor.detail.model.PositionItem;
import com.yixia.videoeditor.detail.model.ReplyItem;
import com.yixia.videoeditor.detail.model.ReplyItemData;
import com.yixia.videoeditor.detail.model.TagItemData;
import com.yixia.videoeditor.detail.model.VideoBriefItem;
import com.yixia.videoeditor.detail.model.VideoDescItem;
import com.yixia.videoeditor.detail.model.VideoInfoItem;
import com.yixia.videoeditor.detail.model.VideoTitleItem;
import com.yixia.videoeditor.detail.model.WhiteSpaceItem;
import com.yixia.videoeditor.detail.viewholder.AboutVideoViewHolder;
import com.yixia.videoeditor.detail.viewholder.AuthorViewHolder;
import com.yixia.videoeditor.detail.viewholder.AutoPlayViewHolder;
import com.yixia.videoeditor.detail.viewholder.CommentCountViewHolder;
import com.yixia.videoeditor.detail.viewholder.CommentErrorViewHolder;
import com.yixia.videoeditor.detail.viewholder.CommentViewHolder;
import com.yixia.videoeditor.detail.viewholder.LineSpaceViewHolder;
import com.yixia.videoeditor.detail.viewholder.LoadMoreViewHolder;
import com.yixia.videoeditor.detail.viewholder.NoCommentViewHolder;
import com.yixia.videoeditor.detail.viewholder.ReplyDescViewHolder;
import com.yixia.videoeditor.detail.viewholder.ReplyViewHolder;
import com.yixia.videoeditor.detail.viewholder.TagViewHolder;
import com.yixia.videoeditor.detail.viewholder.TitleViewHolder;
import com.yixia.videoeditor.detail.viewholder.VideoDescViewHolder;
import com.yixia.videoeditor.detail.viewholder.VideoTitleViewHolder;
import com.yixia.videoeditor.detail.viewholder.WhiteSpaceViewHolder;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;

import java.util.List;

public class DetailAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller: setItems stores this list reference and clearItems empties it in
     * place. Neither of them tells the RecyclerView, so the caller must issue the notify call
     * afterwards.
     */
    public List<Placeholder> items;
    public View.OnClickListener onItemClickListener;
    public FeedViewHelper.LikeCallback player;
    public DetailAdapter.AdapterListener adapterListener;
    /**
     * The listener fields from here down are read only in createHolder, so a setter called after a
     * holder exists does not reach that holder.
     */
    private View.OnClickListener expandClickListener;
    private View.OnClickListener retryClickListener;
    private View.OnClickListener moreClickListener;
    private View.OnClickListener collapseClickListener;
    private AuthorViewHolder.ActionCallback shortcutListener;
    private ItemViewHolder.OnItemClickListener titleBinder;
    private ItemViewHolder.OnItemClickListener headerBinder;
    private ItemViewHolder.OnItemClickListener footerBinder;
    private ItemViewHolder.OnItemClickListener loadingBinder;
    private ItemViewHolder.OnItemClickListener emptyBinder;
    private ClickListeners.MenuClickListener noteListener;
    private ClickListeners.ItemClickListener shareListener;
    private ClickListeners.ButtonClickListener deleteListener;
    private Activity activity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder returns only ItemViewHolder instances.
        bindItem((ItemViewHolder<Placeholder>) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // RecyclerView passes an empty payload list when a full rebind is needed, so the holder's
        // payload overload must handle that case as well.
        bindItemWithPayloads((ItemViewHolder<Placeholder>) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachHolder((ItemViewHolder<Placeholder>) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((ItemViewHolder<Placeholder>) holder);
    }

    public void setHeaderBinder(ItemViewHolder.OnItemClickListener headerBinder) {
        this.headerBinder = headerBinder;
    }

    public void setFooterBinder(ItemViewHolder.OnItemClickListener footerBinder) {
        this.footerBinder = footerBinder;
    }

    public void setPlayer(FeedViewHelper.LikeCallback player) {
        this.player = player;
    }

    public void setLoadingBinder(ItemViewHolder.OnItemClickListener loadingBinder) {
        this.loadingBinder = loadingBinder;
    }

    public void setTitleBinder(ItemViewHolder.OnItemClickListener titleBinder) {
        this.titleBinder = titleBinder;
    }

    public void setEmptyBinder(ItemViewHolder.OnItemClickListener emptyBinder) {
        this.emptyBinder = emptyBinder;
    }

    public void setItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setMoreClickListener(View.OnClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setExpandClickListener(View.OnClickListener expandClickListener) {
        this.expandClickListener = expandClickListener;
    }

    public void setDeleteListener(ClickListeners.ButtonClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setShareListener(ClickListeners.ItemClickListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setRetryClickListener(View.OnClickListener retryClickListener) {
        this.retryClickListener = retryClickListener;
    }

    public void setNoteListener(ClickListeners.MenuClickListener noteListener) {
        this.noteListener = noteListener;
    }

    public void setCollapseClickListener(View.OnClickListener collapseClickListener) {
        this.collapseClickListener = collapseClickListener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public void setShortcutListener(AuthorViewHolder.ActionCallback shortcutListener) {
        this.shortcutListener = shortcutListener;
    }

    /**
     * Stores the reference without copying it or notifying, so later edits to the caller's list
     * are seen by the adapter directly.
     */
    public void setItems(List<Placeholder> items) {
        this.items = items;
    }

    public void clearItems() {
        // The null guard lets this run before setItems. The clear also empties the caller's list,
        // because it is the same object.
        if (null != items && items.size() > 0) {
            items.clear();
        }
    }

    public List<Placeholder> getItems() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order and the first match wins, so an item that passes more than one
        // instanceof test gets the earlier type. Example: a CommentItem yields 8, which
        // createHolder turns into a CommentViewHolder and attachHolder reports through
        // onCommentAttached.
        Placeholder placeholder = getItem(position);
        if (placeholder instanceof ReplyItem) {
            return 0;
        } else if (placeholder instanceof TagItemData) {
            return 1;
        } else if (placeholder instanceof VideoDescItem) {
            return 2;
        } else if (placeholder instanceof VideoBriefItem) {
            return 3;
        } else if (placeholder instanceof DividerItem) {
            return 4;
        } else if (placeholder instanceof VideoInfoItem) {
            return 5;
        } else if (placeholder instanceof LoadMoreItem) {
            return 6;
        } else if (placeholder instanceof PositionItem) {
            return 7;
        } else if (placeholder instanceof CommentItem) {
            return 8;
        } else if (placeholder instanceof FooterItem) {
            return 9;
        } else if (placeholder instanceof VideoTitleItem) {
            return 10;
        } else if (placeholder instanceof NoCommentItem) {
            return 11;
        } else if (placeholder instanceof WhiteSpaceItem) {
            return 12;
        } else if (placeholder instanceof LoadingStatusItem) {
            return 13;
        } else if (placeholder instanceof ReplyItemData) {
            return 14;
        } else if (placeholder instanceof AtUserItem) {
            return 15;
        }
        // Any other item falls back to the base Adapter value, 0, and so gets the holder built for
        // ReplyItem.
        return super.getItemViewType(position);
    }

    /**
     * Every value from 0 to 15 that getItemViewType can return has a case, so the null default is
     * reached only for a type not produced by this adapter. Each holder receives whatever listener
     * values are stored at the moment it is created.
     */
    public ItemViewHolder<Placeholder> createHolder(ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder = null;
        switch (viewType) {
            case 5:
                viewHolder = new AboutVideoViewHolder(parent).setItemClickListener(moreClickListener);
                break;
            case 3:
                viewHolder = new AuthorViewHolder(parent).setActionListener(shortcutListener).setOnItemClickListener(emptyBinder);
                break;
            case 4:
                viewHolder = new AutoPlayViewHolder(parent);
                break;
            case 7:
                viewHolder = new CommentCountViewHolder(parent);
                break;
            case 8:
                // setOnItemClickListener appears twice with different argument types, and Java
                // picks each overload from its argument's type, so both listeners go into the
                // chain.
                viewHolder = new CommentViewHolder(parent)
                        .setOnItemClickListener(shareListener)
                        .setVideoPlayCallback(player)
                        .setDeleteClickListener(noteListener)
                        .setReplyDescClickListener(collapseClickListener)
                        .setBubbleClickListener(deleteListener)
                        .setOnItemClickListener(loadingBinder);
                break;
            case 9:
                viewHolder = new LineSpaceViewHolder(parent);
                break;
            case 0:
                // setActivity must be called before this row is first created, since the Activity
                // is handed over only here.
                viewHolder = new TitleViewHolder(parent)
                        .setClickListener(retryClickListener)
                        .setActivity(activity)
                        .setOnItemClickListener(headerBinder);
                break;
            case 1:
                viewHolder = new TagViewHolder(parent).setTagClickListener(retryClickListener);
                break;
            case 2:
                viewHolder = new VideoDescViewHolder(parent).setClickListener(onItemClickListener);
                break;
            case 10:
                viewHolder = new VideoTitleViewHolder(parent);
                break;
            case 6:
                viewHolder = new LoadMoreViewHolder(parent).setOnItemClickListener(titleBinder);
                break;
            case 11:
                viewHolder = new NoCommentViewHolder(parent).setOnItemClickListener(footerBinder);
                break;
            case 12:
                viewHolder = new WhiteSpaceViewHolder(parent);
                break;
            case 13:
                viewHolder = new CommentErrorViewHolder(parent).setRetryListener(expandClickListener);
                break;
            case 14:
                viewHolder = new ReplyViewHolder(parent).setOnItemClickListener(shareListener).setOnItemClickListener(loadingBinder);
                break;
            case 15:
                viewHolder = new ReplyDescViewHolder(parent).setOnItemClickListener(loadingBinder);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    public void bindItem(ItemViewHolder<Placeholder> holder, int position) {
        // getItem does no bounds or null check, but RecyclerView binds only positions below
        // getItemCount.
        holder.bindData(getItem(position));
    }

    public void bindItemWithPayloads(ItemViewHolder<Placeholder> holder, int position, List<Object> payloads) {
        holder.bindData(getItem(position), payloads);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can lay out before setItems is called.
        return items != null ? items.size() : 0;
    }

    public Placeholder getItem(int position) {
        return items.get(position);
    }

    public void detachHolder(ItemViewHolder<Placeholder> holder) {
        // Dispatches on the view type stored in the holder rather than on the current item, so it
        // still works after the item has left the list. adapterListener is called without a null
        // check, so it must be set before a type 2 row leaves the window.
        super.onViewDetachedFromWindow(holder);
        switch (holder.getItemViewType()) {
            case 2:
                adapterListener.onDescDetached();
                break;
            default:
                break;
        }
    }

    public void attachHolder(ItemViewHolder<Placeholder> holder) {
        // adapterListener must be set before any description or comment row attaches, because it
        // is called here without a null check.
        super.onViewAttachedToWindow(holder);
        switch (holder.getItemViewType()) {
            case 2:
                adapterListener.onDescAttached();
                break;
            case 8:
                adapterListener.onCommentAttached();
                break;
            default:
                break;
        }
    }

    // First position of view type 7, or 0 if there is none.
    public int findDividerIndex() {
        // Each step runs the whole instanceof chain through getItemViewType. A match at position 0
        // and no match at all both return 0.
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemViewType(i) == 7) {
                return i;
            }
        }
        return 0;
    }

    // First position of view type 2, or 0 if there is none.
    public int findStatusIndex() {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemViewType(i) == 2) {
                return i;
            }
        }
        return 0;
    }

    // First position of view type 3, or 0 if there is none.
    public int findNoteIndex() {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemViewType(i) == 3) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Receives attach and detach events for the description row, but only attach events for
     * comment rows.
     */
    public interface AdapterListener {
        void onDescAttached();

        void onDescDetached();

        void onCommentAttached();
    }
}
