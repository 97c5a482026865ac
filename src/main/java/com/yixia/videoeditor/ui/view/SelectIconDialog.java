/*
 * Shows a full-width dialog with capture, album and cancel buttons. Every tap goes through
 * onClick: the tapped view's tag is replaced, the view is passed to the optional listener, and the
 * dialog dismisses.
 */
package com.yixia.videoeditor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.yixia.videoeditor.R;

public class SelectIconDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private String tag;
	private Object tagObject;
	private View.OnClickListener clickListener;

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	private TextView captureButton;
	private TextView albumButton;
	private TextView cancelButton;

	public SelectIconDialog(Context context, int themeResId) {
		super(context, themeResId);

		// Set in the constructor, so a touch outside closes the dialog from the first show.
		setCanceledOnTouchOutside(true);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectico_dialog);
		captureButton = (TextView) findViewById(R.id.reset_capture);
		captureButton.setOnClickListener(this);
		albumButton = (TextView) findViewById(R.id.reset_abum);
		albumButton.setOnClickListener(this);
		cancelButton = (TextView) findViewById(R.id.remove_cancel);
		cancelButton.setOnClickListener(this);
		// Called after setContentView so the window fills the width and wraps its height.
		setWindowLayout();
	}

	public void showWithGravity(int gravity) {
		Window dialogWindow = this.getWindow();
		dialogWindow.setGravity(gravity);
		show();
	}

	public void setWindowLayout() {
		Window dialogWindow = this.getWindow();
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * All three buttons land here, and a listener tells them apart by view id. The view's tag is
	 * overwritten with tagObject if set, otherwise with tag, which may be null. Tags are set only
	 * when a listener exists.
	 */
	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			if (tagObject == null) {
				v.setTag(tag);
			} else {
				v.setTag(tagObject);
			}
			clickListener.onClick(v);
		}

		// Dismisses on every tap, with or without a listener.
		dismiss();
	}
}
