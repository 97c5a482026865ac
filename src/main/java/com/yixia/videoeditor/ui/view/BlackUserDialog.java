/*
 * Shows a full-width dialog with one action text and a cancel button. The action text reads the
 * add string when mode is 0 and the remove string for any other mode. Both views send taps to
 * onClick, which passes them to the optional outside listener and then always dismisses.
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

public class BlackUserDialog extends Dialog implements View.OnClickListener {
	private View.OnClickListener clickListener;

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	private TextView blackUserText;
	private Context context;
	/**
	 * Fixed at construction and read only in onCreate, so changing the text needs a new dialog.
	 */
	private int mode;

	public BlackUserDialog(Context context, int themeResId, int mode) {
		super(context, themeResId);
		this.mode = mode;
		this.context = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_select_black);
		blackUserText = (TextView) findViewById(R.id.tv_add_blackuser);
		blackUserText.setText(mode == 0 ? context.getResources().getString(R.string.add_blackuser_dialog) : context.getResources().getString(
				R.string.remove_blackuser_dialog));
		findViewById(R.id.cancel_button).setOnClickListener(this);
		findViewById(R.id.tv_add_blackuser).setOnClickListener(this);
		// Applied here, after setContentView, so the window spans the screen width and wraps its
		// content height.
		setWindowLayout();
		setCanceledOnTouchOutside(true);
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
	 * The action text and the cancel button both arrive here; a listener tells them apart by view
	 * id. The dialog dismisses even when no listener is set.
	 */
	@Override
	public void onClick(View v) {
		v.getId();

		if (clickListener != null) {
			clickListener.onClick(v);
		}

		dismiss();
	}
}
