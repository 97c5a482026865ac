/*
 * Binds a CommentItem into a comment row and routes clicks on its parts to separately set
 * listeners. initViews finds the views once and attaches click handlers that read the listener
 * fields only when clicked, so the chained setters work whenever they are called. Each handler
 * first takes the row's adapter position and drops the click if that position is negative.
 * bindComment fills the text, avatar, like button and delete visibility on every bind, so a reused
 * row never keeps values from an earlier comment.
 */
package com.yixia.videoeditor.detail.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.commom.utils.DateUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.listener.ClickListeners;
import com.yixia.videoeditor.detail.model.CommentItem;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;

/**
 * A comment row: avatar, nickname, time, text, like button, delete button and (in the detail list)
 * a reply button. The listeners get the adapter position of the row: the text goes to the item
 * listener, the avatar and nickname to the bubble listener (open the author), the delete button
 * (shown only for deletable comments) to the delete listener, and the reply button to the
 * reply-desc listener, whose clicked view carries the position as its tag.
 */
public class CommentViewHolder extends ItemViewHolder {

	protected SimpleDraweeView headerIcon;
	protected TextView nameText;
	protected TextView timeText;
	protected TextView contentText;
	protected LinearLayout likeLayout;
	protected ImageView likeIcon;
	protected TextView likeCountText;
	protected TextView deleteText;
	/** Reply button; only the detail list's layout has one. */
	protected TextView replyDescText;

	/**
	 * The click listeners are read only when a click happens; likeCallback, by contrast, is passed
	 * to the like button at bind time, so it must be set before binding.
	 */
	private ClickListeners.ItemClickListener itemClickListener;
	private FeedViewHelper.LikeCallback likeCallback;
	private ClickListeners.MenuClickListener deleteClickListener;
	private View.OnClickListener replyDescClickListener;
	private ClickListeners.ButtonClickListener bubbleClickListener;

	public CommentViewHolder(ViewGroup parent) {
		this(parent, R.layout.detail_item_comment);
	}

	/**
	 * Lets subclasses reuse all the binding with their own layout, provided it has the same view
	 * ids; the reply view is the only optional one.
	 */
	protected CommentViewHolder(ViewGroup parent, int layoutId) {
		super(parent, layoutId);
	}

	@Override
	protected void initViews() {
		headerIcon = (SimpleDraweeView) findViewById(R.id.comment_icon);
		nameText = (TextView) findViewById(R.id.comment_nick);
		timeText = (TextView) findViewById(R.id.comment_time);
		contentText = (TextView) findViewById(R.id.comment_content);
		likeLayout = (LinearLayout) findViewById(R.id.comment_like_layout);
		likeIcon = (ImageView) findViewById(R.id.comment_like_icon);
		likeCountText = (TextView) findViewById(R.id.comment_like_count);
		deleteText = (TextView) findViewById(R.id.comment_delete);
		replyDescText = (TextView) findViewById(R.id.comment_reply_desc);

		contentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A negative position means the row has no valid adapter position at this moment,
				// so the click is ignored instead of reaching the listener with a bad index.
				int position = getAdapterPosition();
				if (position >= 0 && itemClickListener != null) {
					itemClickListener.onClick(position);
				}
			}
		});
		View.OnClickListener authorClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = getAdapterPosition();
				if (position >= 0 && bubbleClickListener != null) {
					bubbleClickListener.onClick(position);
				}
			}
		};
		headerIcon.setOnClickListener(authorClick);
		nameText.setOnClickListener(authorClick);
		deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = getAdapterPosition();
				if (position >= 0 && deleteClickListener != null) {
					deleteClickListener.onClick(position);
				}
			}
		});
		// The null check covers layouts without the reply button, such as the reply row's, which
		// then simply get no handler.
		if (replyDescText != null) {
			replyDescText.setText(R.string.fragmentdetail_reply);
			replyDescText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = getAdapterPosition();
					if (position >= 0 && replyDescClickListener != null) {
						// This listener only receives the clicked view, so the position travels as
						// its tag; the receiver must read it back as an Integer.
						v.setTag(position);
						replyDescClickListener.onClick(v);
					}
				}
			});
		}
	}

	public CommentViewHolder setOnItemClickListener(ClickListeners.ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
		return this;
	}

	public CommentViewHolder setVideoPlayCallback(FeedViewHelper.LikeCallback likeCallback) {
		this.likeCallback = likeCallback;
		return this;
	}

	public CommentViewHolder setDeleteClickListener(ClickListeners.MenuClickListener deleteClickListener) {
		this.deleteClickListener = deleteClickListener;
		return this;
	}

	public CommentViewHolder setReplyDescClickListener(View.OnClickListener replyDescClickListener) {
		this.replyDescClickListener = replyDescClickListener;
		return this;
	}

	public CommentViewHolder setBubbleClickListener(ClickListeners.ButtonClickListener bubbleClickListener) {
		this.bubbleClickListener = bubbleClickListener;
		return this;
	}

	@Override
	public void onBindItem(Object itemData) {
		bindComment((CommentItem) itemData);
	}

	public void bindComment(CommentItem item) {
		nameText.setText(item.nick);
		// The avatar is requested at a fixed 72 by 72 size.
		ImageLoader.displayImageSized(headerIcon, ImageLoader.parseUri(item.icon), 72, 72);
		timeText.setText(DateUtils.formatTimeAgo(item.createTime, getContext()));
		// A reply to someone gets a prefix: with toNick "Amy" and content "hi", the text reads as
		// the reply string, then "@Amy: hi"; without toNick only "hi" is shown.
		if (StringUtils.isNotEmpty(item.toNick)) {
			contentText.setText(getContext().getString(R.string.fragmentdetail_reply) + "@" + item.toNick + ": "
					+ item.content);
		} else {
			contentText.setText(item.content);
		}
		// The like count, icon and layout are handled by FeedViewHelper together with
		// likeCallback, which may still be null if the setter was never called.
		FeedViewHelper.bindLikeButton(getContext(), likeCountText, likeIcon, item, likeCallback, likeLayout);
		// Visibility is set on every bind in both directions, because a recycled row may come from
		// a deletable comment.
		deleteText.setVisibility(item.deletable ? View.VISIBLE : View.GONE);
	}
}
