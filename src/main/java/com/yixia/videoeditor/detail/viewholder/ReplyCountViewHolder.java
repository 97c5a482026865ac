/*
 * Shows the reply count header, taking the number from PageIndexItem.getPage().
 */
package com.yixia.videoeditor.detail.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.detail.model.PageIndexItem;

public class ReplyCountViewHolder extends ItemViewHolder {
	private TextView replyCountText;

	@Override
	public void onBindItem(Object itemData) {
		PageIndexItem pageItem = (PageIndexItem) itemData;
		bindReplyCount(pageItem);
	}


	public ReplyCountViewHolder(View itemView) {
		super((ViewGroup) itemView, R.layout.detail_item_reply_comment_count_desc);
	}

	@Override
	protected void initViews() {
		replyCountText = (TextView) findViewById(R.id.tv_reply_count_desc);
	}

	public void bindReplyCount(PageIndexItem pageItem) {
		updateCountText(pageItem);
	}

	private void updateCountText(PageIndexItem pageItem) {
		int page = pageItem.getPage();
		// A fixed prefix is always shown, and a non-zero count adds the number and a fixed suffix;
		// so 5 gives the prefix, 5 and the suffix, while 0 gives the prefix alone.
		replyCountText.setText("\u5168\u90e8\u56de\u590d" + (page == 0 ? "" : (page + "\u6761")));
	}
}
