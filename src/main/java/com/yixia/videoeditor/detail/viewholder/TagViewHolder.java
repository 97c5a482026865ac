/*
 * Builds one clickable "#name#" label per topic each time an item is bound. The clicked label
 * reaches the tag click listener set through the chained setter, with the bare topic name readable
 * from the view's tag. Set the listener before or after binding; the labels only read the field at
 * click time.
 */
package com.yixia.videoeditor.detail.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.detail.model.TagItemData;

/**
 * The video's topics as a row of "#name#" labels. A click on a label goes to the tag click
 * listener; the clicked view carries the topic name as its tag.
 */
public class TagViewHolder extends ItemViewHolder {

	private LinearLayout tagLayout;
	private View.OnClickListener tagClickListener;

	public TagViewHolder(ViewGroup parent) {
		super(parent, R.layout.detail_item_tag);
	}

	@Override
	protected void initViews() {
		tagLayout = (LinearLayout) findViewById(R.id.detail_tag_layout);
	}

	public TagViewHolder setTagClickListener(View.OnClickListener tagClickListener) {
		this.tagClickListener = tagClickListener;
		return this;
	}

	@Override
	public void onBindItem(Object itemData) {
		TagItemData tagItem = (TagItemData) itemData;
		// Holders are recycled, so labels from the previous item are cleared first; without this a
		// rebound row would keep the old topics and add the new ones after them.
		tagLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (String tag : tagItem.tags) {
			TextView tagText = (TextView) inflater.inflate(R.layout.detail_item_tag_label, tagLayout, false);
			tagText.setText("#" + tag + "#");
			// The tag holds the name without the surrounding '#', so the listener gets the raw
			// topic rather than the displayed text.
			tagText.setTag(tag);
			tagText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The field is read at click time, so a listener set after binding still
					// receives clicks, and clicks before any listener is set are dropped.
					if (tagClickListener != null) {
						tagClickListener.onClick(v);
					}
				}
			});
			tagLayout.addView(tagText);
		}
	}
}
