/*
 * Fills the line that opens all replies of a comment, showing a count when one is known. The count
 * comes from the bound AtUserItem's parent.
 */
package com.yixia.videoeditor.detail.viewholder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.detail.model.AtUserItem;

/**
 * The line under a comment's first replies that opens all of them ("all N replies"); the row
 * click goes to the item click listener.
 */
public class ReplyDescViewHolder extends ItemViewHolder {

	private TextView descText;

	public ReplyDescViewHolder(ViewGroup parent) {
		super(parent, R.layout.detail_item_reply_desc);
	}

	@Override
	protected void initViews() {
		descText = (TextView) findViewById(R.id.reply_desc);
	}

	@Override
	public void onBindItem(Object itemData) {
		AtUserItem item = (AtUserItem) itemData;
		// A missing parent counts as zero replies, so the line falls back to the plain text
		// without a number.
		int count = item.parent != null ? item.parent.replyCount : 0;
		// With a replyCount of 12 the formatted string gets 12 as its argument; with 0 the
		// unformatted string is used.
		descText.setText(count == 0 ? descText.getContext().getString(R.string.detail_all_replies)
				: descText.getContext().getString(R.string.detail_all_replies_count, count));
	}
}
