/*
 * Lists three not-like reasons for a channel, lets the user toggle them, and reports the choice
 * when the dialog closes. onCreate adds nothing, so bindChannel (or showForChannel) must run
 * before showing: it builds the views, the items, the adapter and the window size, in that order.
 * Row taps flip isSelected and update selectedItems, which changes the bottom button's text. That
 * button notifies the listener, joins the selected ids and dismisses. The dismiss listener then
 * sends statistics and restores player orientation, and dismiss resets keyboard-state fields on a
 * BaseActivity host.
 */
package com.yixia.videoeditor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.loader2.PMF;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.analytics.StatisticsCollection;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.stats.constants.ActionType.PlayConstants;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.PONotLikeMenu;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.videoplay.utils.PlaybackFlags;
import com.yixia.videoeditor.videoplay.utils.VideoPlayerHolder;
import com.yixia.widget.ripple.RippleUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 不喜欢原因选择菜单
 */
public class NotLikeDialog extends Dialog {
	protected Context context;
	private ListView menuList;
	private MenuAdapter adapter;
	private ArrayList<PONotLikeMenu> menuItems;
	/**
	 * Keyed by row position as a string. A non-empty map switches the button text and lets
	 * collectSelection gather ids.
	 */
	private HashMap<String, PONotLikeMenu> selectedItems;
	private int position;
	/**
	 * Shared field that getView reassigns for each row, so it only holds the row being bound at
	 * that moment.
	 */
	private MenuItemHolder holder;
	private OnNotLikeSelectedListener listener;
	private TextView cancelButton;
	/**
	 * Passed unchanged to trackNegativeFeedback on dismiss.
	 */
	private boolean notifyFlag;
	/**
	 * When true, any dismissal restores the list orientation, whatever the cancelled flag says.
	 */
	private boolean forceResume;
	private POChannel channel;
	/**
	 * Comma-separated ids filled by collectSelection. It stays "" if the dialog is closed without
	 * the bottom button.
	 */
	private String selectedIds = "";
	/**
	 * Stays "-1" until the bottom button runs collectSelection, which sets it to "1". Either value
	 * goes to the statistics on dismiss.
	 */
	private String reason = "-1";
	private View rootView;
	/**
	 * Set only by the bottom button. When forceResume is false, it stops the dismiss listener from
	 * restoring the tiny-window orientation.
	 */
	private boolean cancelled;

	public interface OnNotLikeSelectedListener {
		/**
		 * 选中
		 * 
		 * @param position
		 */
		public void onSelected(int position);

	}

