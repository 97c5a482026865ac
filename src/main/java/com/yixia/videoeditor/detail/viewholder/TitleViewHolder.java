/*
 * Shows a section title with a fixed reply action. A tap on the action first passes through a
 * sign-in check on the activity given by setActivity, then reaches the click listener. Both
 * setters return the holder for chaining and may be called in any order, because the tap handler
 * reads the fields only when it runs.
 */
package com.yixia.videoeditor.detail.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.helper.LoginHelper;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.detail.model.ReplyItem;

/**
 * Section title of the detail list (ReplyItem.title) with a "write a comment" action. The action
 * asks a signed-out user to sign in first (through the activity), then calls the click listener.
 */
public class TitleViewHolder extends ItemViewHolder {

	private TextView titleText;
	private TextView actionText;
	private View.OnClickListener clickListener;
	private Activity activity;

	public TitleViewHolder(ViewGroup parent) {
		super(parent, R.layout.detail_item_title);
	}

	@Override
	protected void initViews() {
		titleText = (TextView) findViewById(R.id.detail_title);
		actionText = (TextView) findViewById(R.id.detail_title_action);
		// The action text and its handler are set once when the views are created, not on each
		// bind, since they never depend on the item.
		actionText.setText(R.string.fragmentdetail_reply);
		actionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no activity set, the sign-in check is skipped and the listener runs
				// straight away; when checkLogin returns false, the tap stops here and the
				// listener is not called.
				if (activity != null && !LoginHelper.checkLogin(activity)) {
					return;
				}
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});
	}

	public TitleViewHolder setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		return this;
	}

	public TitleViewHolder setActivity(Activity activity) {
		this.activity = activity;
		return this;
	}

	@Override
	public void onBindItem(Object itemData) {
		// Only the title changes per item; itemData must be a ReplyItem, or the cast throws.
		titleText.setText(((ReplyItem) itemData).title);
	}
}
