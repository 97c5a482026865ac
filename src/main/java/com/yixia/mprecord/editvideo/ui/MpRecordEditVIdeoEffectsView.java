/*
 * Supplies only the effects tool's title; the base panel builds the header and done button and
 * reports closing to the listener passed in.
 */
package com.yixia.mprecord.editvideo.ui;

import android.content.Context;

import com.yixia.mprecord.R;

/**
 * Panel of the video effects tool (EditViewFactory index 1).
 */
public class MpRecordEditVIdeoEffectsView extends MpRecordEditVideoBaseView {

    public MpRecordEditVIdeoEffectsView(Context context, EditVideoActionListener actionListener) {
        super(context, actionListener);
    }

    @Override
    protected int getTitleRes() {
        return R.string.mprecord_edit_effects;
    }
}