	public NotLikeDialog(Context context) {
		super(context, R.style.ListDialog);

		setCanceledOnTouchOutside(true);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Stores the two flags and binds with no listener and position 0. It does not show the dialog,
	 * so show or showWithGravity must still be called.
	 */
	public void showForChannel(POChannel channel, boolean forceResume, boolean notifyFlag) {
		this.forceResume = forceResume;
		this.notifyFlag = notifyFlag;
		bindChannel(null, 0, channel);
	}

	/**
	 * The order matters. initViews sets the content so menuList exists for initAdapter, and
	 * initMenuItems must run before applyWindowLayout, which sizes the window from
	 * menuItems.size().
	 */
	public void bindChannel(OnNotLikeSelectedListener listener, int position, POChannel channel) {
		initViews();
		initMenuItems();
		initAdapter();
		applyWindowLayout();
		this.listener = listener;
		this.position = position;
		this.channel = channel;
		// The item with id "3" gets the channel's nick as its label, so channel must not be null
		// here.
		if (menuItems != null && menuItems.size() > 0) {
			for (int i = 0; i < menuItems.size(); i++) {
				if ("3".equals(menuItems.get(i).id)) {
					menuItems.get(i).name = "" + channel.nick;
				}
			}
		}
	}

	private void initViews() {
		setContentView(R.layout.menu_not_like_list);
		rootView = findViewById(R.id.root_view);
		menuList = (ListView) findViewById(R.id.menu_list);
		cancelButton = (TextView) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(cancelClickListener);
		setOnDismissListener(dismissListener);
	}

	/**
	 * Each call creates new unselected items with ids "1", "2" and "3" and an empty selection map,
	 * so binding again drops any earlier choices.
	 */
	private void initMenuItems() {
		menuItems = new ArrayList<PONotLikeMenu>();
		selectedItems = new HashMap<String, PONotLikeMenu>();
		PONotLikeMenu item1 = new PONotLikeMenu();
		PONotLikeMenu item2 = new PONotLikeMenu();
		PONotLikeMenu item3 = new PONotLikeMenu();
		item1.isSelected = false;
		item1.id = "1";
		item1.name = "";

		item2.isSelected = false;
		item2.id = "2";
		item2.name = "";

		item3.isSelected = false;
		item3.id = "3";
		item3.name = "";
		menuItems.add(item1);
		menuItems.add(item2);
		menuItems.add(item3);

	}

	private void initAdapter() {
		adapter = new MenuAdapter();
		adapter.setMenus(menuItems);
		menuList.setAdapter(adapter);
	}

	/**
	 * Height is one 50dp slot per item plus one more for the bottom button, then 20dp extra. With
	 * three items that is 50*4+20 = 220dp, converted to pixels. It needs menuItems to be filled
	 * first.
	 */
	public void applyWindowLayout() {
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		int height = DeviceUtils.dipToPX(context, 50);
		int cancleHeight = DeviceUtils.dipToPX(context, 20);
		lp.height = height * (menuItems.size() + 1) + cancleHeight;
		lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
	}

	public void showWithGravity(int gravity) {
		Window dialogWindow = this.getWindow();
		dialogWindow.setGravity(gravity);
		show();
	}

	/**
	 * Returns one string once any row is selected and another when none is. Both become "" without
	 * a context.
	 */
	private String getTips() {
		if (selectedItems != null && selectedItems.size() > 0) {
			return context != null ? context.getResources().getString(R.string.cachevideo_editover) : "";
		}
		return context != null ? context.getResources().getString(R.string.not_like) : "";
	}

	/**
	 * The steps run in a fixed order: the listener first, then cancelled and collectSelection.
	 * These two must come before dismiss, because the dismiss listener reads the flag, the ids and
	 * the reason.
	 */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onSelected(position);
			}
			cancelled = true;
			collectSelection();
			dismiss();
			ToastUtils.showLayoutToast(PMF.getApplicationContext(), R.layout.not_like_layout);
		}
	};

	private void updateCancelText() {
		cancelButton.setText(getTips());
	}

	/**
	 * Runs on every dismissal: bottom button, outside touch or back. For example, an outside touch
	 * before any button press reports ids "" and reason "-1".
	 */
	private OnDismissListener dismissListener = new OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			StatsTracker.getInstance().trackNegativeFeedback(channel, selectedIds, reason, notifyFlag);

			if (forceResume) {
				PlaybackFlags.restorePending = true;
				VideoPlayerHolder.restoreListOrientation();
			} else if (!cancelled) {
				PlaybackFlags.restorePending = true;
				VideoPlayerHolder.restoreTinyWindowOrientation();
			}
		}
	};

	/**
	 * Walks menuItems rather than the map, so ids come out in list order. If rows 1 and 3 are
	 * selected, the string builds as "1,3," and is trimmed to "1,3".
	 */
	private void collectSelection() {
		selectedIds = "";
		reason = "1";
		if (selectedItems != null && selectedItems.size() > 0) {
			for (int i = 0; i < menuItems.size(); i++) {
				if (menuItems.get(i).isSelected) {
					selectedIds += menuItems.get(i).id + ",";
				}
			}
			// the ids are sent comma-separated; the trailing separator is dropped
			if (selectedIds.endsWith(",")) {
				selectedIds = selectedIds.substring(0, selectedIds.length() - 1);
			}
		}

		if (StringUtils.isEmpty(selectedIds)) {
			selectedIds = "";
		}
	}

	/**
	 * When the dialog gains focus, it tells a BaseActivity host that its keyboard area is shown,
	 * with the dialog root's height. Any exception is swallowed.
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
	 * Runs super.dismiss first, then clears the host's keyboard state, passing the
	 * keyboardRootView height or 0 when that view is null. If the shared statistics report a
	 * pending share action, it is marked finished with an empty value.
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

			if (StatisticsCollection.getInstance().getShareAction() == PlayConstants.SHARE_PENDING) {
				StatisticsCollection.getInstance().setShareAction("", PlayConstants.SHARE_FINISHED);
			}
		}

	}

	/**
	 * setMenus receives the same list object as menuItems, so toggles made on menuItems appear
	 * after notifyDataSetChanged.
	 */
	class MenuAdapter extends BaseAdapter {
		private ArrayList<PONotLikeMenu> menus;

		@Override
		public Object getItem(int position) {
			return getMenuItem(position);
		}

		public void setMenus(ArrayList<PONotLikeMenu> menus) {
			this.menus = menus;
		}

		@Override
		public int getCount() {
			return menus == null ? 0 : menus.size();
		}

		public PONotLikeMenu getMenuItem(int position) {
			return menus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through the holder kept in each view's tag. A selected row uses the
		 * second text color and shows the extra text view.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new MenuItemHolder();
				convertView = View.inflate(context, R.layout.menu_not_like_item, null);
				holder.bindViews(convertView);
				convertView.setTag(holder);
			} else {
				holder = (MenuItemHolder) convertView.getTag();
			}

			// The row index is stored on the clickable layout so the click handler can read it
			// back.
			holder.layout.setTag(position);
			final PONotLikeMenu menu = getMenuItem(position);
			if (menu.isSelected == true) {
				holder.textView.setTextColor(context.getResources().getColor(R.color.second_text_color));
				holder.textView.setText("" + menu.name);
				holder.cancelTextView.setVisibility(View.VISIBLE);
			} else {
				holder.textView.setTextColor(context.getResources().getColor(R.color.title_txt_color));
				holder.textView.setText(menu.name);
				holder.cancelTextView.setVisibility(View.GONE);
			}

			RippleUtils.applyRipple(holder.layout); // item ripple效果

			// A new handler is attached on each bind. It flips the item, redraws, adds or removes
			// the position key in selectedItems, and refreshes the button text.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = ((Integer) v.getTag()).intValue();
					menuItems.get(index).isSelected = !menuItems.get(index).isSelected;
					adapter.notifyDataSetChanged();
					if (menuItems.get(index).isSelected) {
						selectedItems.put(position + "", menuItems.get(index));
					} else {
						if (selectedItems != null) {
							selectedItems.remove(position + "");
						}
					}
					updateCancelText();
				}
			});
			return convertView;
		}

	}

	/**
	 * bindViews leaves all three fields null when given a null view.
	 */
	class MenuItemHolder {
		public View layout;
		public TextView textView;
		public TextView cancelTextView;

		public void bindViews(View contentView) {
			if (contentView != null) {
				textView = (TextView) contentView.findViewById(R.id.not_like_tv);
				cancelTextView = (TextView) contentView.findViewById(R.id.not_like_cencle_tv);
				layout = contentView.findViewById(R.id.not_like_layout);
			}
		}
	}
}
