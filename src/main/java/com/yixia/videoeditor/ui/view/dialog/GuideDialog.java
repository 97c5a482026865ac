/*
 * A themed Dialog plus a nested builder that inflates a layout into it and plays optional
 * animations when it is shown or dismissed. build must run first. It swallows any failure, so
 * getContentView returns null when inflation failed, and the setters that touch the content view
 * assume it succeeded.
 */
package com.yixia.videoeditor.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public class GuideDialog extends Dialog {
	public GuideDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class DialogBuilder {
		private Context context;
		private int styleRes;
		private int layoutRes;
		private Animation showAnimation;
		private Animation hideAnimation;

		private View contentView;
		public GuideDialog dialog;

		public DialogBuilder(Context context, int styleRes, int layoutRes) {
			this.context = context;
			this.styleRes = styleRes;
			this.layoutRes = layoutRes;
		}

		public DialogBuilder build() {
			try {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				dialog = new GuideDialog(context, styleRes);
				contentView = inflater.inflate(layoutRes, null);
				dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				dialog.setContentView(contentView);
			} catch (Exception ignored) {
			}
			return this;
		}

		public void setContentLayoutParams(FrameLayout.LayoutParams layoutParams) {
			contentView.setLayoutParams(layoutParams);
		}

		public void setShowAnimation(Animation showAnimation) {
			this.showAnimation = showAnimation;
		}

		public void setHideAnimation(Animation hideAnimation) {
			this.hideAnimation = hideAnimation;
		}

		public View getContentView() {
			return contentView;
		}

		public void bindCloseClick() {
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This resolves to the builder's own dismiss, so a click on the content plays
					// the hide animation when one is set.
					dismiss();
				}
			});
		}

		public void show() {
			try {
				if (showAnimation != null) {
					contentView.startAnimation(showAnimation);
				}
				// Any exception from showing is ignored, for example when build left no dialog.
				dialog.show();
			} catch (Exception ignored) {

			}
		}

		public boolean isShowing() {
			return dialog.isShowing();
		}

		public void dismiss() {
			try {
				// With a hide animation the dialog is dismissed only when the animation ends, and
				// the showing check avoids dismissing a dialog already closed elsewhere; without
				// one it closes at once.
				if (hideAnimation != null) {
					contentView.startAnimation(hideAnimation);
					hideAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
				} else {
					dialog.dismiss();
				}
			} catch (Exception e) {
			}
		}
	}
}
