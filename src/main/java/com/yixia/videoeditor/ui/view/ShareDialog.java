/*
 * Shows a share menu of share targets, copy-link, QR code, report and cancel rows, and sends every
 * tap to one listener before dismissing. The content is either customView or the default menu_list
 * layout. Both paths look up the same view ids, so a custom view without them fails when listeners
 * are attached. While the dialog has focus it reports its root height to a BaseActivity host as
 * keyboard state, and dismiss clears that state.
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
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.ui.base.BaseActivity;

public class ShareDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private TextView qrcodeText;
	private String tag;
	private Object tagObject;
	private View.OnClickListener clickListener;

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	private TextView titleText;
	/**
	 * When non-null at onCreate, it replaces the default layout.
	 */
	private View customView;
	/**
	 * Found only in the default layout. With a custom view it stays null, and the focus report is
	 * skipped.
	 */
	private View rootView;

	public ShareDialog(Context context) {
		super(context, R.style.ListDialog);

		setCanceledOnTouchOutside(true);
		this.context = context;
	}

	public void setContentLayout() {
		setContentView(R.layout.menu_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (customView != null) {
			setContentView(customView);
		} else {
			setContentLayout();

			rootView = findViewById(R.id.dialog_root_view);
		}
		// Each id must exist in the content, because findViewById returns null for a missing one
		// and the next call then throws.
		findViewById(R.id.sina_weibo).setOnClickListener(this);
		findViewById(R.id.weixin).setOnClickListener(this);
		findViewById(R.id.weixin_friends).setOnClickListener(this);
		findViewById(R.id.qq).setOnClickListener(this);
		findViewById(R.id.copy_url).setOnClickListener(this);
		findViewById(R.id.qq_zone).setOnClickListener(this);
		findViewById(R.id.cancel_button).setOnClickListener(this);
		qrcodeText = (TextView) findViewById(R.id.qrcode);
		qrcodeText.setOnClickListener(this);
		setWindowLayout();
		titleText = (TextView) findViewById(android.R.id.title);
		// Runs only when all the looked-up views exist. The report row's parent and both divider
		// lines become GONE when report_video is GONE, and VISIBLE otherwise, so an INVISIBLE
		// report view still shows its row and lines.
		if (findViewById(R.id.report_video) != null && findViewById(R.id.report_video) != null
				&& findViewById(R.id.go_home_list_view_line) != null && findViewById(R.id.delforward_button_list_view_line) != null) {
			((View) findViewById(R.id.report_video).getParent()).setVisibility(
					findViewById(R.id.report_video).getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
			findViewById(R.id.delforward_button_list_view_line).setVisibility(
					findViewById(R.id.report_video).getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
			findViewById(R.id.go_home_list_view_line).setVisibility(
					findViewById(R.id.report_video).getVisibility() == View.GONE ? View.GONE : View.VISIBLE);

		}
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
	 * Has no effect before onCreate, because qrcodeText is null until then. An empty url leaves
	 * the text and visibility unchanged.
	 */
	public void setQrcodeText(String url) {
		if (qrcodeText != null) {
			if (StringUtils.isNotEmpty(url)) {
				qrcodeText.setVisibility(View.VISIBLE);
				qrcodeText.setText(url);
			}
		}
	}

	/**
	 * Overwrites the tapped view's tag with tagObject, or with tag when tagObject is null, before
	 * passing the view on. It dismisses even when no listener is set.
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

		dismiss();
	}

	/**
	 * On gaining focus, it marks the BaseActivity host's keyboard as shown with the root view's
	 * height. Exceptions are swallowed.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (rootView != null && context != null && context instanceof BaseActivity) {
				try {
					((BaseActivity) context).mobileKeyboradShow = true;
					((BaseActivity) context).mobileRectHeight = rootView.getHeight();
					((BaseActivity) context).setKeyboradShowStatus(rootView.getHeight());
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Calls super.dismiss first, then resets the host's keyboard fields, using the
	 * keyboardRootView height or 0 when that view is null.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (context != null && context instanceof BaseActivity) {
			try {
				((BaseActivity) context).mobileKeyboradShow = false;
				((BaseActivity) context).mobileRectHeight = 0;
				((BaseActivity) context).setKeyboradShowStatus(((BaseActivity) context).keyboardRootView == null ? 0 : ((BaseActivity) context)
						.keyboardRootView.getHeight());
			} catch (Exception e) {

			}
		}
	}
}
