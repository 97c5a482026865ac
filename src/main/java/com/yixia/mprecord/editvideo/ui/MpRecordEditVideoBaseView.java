/*
 * Builds a vertical black panel whose first child is a header row. The tool title comes from the
 * subclass's getTitleRes and stretches across the row, with a done label at its right end. Tapping
 * done passes the panel itself to actionListener.onEditViewClosed, so the edit screen can remove
 * exactly that view. Subclasses add nothing but the title resource.
 */
package com.yixia.mprecord.editvideo.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yixia.videoeditor.commom.utils.DeviceUtils;

/**
 * A tool panel of the edit screen (made by EditViewFactory): a header with the tool's name and a
 * done button that hands the panel back to the screen. The tools themselves run in the native
 * video editor (com.yixia.videoedit, a stand-in in this build), so a panel holds no tool controls
 * of its own.
 */
public abstract class MpRecordEditVideoBaseView extends LinearLayout {

    protected final EditVideoActionListener actionListener;
    protected final TextView titleView;

    public MpRecordEditVideoBaseView(Context context, EditVideoActionListener actionListener) {
        super(context);
        this.actionListener = actionListener;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp converted to pixels for the device's density, used on all four sides of the
        // header.
        int padding = DeviceUtils.dipToPX(context, 12);
        header.setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        // getTitleRes runs inside this constructor, before any subclass fields are set, so
        // overrides must return a constant, as every panel does.
        titleView.setText(getTitleRes());
        // A width of 0 with weight 1 lets the title take whatever space the done label leaves.
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView doneView = new TextView(context);
        doneView.setTextColor(Color.WHITE);
        doneView.setText(android.R.string.ok);
        doneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, done does nothing, and the panel stays until its parent
                // removes it.
                if (MpRecordEditVideoBaseView.this.actionListener != null) {
                    MpRecordEditVideoBaseView.this.actionListener.onEditViewClosed(MpRecordEditVideoBaseView.this);
                }
            }
        });
        header.addView(doneView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** String resource of the tool's name. */
    protected abstract int getTitleRes();
}
