/*
 * A plain TextView under its own class name, adding nothing beyond the two-argument layout
 * constructor.
 */
package com.yixia.videoeditor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view for texts whose parts are coloured with spans (e.g. the countdown of a reward, whose
 * number is highlighted), used in layouts under this name.
 */
public class ColorTextView extends TextView {

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
