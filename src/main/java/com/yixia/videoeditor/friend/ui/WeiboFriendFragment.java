/*
 * Lists the user's Weibo friends in two groups. loadPage calls UserApi.getSinaFriends twice,
 * keeping weiboFriendsType 0 entries from the first call and type 1 entries from the second.
 * getView draws type 0 as app users with a relation button and type 1 as invite rows, where a tap
 * runs InviteTask to post an @-mention to share-weibo.json and show a toast with the outcome.
 * onViewCreated wires the title, the bind tip and a rebind header whose dialog restarts Weibo
 * binding and calls unbind-weibo.json. Observer notifications about binding or login trigger
 * refresh, and isLoadEnded returning true keeps the list to a single page.
 */
package com.yixia.videoeditor.friend.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.UserApi;
import com.yixia.videoeditor.commom.UserManager;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.commom.utils.ViewUtils;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.login.newui.BindWeiboActivity;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.base.RelationCallback;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;
import com.yixia.videoeditor.ui.helper.EventReporter;
import com.yixia.videoeditor.ui.helper.RelationButtons;
import com.yixia.videoeditor.ui.view.AlertDialog2.AlertDialogBuilder;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.widget.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

public class WeiboFriendFragment extends PagePullFragment<POUser> implements
		RelationCallback {

	/**
	 * Counts taps on the title; it is reset to 0 after the nickname toast.
	 */
	private int clickCount;
	private String inviteText;
	private String webUrl;
	private POUser currentUser = null;
	private LinearLayout unbindTipLayout;
	/**
	 * Stays false when no arguments bundle is given; with one, "NeedTitle" defaults to true.
	 */
	private boolean needTitle;
	/**
	 * Captured from the first bound row's nickname layout params and restored on recycled rows
	 * that have no weibovReason.
	 */
	private Integer nicknameGravity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_friend, container, false);
	}

	@Override
	protected void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// A row tap opens the profile only when the user has an suid and the network is available.
		final POUser user = getItem(position);
		if (user != null && StringUtils.isNotEmpty(user.suid)) {
			if (!NetworkUtils.isNetworkAvailable(getActivity())) {
				ToastUtils.showNetworkErrorToast();
			} else {
				final Intent intent = new Intent(getActivity(), MyPage.class);
				intent.putExtra("suid", user.suid);
				intent.putExtra("nick", user.nickname);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onLoadResult(List<POUser> result, String err) {
		super.onLoadResult(result, err);
		// The base class handles the result first; a detached fragment then stops before touching
		// views.
		if (!isAdded()) {
			return;
		}
		loadingView.setVisibility(View.GONE);

		// A non-empty error counts as no data. The bind tip is shown only to a logged-in user
		// whose account is not bound to Weibo.
		if (result == null || result.size() == 0 || StringUtils.isNotEmpty(err)) {
			listView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			if((VideoApplication.getCurrentUser() != null && !VideoApplication.getCurrentUser().isWeibo && unbindTipLayout != null)){
				unbindTipLayout.setVisibility(View.VISIBLE);
			}
		} else {
			try {
				// Any failure while resetting the selection is ignored so the list is still shown.
				listView.setSelection(0);
			} catch (Exception e) {
			}
			listView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
		}
		
		// For Weibo-bound users, the rebind header shows unless otherLoginMethod is 3; for other
		// users its visibility is left as is.
		if (VideoApplication.getCurrentUser() != null && VideoApplication.getCurrentUser().isWeibo) {
			if (VideoApplication.getCurrentUser().otherLoginMethod != 3) {
				rebindHeaderLayout.setVisibility(View.VISIBLE);
			} else {
				rebindHeaderLayout.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);

		if (getArguments() != null) {
			needTitle = getArguments().getBoolean("NeedTitle", true);
		}

		titleLayout.setVisibility(needTitle ? View.VISIBLE : View.GONE);

		titleText.setText(R.string.fragment_fiends_lable_sina);
		// repeated taps on the title show the bound Weibo nickname
		titleText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Because of the post-increment, the first six taps compare 0 through 5 and fail;
				// the seventh sees 6 > 5 and shows the toast. After the reset to 0, the cycle
				// starts again.
				if (clickCount++ > 5) {
					if (VideoApplication.getCurrentUser() != null) {
						ToastUtil.showLongTextInContext(getActivity(),
								VideoApplication.getInstance().getString(R.string.Sina_Weibo_nick)+VideoApplication.getCurrentUser().weiboNick);
					}
					clickCount = 0;
				}

			}
		});
		titleLeftText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnimation();
			}
		});

		inviteText = getString(R.string.invite_text3);
		webUrl = getString(R.string.miaopai_web_url);

		unbindTipLayout = (LinearLayout) rootView
				.findViewById(R.id.unbind_tip);
		
		rebindHeaderLayout = (LinearLayout) rootView.findViewById(R.id.rebind_header);
		rebindPhoneView = (TextView) rootView.findViewById(R.id.rebind_phone);
		rebindPhoneView.setText(Html.fromHtml(getString(R.string.rebind_weibo)));
		rebindPhoneView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showUnbindDialog();
			}
		});

		// Relies on the unbind_tip layout holding an ImageView at child 0 and a TextView at child
		// 2; reordering that layout breaks these casts.
		ImageView icon = (ImageView) unbindTipLayout
				.getChildAt(0);
		icon.setImageResource(com.yixia.videoeditor.R.drawable.friend_sina_ico);

		TextView bt = (TextView) unbindTipLayout
				.getChildAt(2);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (getActivity() != null) {
					if (!NetworkUtils.isNetworkAvailable(getActivity())) {
						ToastUtils.showNetworkErrorToast();
					} else {
						// Logged-in users bind with request code 900; logged-out users get 901
						// plus the isFromShareLogin extra. Both results go to the hosting
						// activity, not this fragment.
						if (VideoApplication.isLoggedIn()) {
							getActivity().startActivityForResult(
									new Intent(getActivity(),
											BindWeiboActivity.class), 900);
						} else {
							getActivity()
									.startActivityForResult(
											new Intent(getActivity(),
													BindWeiboActivity.class)
													.putExtra(
															"isFromShareLogin",
															true), 901);
						}
					}
				}
			}
		});

		if (noDataView != null) {
			noDataView.setText(R.string.tips_weibo_nofriends);
		}

		// Applies the same visibility rule as onLoadResult before the first load finishes.
		rebindHeaderLayout.setVisibility((VideoApplication.getCurrentUser() != null && VideoApplication.getCurrentUser().isWeibo && VideoApplication.getCurrentUser().otherLoginMethod != 3) ? View.VISIBLE : View.GONE);

		// Logged-out users get no load, only the bind tip.
		if(VideoApplication.isLoggedIn()) {
			refresh();
		} else {
			unbindTipLayout.setVisibility(View.VISIBLE);
		}
		
		// Tapping the no-data view retries the load.
		noDataView.setOnClickListener(retryClickListener);
	}
	
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			refresh();
		}
	};

	@Override
	protected List<POUser> loadPage(int fromCache, int page) throws Exception {
		// App users from the first call come first, followed by invite candidates from the second.
		List<POUser> finalResult = new ArrayList<POUser>();
		DataResult<POUser> localResult = UserApi.getSinaFriends(VideoApplication.getToken(), 1);
		if (localResult != null) {
			for (POUser n : localResult.result) {
				if (n.weiboFriendsType == 0) {
					finalResult.add(n);
				}
			}
		}

		// Only entries of type 1 are kept from this second call, so a user of the other type in
		// either response is dropped.
		DataResult<POUser> lastResult = UserApi.getSinaFriends(token, 0);
		if (lastResult != null) {
			for (POUser n : lastResult.result) {
				if (n.weiboFriendsType == 1) {
					finalResult.add(n);
				}
			}
		}

		return finalResult;
	}

	@Override
	protected void onPreLoad() {
		super.onPreLoad();
		// The loading view replaces the list only on the first load or when recovering from the
		// no-data state; later refreshes keep the list visible.
		if (firstLoad || (noDataView != null && noDataView.isShown())) {
			loadingView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public int getItemViewType(int position) {
		POUser user = (POUser) getItem(position);
		// The view type is weiboFriendsType itself, so it has to be 0 or 1 to fit the two types
		// declared above.
		return user.weiboFriendsType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final POUser user = getItem(position);
		final int viewType = getItemViewType(position);
		if (convertView == null) {
			// Both types share one layout, so the status button is restyled on every bind to undo
			// changes from a recycled row.
			convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.list_item_fragment_friend_common, null);
		}

		final SimpleDraweeView icon = (SimpleDraweeView) ViewUtils.findViewCached(
				convertView, R.id.icon);

		final ImageView icon_sina_v = (ImageView) ViewUtils.findViewCached(
				convertView, R.id.icon_sina_v);
		final TextView name = (TextView) ViewUtils.findViewCached(convertView,
				R.id.tv_nickname);
		final TextView status = (TextView) ViewUtils.findViewCached(
				convertView, R.id.status);
		final TextView summary = (TextView) ViewUtils.findViewCached(
				convertView, R.id.tv_summary);
		status.setBackgroundResource(R.drawable.invitebutton_click_selector);
		status.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.relation_invite, 0, 0, 0);
		status.setPadding(ConvertUtils.toPixelsFromDp(getActivity(), 10),
				ConvertUtils.toPixelsFromDp(getActivity(), 3),
				ConvertUtils.toPixelsFromDp(getActivity(), 10),
				ConvertUtils.toPixelsFromDp(getActivity(), 3));
		status.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) name
				.getLayoutParams();
		if (nicknameGravity == null) {
			nicknameGravity = layoutParams.gravity;
		}
		// Rows with a reason show the summary and drop the nickname's gravity; rows without one
		// hide the summary and restore the captured gravity.
		if (user != null && StringUtils.isEmpty(user.weibovReason)) {
			summary.setVisibility(View.GONE);
			layoutParams.gravity = nicknameGravity;
		} else {
			summary.setVisibility(View.VISIBLE);
			layoutParams.gravity = Gravity.NO_GRAVITY;
			summary.setText(user.weibovReason);
		}
		if (user != null && StringUtils.isNotEmpty(user.icon)) {
			ImageLoader.displayImage(icon, Uri.parse(user.icon));
		} else {
			ImageLoader.displayImage(icon, ImageLoader
					.resourceUri(R.drawable.head_72));
		}
		icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (user != null && StringUtils.isNotEmpty(user.suid)) {
					if (!NetworkUtils.isNetworkAvailable(getActivity())) {
						ToastUtils.showNetworkErrorToast();
					} else {
						final Intent intent = new Intent(getActivity(),
								MyPage.class);
						intent.putExtra("suid", user.suid);
						intent.putExtra("nick", user.nickname);
						startActivity(intent);
					}
				}
			}
		});

		// Type 0 binds the follow relation to the status button; type 1 turns the same button into
		// an invite action.
		switch (viewType) {
		case 0:
			if (user != null) {
				FeedViewHelper.setVerifiedBadgeLarge(icon_sina_v, user.talent_v, user.sinaV);
			}				
			if (user != null && StringUtils.isNotEmpty(user.nickname)) {
				name.setText(user.nickname);
			}
			if (user != null) {
				status.setVisibility(View.VISIBLE);
				RelationButtons.bindUserRelation(getActivity(), this, status,
						user);
			}

			break;

		case 1:
			if (user != null && StringUtils.isNotEmpty(user.nickname)) {
				name.setText(user.nickname);
			}
			status.setText(R.string.invite);

			status.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The click is reported before the invite, and the invite is only sent when
					// the row has a nickname.
					EventReporter.reportInviteClick(getActivity(),
							"invite_from_internal");
					if (user != null && StringUtils.isNotEmpty(user.nickname)) {
						new InviteTask().execute(user.nickname);
					}
				}
			});
			break;
		}

		return convertView;
	}

	class InviteTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return sendInviteMessage(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onInviteSent(result);
		}

		protected Integer sendInviteMessage(String... params) {
			// For a nickname "abc" the message is "@abc " followed by the invite text and then the
			// web URL.
			StringBuffer text = new StringBuffer("@");
			text.append(params[0]);
			text.append(" ");
			text.append(inviteText);
			text.append(webUrl);
			final String url = HttpUtils.getApiHost()
					+ "share-weibo.json";
			final HashMap<String, Object> postParams = new HashMap<String, Object>();
			postParams.put("token", VideoApplication.getToken());
			postParams.put("msg", text.toString());
			postParams.put("othertype", String.valueOf(3));
			try {
				String result = HttpUtils.post(url, postParams);
				final JSONObject json = new JSONObject(result);
				// Only a JSON status of 200 returns 0; any other status, or any exception from the
				// post or the parse, returns -1.
				if (json.optInt("status") == 200) {
					return 0;
				}
			} catch (Exception e) {
				Logger2.logStackTrace(e);
			}

			return -1;
		}

		protected void onInviteSent(Integer result) {
			super.onPostExecute(result);
			// 0 shows the success toast; anything else shows the check-network toast.
			if (result == 0) {
				ToastUtil.showShort(R.string.toast_invite_ok);
			} else {
				ToastUtil.showShort(R.string.checknetwork);
			}
		}
	}

	@Override
	protected boolean isLoadEnded() {
		// Every load is treated as the last page, so no further pages are requested.
		return true;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Bind and login events hide the tip and reload, a cancel event only reloads, and every
		// event is then passed on to the base class.
		if (data != null && data.equals("bind_weibo")) {
			unbindTipLayout.setVisibility(View.GONE);
			refresh();
		} else if (data != null && data.equals("cancle_bind_weibo")) {
			refresh();
		} else if (data != null && data.equals("login_weibo")) {
			unbindTipLayout.setVisibility(View.GONE);
			refresh();
		}
		super.update(observable, data);
	}

	@Override
	public void onEvent(int relationType, int state, Object obj, String name) {
		// A relation change redraws the rows.
		if (relationType == 1) {
			notifyDataChanged();
		}

	}
	
	private LinearLayout rebindHeaderLayout;
	private TextView rebindPhoneView;
	/**
	 * Cancel only dismisses. Allow, with network, starts BindWeiboActivity with code 900, clears
	 * the stored Weibo prefs and sends the unbind request; without network it shows a toast. The
	 * dialog is dismissed in either case.
	 */
	private void showUnbindDialog() {
		AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
		builder.setTitle(getActivity().getString(R.string.hint))
				.setMessage(getActivity().getString(R.string.change_weibo_tips))
				.setNegativeButton(getActivity().getString(R.string.lable_cancel), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
		builder.setPositiveButton(getActivity().getString(R.string.lable_allow), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					getActivity().startActivityForResult(
							new Intent(getActivity(),
									BindWeiboActivity.class), 900);
					UserManager.clearWeiboPrefs(getActivity());
					unbindWeibo(VideoApplication.getToken(), 3);
				}else
					ToastUtils.showNetworkErrorToast();
				dialog.dismiss();
			}								
		});
		builder.create().show();
	}
	
	private void unbindWeibo(final String oth_id, final int othtype) {
		new AsyncTask<Void, Void, Boolean>() {
			private Boolean unbindInBackground(Void... arg0) {
				// The "token" entry ends up holding VideoApplication.getToken(), because it is
				// written last and replaces any oth_id value.
				final HashMap<String, Object> params = new HashMap<String, Object>();				
				if (StringUtils.isNotEmpty(oth_id)) {
					params.put("token", oth_id);
				}

				// Integer.toString never returns an empty string, so othertype is always sent.
				if (StringUtils.isNotEmpty(Integer.toString(othtype))) {
					params.put("othertype", othtype);
				}
				
				params.put("token", VideoApplication.getToken());
				
				return ResponseParser.isSuccess(HttpUtils.post(HttpUtils
						.getApiHost()
						+ "unbind-weibo.json", params));
			}

			protected void onUnbound(Boolean result) {
				if (result) {					
					// On success the current user's isWeibo flag is cleared, so the next
					// onLoadResult no longer shows the rebind header.
					VideoApplication.getCurrentUser().isWeibo = false;
				}
			}

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Boolean doInBackground(Void[] params) {
				return unbindInBackground(params);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				onUnbound(result);
			}

		}.execute();

	}
	

}
