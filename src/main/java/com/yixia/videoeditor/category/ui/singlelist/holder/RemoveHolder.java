/*
 * Keeps the remove layout and remove button found in a row view. The fields are public and not
 * final, so callers can reassign them.
 */
package com.yixia.videoeditor.category.ui.singlelist.holder;

import android.view.View;
import android.widget.TextView;

import com.yixia.videoeditor.R;

public class RemoveHolder {

    public View removeLayout;
    public TextView removeButton;

    public RemoveHolder(View view) {
        removeLayout = view.findViewById(R.id.remove_layout);
        removeButton = (TextView) view.findViewById(R.id.remove_button);
    }
}
