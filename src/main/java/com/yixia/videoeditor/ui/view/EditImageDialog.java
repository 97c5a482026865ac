/*
 * Shows a bottom-sheet-style dialog of cover choices and routes every click to one listener.
 * onCreate binds the three views to this dialog as their click listener and sets a full-width
 * window; showAt places the window at a Gravity edge before showing; onClick passes the clicked
 * view on, so the caller tells the choices apart by view id, and then always dismisses.
 */
package com.yixia.videoeditor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.yixia.videoeditor.R;

/**
 * Bottom sheet of the publish screen's cover: take a frame of the video
 * ({@code R.id.tv_video_interception}), take a picture from the gallery ({@code R.id.tv_local_upload})
 * or cancel. Every click goes to the click listener and closes the sheet.
 */
public class EditImageDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener clickListener;

    public EditImageDialog(Context context, int themeResId) {
        super(context, themeResId);
        // A tap outside the sheet cancels it.
        setCanceledOnTouchOutside(true);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_image_dialog);
        findViewById(R.id.tv_video_interception).setOnClickListener(this);
        findViewById(R.id.tv_local_upload).setOnClickListener(this);
        findViewById(R.id.edit_image_cancel).setOnClickListener(this);
        // setLayout comes after setContentView so the window spans the full screen width and wraps
        // its height.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** Shows the sheet at the given edge of the screen (a Gravity value). */
    public void showAt(int gravity) {
        Window window = getWindow();
        if (window != null) {
            // The gravity is set before show, e.g. Gravity.BOTTOM pins the sheet to the bottom
            // edge.
            window.setGravity(gravity);
        }
        show();
    }

    @Override
    public void onClick(View v) {
        // The cancel button is passed to the listener as well; the sheet closes whether or not a
        // listener was set.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
        dismiss();
    }
}
