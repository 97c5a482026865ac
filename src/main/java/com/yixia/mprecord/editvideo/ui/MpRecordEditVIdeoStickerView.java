/*
 * Supplies only the sticker tool's title; the base panel builds the header and done button and
 * reports closing to the listener passed in.
 */
package com.yixia.mprecord.editvideo.ui;

import android.content.Context;

import com.yixia.mprecord.R;

/**
 * Panel of the sticker tool (EditViewFactory index 2).
 */
public class MpRecordEditVIdeoStickerView extends MpRecordEditVideoBaseView {

    public MpRecordEditVIdeoStickerView(Context context, EditVideoActionListener actionListener) {
        super(context, actionListener);
    }

    @Override
    protected int getTitleRes() {
        return R.string.mprecord_edit_sticker;
    }
}
