/*
 * Binds the EditText with id android.R.id.edit to the filter. Each text change filters the loaded
 * items when no load is running, or just stores the keyword so onLoadResult can apply it once data
 * arrives. A touch listener clears the text when the finger lifts near the right edge.
 * afterTextChanged swaps the right compound drawable between a transparent image and a clear icon
 * depending on whether the field has text.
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

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;

import java.util.List;

public abstract class SearchListFragment<T> extends FilterableAdapter<T>
		implements TextWatcher {
	private Drawable emptyDrawable;
	private Drawable clearDrawable;
	protected EditText searchEdit;

	private View.OnTouchListener clearTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// The hit zone is the rightmost 38 density-scaled pixels: in a 1080 px wide view
				// at density 3, x must exceed 966. It only acts when the field has text.
				if ((int) event.getX() > (v.getWidth() - (38 * DeviceUtils.getScreenDensity(v
						.getContext())))
						&& !TextUtils.isEmpty(searchEdit.getText())) {
					searchEdit.setText("");
					// The up event is forwarded to the EditText with the input type set to
					// TYPE_NULL, and the original type is restored afterwards.
					int type = searchEdit.getInputType();
					searchEdit.setInputType(InputType.TYPE_NULL);
					searchEdit.onTouchEvent(event);
					searchEdit.setInputType(type);
					return true;
				}
			}
			return false;
		}
	};

	/**
	 * clearShown is true while the transparent drawable is set and false while the clear icon is
	 * set; each branch only touches the drawable when that state changes.
	 */
	public void afterTextChanged(final Editable s) {
		if (!TextUtils.isEmpty(s)) {
			if (clearShown) {
				searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
						clearDrawable, null);
				clearShown = false;
			}
		} else {
			if (!clearShown) {
				searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
						emptyDrawable, null);
				clearShown = true;
			}
		}

	}

	private boolean clearShown = true;

	public void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {
	}

	public void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {
		Logger2.errorMessage("[FragmentFilterSearch]isLoadOver "+loadOver);
		Logger2.errorMessage("[FragmentFilterSearch]s "+s);
		// filter() is asynchronous, so onFilterResultsChanged fires here before results arrive and
		// again in publishResults.
		if (loadOver) {
			getFilter().filter(s.toString());
			onFilterResultsChanged();
		} else {
			keyword = s.toString();
		}
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Requires the layout to have android.R.id.edit.
		searchEdit = (EditText) view.findViewById(android.R.id.edit);
		searchEdit.addTextChangedListener(this);
		searchEdit.setOnTouchListener(clearTouchListener);
		Resources resources = getResources();
		emptyDrawable = resources
				.getDrawable(R.drawable.transparent);
		clearDrawable = resources
				.getDrawable(R.drawable.txt_search_clear);

	}

	@Override
	protected void onLoadResult(List<T> data, String message) {
		super.onLoadResult(data, message);
		// Re-applies the stored keyword after every load so newly loaded items are filtered too.
		if (!StringUtils.isEmpty(isNetworkReady())) {
			getFilter().filter(isNetworkReady());	
		}
	}

}
