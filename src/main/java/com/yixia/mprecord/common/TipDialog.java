/*
 * A Dialog with a nested builder that collects a title, a message and up to two button labels with
 * listeners. create() inflates a fixed layout, fills its views and hides the parts with no
 * content. Button clicks are forwarded to the DialogInterface.OnClickListener with the dialog: the
 * left button passes BUTTON_POSITIVE and the right button passes BUTTON_NEGATIVE. The builder
 * itself never dismisses the dialog.
 */
package com.yixia.mprecord.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.yixia.mprecord.R;
import com.yixia.videoeditor.commom.utils.StringUtils;

public class TipDialog extends Dialog {

	public TipDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class TipDialogBuilder {
		private Context context;
		private String title;
		private String subTitle;
		private String leftButtonText;
		private String rightButtonText;
		private String message;
		private OnClickListener leftClickListener;
		private OnClickListener rightClickListener;
		private Button leftButton;
		private Button rightButton;
		/**
		 * 0 means create() uses the library's default dialog style.
		 */
		private int themeResId;

		public TipDialogBuilder(Context context) {
			this.context = context;
			this.themeResId = 0;
		}

		/**
		 * Set the message of the tip dialog
		 * 
		 * @param message
		 * @return current builder
		 */
		public TipDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the function to the left button of the tip dialog.
		 * 
		 * @param name
		 *            the name of left button
		 * @param listener
		 *            the listener of left button
		 * @return current builder
		 */
		public TipDialogBuilder setLeftButton(String name,
				OnClickListener listener) {
			this.leftButtonText = name;
			this.leftClickListener = listener;
			return this;
		}

		/**
		 * Set the function to the right button of the tip dialog.
		 * 
		 * @param name
		 *            the name of right button
		 * @param listener
		 *            the listener of right button
		 * @return current builder
		 */
		public TipDialogBuilder setRightButton(String name,
				OnClickListener listener) {
			this.rightButtonText = name;
			this.rightClickListener = listener;
			return this;
		}

		/**
		 * Set the text to the title of the tip dialog
		 * 
		 * @param title
		 * @return current builder
		 */
		public TipDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Create the tip dialog
		 */
		public TipDialog create() {
			final LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// instantiate the dailog with the custom Theme
			final TipDialog dialog;
			// A theme of 0 selects the default style; any other value is used as the style
			// resource.
			if(themeResId == 0) {
				dialog = new TipDialog(context, R.style.MpDialogViewUnoutside);
			} else {
				dialog = new TipDialog(context, themeResId);
			}
			// Inflated with no parent, so the root's own layout params are ignored. addContentView
			// gives it full width and wrap-content height.
			View layout = inflater.inflate(R.layout.mprecord_common_tip_dialog,
					null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			((TextView) (layout.findViewById(R.id.dialog_title)))
					.setText(title);

			// set the tip dialog left button
			leftButton = (Button) layout.findViewById(R.id.dialog_left_buton);
			rightButton = (Button) layout.findViewById(R.id.dialog_right_buton);
			// A null label hides the button. A label with a null listener shows the button but
			// gives it no click handler.
			if (leftButtonText != null) {
				leftButton.setText(leftButtonText);
				if (leftClickListener != null) {
					leftButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							leftClickListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				// Set to GONE rather than INVISIBLE, so the hidden button takes up no space.
				leftButton.setVisibility(View.GONE);
			}
			// set the tip dialog right button
			if (rightButtonText != null) {
				rightButton.setText(rightButtonText);
				if (rightClickListener != null) {
					rightButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							rightClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				rightButton.setVisibility(View.GONE);
			}

			// 当标题和消息都存在时才添加标题
			if (title != null && StringUtils.isNotEmpty(message)) {
				((TextView) (layout.findViewById(R.id.dialog_title)))
						.setText(title);
			}
			// add the sub title
			if (subTitle != null) {
				((TextView) (layout.findViewById(R.id.dialog_subhead_title)))
						.setText(subTitle);
			} else {
				((TextView) (layout.findViewById(R.id.dialog_subhead_title)))
						.setVisibility(View.GONE);
			}
			// set the message
			if (message != null && StringUtils.isNotEmpty(message)) {
				((TextView) (layout.findViewById(R.id.dialog_message)))
						.setText(message);
			} else {
				((TextView) (layout.findViewById(R.id.dialog_message)))
						.setVisibility(View.GONE);
			}
			// The same inflated layout is also passed to setContentView before the dialog is
			// returned.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
