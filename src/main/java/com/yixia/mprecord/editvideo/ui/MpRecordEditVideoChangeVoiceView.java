/*
 * Supplies only the voice changer's title; the base panel builds the header and done button and
 * reports closing to the listener passed in.
 */
package com.yixia.mprecord.editvideo.ui;

import android.content.Context;

import com.yixia.mprecord.R;

/**
 * Panel of the voice changer (EditViewFactory index 5).
 */
public class MpRecordEditVideoChangeVoiceView extends MpRecordEditVideoBaseView {

    public MpRecordEditVideoChangeVoiceView(Context context, EditVideoActionListener actionListener) {
        super(context, actionListener);
    }

    @Override
    protected int getTitleRes() {
        return R.string.mprecord_edit_voice;
    }
}
