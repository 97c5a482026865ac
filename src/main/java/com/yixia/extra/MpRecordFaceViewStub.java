/*
 * An empty View that hides itself at construction, so layouts that name the face view still
 * inflate while drawing nothing.
 */
package com.yixia.extra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands in for the face view of the recorder ({@code com.yixia.mprecord.record.ui.MpRecordFaceView})
 * while the face plug-in is not installed: RePlugin's hook and the plug-in class loader hand out
 * this class under the face view's name. It is inflated from the same layouts, so it has the
 * view constructors, and it shows nothing and takes no room.
 */
public class MpRecordFaceViewStub extends View {

    public MpRecordFaceViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GONE rather than INVISIBLE, so it takes no space in the layout.
        setVisibility(GONE);
    }
}
