/*
 * Three single-method click callbacks, each passing one int: an item position, a button state or a
 * menu position.
 */
package com.yixia.videoeditor.detail.listener;

public interface ClickListeners {
	interface ItemClickListener {
		void onClick(int poistion);
	}

	interface ButtonClickListener {
		void onClick(int state);
	}

	interface MenuClickListener {
		void onClick(int position);
	}
}
