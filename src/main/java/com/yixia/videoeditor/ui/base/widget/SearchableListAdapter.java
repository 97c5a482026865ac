/*
 * Adds a search box to the filterable adapter. It listens to the edit field's text, runs the
 * filter on each change once loading has finished, and applies the remembered text again after
 * every load result. It also shows a clear icon as the field's right-hand drawable while text is
 * present, and a touch released near the right edge clears the text as if that icon were tapped.
 */
package com.yixia.videoeditor.ui.base.widget;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;

import java.util.List;

public abstract class SearchableListAdapter<T> extends FilterableListAdapter<T> implements TextWatcher {

	protected EditText searchEdit;
	protected TextView searchHint;

	private Drawable clearIconEmpty;
	private Drawable clearIcon;

	private View.OnTouchListener clearTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			boolean consume = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// The clear zone is the rightmost 38 density-independent pixels; at density 2 on a
				// 600-pixel-wide field, any release past x 524 counts.
				if ((int) event.getX() > view.getWidth() - 38 * DeviceUtils.getScreenDensity(view.getContext())) {
					if (!TextUtils.isEmpty(searchEdit.getText())) {
						searchEdit.setText("");
						// The input type is restored after the event is passed on, so the field
						// keeps its normal keyboard afterwards.
						int t = searchEdit.getInputType();
						searchEdit.setInputType(InputType.TYPE_NULL);
						searchEdit.onTouchEvent(event);// 清空时不弹出软键盘
						searchEdit.setInputType(t);
						consume = true;
					}
				}
				break;
			}
			return consume;
		}
	};

	/**
	 * Records which icon is shown so the drawable is set only when the text switches between empty
	 * and non-empty.
	 */
	private boolean textEmpty = true;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		searchEdit = (EditText) view.findViewById(android.R.id.edit);
		searchEdit.addTextChangedListener(this);
		searchEdit.setOnTouchListener(clearTouchListener);

		Resources resources = getResources();
		clearIconEmpty = resources.getDrawable(R.drawable.transparent);
		clearIcon = resources.getDrawable(R.drawable.txt_search_clear);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (TextUtils.isEmpty(s)) {
			if (!textEmpty) {
				searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, clearIconEmpty, null);
				textEmpty = true;
			}
		} else if (textEmpty) {
			searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
			textEmpty = false;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Logger2.errorMessage("[FragmentFilterSearch]isLoadOver " + loadOver);
		Logger2.errorMessage("[FragmentFilterSearch]s " + s);
		// Before loading ends, the text is only stored, and showResult applies it once data
		// arrives; filtering runs asynchronously, so onFilterPublished here fires before
		// publishResults calls it again.
		if (loadOver) {
			getFilter().filter(s.toString());
			onFilterPublished();
		} else {
			filterText = s.toString();
		}
	}

	@Override
	protected void showResult(List<T> items, String error) {
		super.showResult(items, error);
		// Runs the filter again so freshly loaded data still matches the current search.
		if (!StringUtils.isEmpty(getFilterText())) {
			getFilter().filter(getFilterText());
		}
	}
}
