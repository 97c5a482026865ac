/*
 * Shows the comment count in the comment header row, read from PositionItem.position.
 */
package com.yixia.videoeditor.detail.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.detail.model.PositionItem;

public class CommentCountViewHolder extends ItemViewHolder{

	private TextView commentCountText;

	@Override
	public void onBindItem(Object itemData) {
		bindCommentCount((PositionItem) itemData);
	}

	public CommentCountViewHolder(View itemView) {
		super((ViewGroup) itemView, R.layout.videodetail_item_comment_header);
	}

	@Override
	protected void initViews() {
		commentCountText = (TextView) findViewById(R.id.comment_count);
	}

	public void bindCommentCount(PositionItem positionItem) {
		updateCount(positionItem.position);
	}

	private void updateCount(int position) {
		// Zero shows a single space instead of 0; any other value gets a leading space, so 12
		// becomes " 12".
		commentCountText.setText(position == 0 ? " " : (" " + position));
	}

}
