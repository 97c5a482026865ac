/*
 * Fills a GridView with emoticon images and types the tapped one into an EditText. loadEmoticons
 * must run first: it attaches an EmoticonAdapter and fills it from
 * EmoticonHelper.getEmoticonItems(), and until then getEmoticonAt returns an empty string. A tap
 * on a cell reads the position stored on its image view and looks up that item's code text. The
 * code is then inserted at the cursor, and the whole text is re-rendered with emoticon images.
 */
package com.yixia.videoeditor.ui.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.ui.helper.EmoticonHelper.EmoticonItem;

import java.util.ArrayList;
import java.util.List;

public class EmoticonPanel {
	private Context context;
	private GridView gridView;
	private EditText editText;
	private EmoticonAdapter adapter;
	private int itemSize;

	public EmoticonPanel(Context context, EditText editText, GridView gridView) {
		this.editText = editText;
		this.context = context;
		this.gridView = gridView;
		// Each cell is one seventh of the screen width, rounded down by integer division, so a
		// 1080 px screen gives 154 px cells.
		itemSize = DeviceUtils.getScreenWidth(context) / 7;
	}
	
	@SuppressLint("NewApi")
	@TargetApi(11)
	public void loadEmoticons() {
		// The adapter starts empty and is attached before items are added, so adding through it
		// updates the grid.
		adapter = new EmoticonAdapter(context, new ArrayList<EmoticonItem>());
		gridView.setAdapter(adapter);

		List<EmoticonItem> emoticonItems = EmoticonHelper.getEmoticonItems();
		
		// ArrayAdapter.addAll exists only from API 11, so older devices add the items one at a
		// time.
		if (DeviceUtils.hasHoneycomb()) {
			adapter.addAll(emoticonItems);
		} else {
			for (EmoticonItem item : emoticonItems) {
				adapter.add(item);
			}
		}
	}

	public String getEmoticonAt(int position) {
		// Returns "" when loadEmoticons has not run, or when position is at or past the item
		// count.
		if (adapter != null && position < adapter.getCount()) {
			EmoticonItem item = adapter.getItem(position);
			return item.text;
		}
		return "";
	}

	public void insertEmoticon(String emoticon) {
		if (context != null && editText != null) {
			int start = editText.getSelectionStart();
			// The code goes in at the selection start. Then the full text, not just the new code,
			// is rebuilt with spans, and the cursor moves to the end even if the code went into
			// the middle. An empty code is still inserted, but the rebuild is skipped.
			editText.getText().insert(start, emoticon);
			String strComment = editText.getText().toString();
			if (!StringUtils.isEmpty(emoticon)) {
				editText.setText(EmoticonHelper.addEmoticonSpans(context,
						strComment));
				Editable etext = editText.getText();
				Selection.setSelection(etext, etext.length());
			}
		}
	}

	class EmoticonAdapter extends ArrayAdapter<EmoticonItem> {
		protected Context context;
		private RelativeLayout.LayoutParams layoutParams;
		private View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the adapter position that getView stored on this image view.
				int position = (Integer) v.getTag();
				String emoticon = getEmoticonAt(position);
				insertEmoticon(emoticon);
			}
		};
		
		public EmoticonAdapter(Context context, List<EmoticonItem> items) {
			super(context, 0, items);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EmoticonItem item = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.grid_item_emoticon, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The position tag is set on every bind, because recycled views still carry the tag of
			// the row they showed before.
			holder.imageView.setTag(position);
			layoutParams = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
			layoutParams.width = itemSize;
			layoutParams.height = itemSize;
			holder.imageView.setLayoutParams(layoutParams);
			holder.imageView.setImageResource(item.resId);
			return convertView;
		}

		private class ViewHolder {
			public ImageView imageView;

			public ViewHolder(View convertView) {
				this.imageView = (ImageView) convertView
						.findViewById(R.id.emticon_image);
				// The shared listener is attached once, when the view is first inflated.
				this.imageView.setOnClickListener(clickListener);
			}
		}
	}
}
