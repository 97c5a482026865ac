/*
 * Supplies only the trim tool's title; the base panel builds the header and done button and
 * reports closing to the listener passed in.
 */
package com.yixia.mprecord.editvideo.ui;

import android.content.Context;

import com.yixia.mprecord.R;

/**
 * Panel of the trim tool (EditViewFactory index 6).
 */
public class MpRecordEditVideoCutView extends MpRecordEditVideoBaseView {

    public MpRecordEditVideoCutView(Context context, EditVideoActionListener actionListener) {
        super(context, actionListener);
    }

    @Override
    protected int getTitleRes() {
        return R.string.mprecord_edit_cut;
    }
}
