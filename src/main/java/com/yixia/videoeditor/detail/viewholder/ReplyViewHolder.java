/*
 * Shows one reply as a single text line built from its CommentItem, and sends clicks on that text
 * to the item listener with the row's adapter position. The handler attached in initViews reads
 * the listener field at click time, so the setter can be called at any point. Clicks are dropped
 * while the position is negative.
 */
package com.yixia.videoeditor.detail.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.listener.ClickListeners;
import com.yixia.videoeditor.detail.model.CommentItem;
import com.yixia.videoeditor.detail.model.ReplyItemData;

/**
 * One reply shown under its comment in the detail list, as "nick: text" (or "nick reply @other:
 * text"). A click on the text goes to the item listener with the row's adapter position.
 */
public class ReplyViewHolder extends ItemViewHolder {

	private TextView replyText;
	private ClickListeners.ItemClickListener itemClickListener;

	public ReplyViewHolder(ViewGroup parent) {
		super(parent, R.layout.detail_item_reply);
	}

	@Override
	protected void initViews() {
		replyText = (TextView) findViewById(R.id.reply_content);
		replyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = getAdapterPosition();
				if (position >= 0 && itemClickListener != null) {
					itemClickListener.onClick(position);
				}
			}
		});
	}

	public ReplyViewHolder setOnItemClickListener(ClickListeners.ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
		return this;
	}

	@Override
	public void onBindItem(Object itemData) {
		// The item must be a ReplyItemData; its reply may be null.
		CommentItem reply = ((ReplyItemData) itemData).reply;
		if (reply == null) {
			// The text is cleared rather than left alone, so a reused row does not keep showing
			// the previous reply.
			replyText.setText("");
			return;
		}
		StringBuilder text = new StringBuilder();
		text.append(reply.nick);
		// Unlike CommentViewHolder, the nick leads the line and a space separates it from the
		// reply prefix: nick "Bo", toNick "Amy" and content "ok" give "Bo", then the reply string,
		// then "@Amy: ok", while with no toNick the result is "Bo: ok".
		if (StringUtils.isNotEmpty(reply.toNick)) {
			text.append(" ").append(getContext().getString(R.string.fragmentdetail_reply)).append("@").append(reply.toNick);
		}
		text.append(": ").append(reply.content);
		replyText.setText(text.toString());
	}
}
