/*
 * Static helpers for the video detail screen: liking a channel either locally or through
 * FeedUtils, building and checking the overflow menu, showing report, delete and loading dialogs,
 * and purging a channel's rows from the local database. menuItems and loadingDialog are static and
 * shared by every caller, so buildMenu must run before validateTopAction reads menuItems, and each
 * showLoading call replaces the stored dialog. The dialog helpers also toggle
 * PlaybackFlags.snsDialogShowing and reset VideoPlayerHolder state around each dialog.
 */
package com.yixia.videoeditor.detail.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.helper.DeepLinkHandler;
import com.yixia.videoeditor.base.common.helper.LoginHelper;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.utils.LikeMark;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POForward;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.po.POUserLike;
import com.yixia.videoeditor.share.utils.FeedUtils;
import com.yixia.videoeditor.ui.view.AlertDialog2;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.videoeditor.videoplay.utils.PlaybackFlags;
import com.yixia.videoeditor.videoplay.utils.VideoPlayerHolder;
import com.yixia.widget.toast.ToastUtil;

import java.util.HashMap;
import java.util.UUID;

public class DetailHelper {
	/**
	 * Labels of the current overflow menu as filled by buildMenu; index 1 is the set-top or
	 * cancel-top entry for the owner and the report entry for anyone else.
	 */
	public static String[] menuItems;
	/**
	 * Holds only the dialog made by the latest showLoading call.
	 */
	public static Dialog loadingDialog = null;

	/**
	 * Does nothing when channel or icon is null; each call tags its praise event with a fresh
	 * random UUID.
	 */
	public static void toggleLike(final Context context, ImageView icon, TextView count, POChannel channel, int pushSource, FeedUtils.VideoMarkCallback callback) {
		if (channel != null && icon != null) {
			String pushevent = UUID.randomUUID().toString();
			final LikeMark lm = new LikeMark();
			FeedUtils feedUtils = new FeedUtils(context);
			feedUtils.setCallbackVideoMarkResult(callback);

			// Logged-out likes live only in LikeMark under the empty-string user key, and selfmark
			// is set to the new state before the view is refreshed.
			if (!VideoApplication.isLoggedIn()) {
				//Not login
				channel.pushcource = pushSource;

				if (lm.isLiked("", channel.scid)) {
					//Already liked: cancel the like
					lm.removeLike("", channel.scid);
					// 6 marks the channel as unliked, while the like branch below sets 0.
					channel.selfmark = 6;
					feedUtils.goodActionForView(context, count, icon, channel, true);
					FeedViewHelper.postPraiseEvent(pushevent, channel);
				} else {
					//Check the like limit for users who are not logged in
					if (!lm.isUnderLikeLimit("")) {
						new AlertDialog2.AlertDialogBuilder(context)
								.setTitle(context.getString(R.string.hint))
								.setMessage(context.getString(R.string.like_more_20))
								.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										dialogInterface.dismiss();
									}
								})
								.setPositiveButton(context.getString(R.string.login), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										dialogInterface.dismiss();
										LoginHelper.checkLogin(context);
									}
								}).create().show();
						return;
					}

					//Not liked yet
					if (!lm.isLiked("", channel.scid)) {
						lm.addLike("", channel.scid);
						channel.selfmark = 0;
						feedUtils.goodActionForView(context, count, icon, channel, true);
						FeedViewHelper.postPraiseEvent(pushevent, channel);
					}
				}
			} else {
				//Logged in
				channel.pushcource = pushSource;

				// Logged-in likes go through FeedUtils only while the network is available;
				// offline, nothing changes and no local mark is written.
				DeepLinkHandler.initialize(context);
				if (icon != null && channel != null && NetworkUtils.isNetworkAvailable(context)) {
					// Praise
					feedUtils.goodActionForView(context, count, icon, channel, true);
					FeedViewHelper.postPraiseEvent(pushevent, channel);
				}
			}
		}
	}

	/**
	 * A null or empty suid gives false; otherwise it is compared with the logged-in user's suid.
	 */
	public static boolean isOwnUser(@NonNull String suid) {
		if (!StringUtils.isNullOrEmpty(suid)) {
			return suid.equals(VideoApplication.getSuid());
		} else {
			return false;
		}
	}

	/**
	 * Display report popup
	 */
	public static void showReportDialog(final Context context, final String miscid, final int editPermisson) {
		// Confirming shows the success toast before reportVideo is even called.
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ToastUtil.showShort(R.string.report_video_success);
				dialog.dismiss();
				PlaybackFlags.snsDialogShowing = true;
				VideoPlayerHolder.resetFullScreenStateWithFlags();
				new FeedUtils(context).reportVideo(miscid, VideoApplication.getToken());
			}
		};

		Dialog deleteDialog = new AlertDialog2.AlertDialogBuilder(context)
				.setTitle(context.getString(R.string.hint))
				.setMessage(context.getString(R.string.confirm_report))
				.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						PlaybackFlags.snsDialogShowing = true;
						VideoPlayerHolder.resetFullScreenStateWithFlags();
					}
				})
				.setPositiveButton(context.getString(R.string.dialog_confirm), positiveListener).create();
		deleteDialog.setCanceledOnTouchOutside(false);
		deleteDialog.show();
		// The flag stays false while the dialog is up; both buttons set it back to true before
		// resetting full-screen state.
		PlaybackFlags.snsDialogShowing = false;
		VideoPlayerHolder.resetFullScreenState();
	}

	/**
	 * The owner gets four entries, with istop 0 showing set top and any other value cancel top;
	 * anyone else gets three, with report at index 1.
	 */
	public static void buildMenu(Context context, POChannel channel) {
		if (isOwnUser(channel.suid)) {
			menuItems = new String[]{context.getString(R.string.return_homepage),
					channel.istop == 0 ? context.getString(R.string.set_top) : context.getResources().getString(R.string.cancel_top),
					context.getString(R.string.remove_video), context.getString(R.string.dialog_cancel)};
		} else {
			menuItems = new String[]{context.getString(R.string.return_homepage), context.getString(R.string.report_video),
					context.getString(R.string.dialog_cancel)};
		}
	}

	/**
	 * Reads menuItems[1], so buildMenu must have run first. It returns false with a toast when the
	 * entry says set top but istop is already 1, or when it equals cancel_set_top_succc while
	 * istop is 0; any other combination returns true.
	 */
	public static boolean validateTopAction(Context context, int istop) {
		boolean flag = true;

		String topOrCancel = menuItems[1];

		if (StringUtils.isNotEmpty(topOrCancel) && topOrCancel.equals(context.getResources().getString(R.string.set_top)) && istop == 1) {
			flag = false;
			ToastUtil.showShortText(context.getString(R.string.set_top_fails));
		} else if (StringUtils.isNotEmpty(topOrCancel) && topOrCancel.equals(context.getResources().getString(R.string.cancel_set_top_succc)) && istop == 0) {
			flag = false;
			ToastUtil.showShortText(context.getResources().getString(R.string.cancel_set_top_fails));
		}

		return flag;
	}

	public static void showDeleteDialog(Context context, DialogInterface.OnClickListener onClickListener) {
		// Player state is reset before the dialog shows; cancel restores the list orientation,
		// while confirm runs only the caller's listener.
		VideoPlayerHolder.resetTinyOrListState();
		new AlertDialog2.AlertDialogBuilder(context)
				.setTitle(context.getString(R.string.hint))
				.setMessage(context.getString(R.string.confirm_del_video))
				.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PlaybackFlags.snsDialogShowing = true;
						VideoPlayerHolder.restoreListOrientation();
						dialog.dismiss();
					}
				})
				.setPositiveButton(context.getString(R.string.dialog_confirm), onClickListener).create().show();
	}

	public static void showLoading(final Context context) {
		// Replaces any earlier loadingDialog reference without dismissing that dialog; the new one
		// has no title bar.
		loadingDialog = new Dialog(context, R.style.DialogLoading);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(R.layout.dialog_loading);
		loadingDialog.show();
	}

	public static void removeLocalChannel(String scid) {
		// The channel row goes first by scid, then any like row with the same scid.
		DbHelper<POChannel> dbHelper = new DbHelper<>();
		HashMap<String, Object> map = new HashMap<>();
		map.put("scid", scid);
		dbHelper.remove(POChannel.class, map);

		DbHelper<POUserLike> likeDbHelper = new DbHelper<>();
		POUserLike like = likeDbHelper.query(POUserLike.class, map);
		if (like != null) {
			likeDbHelper.remove(POUserLike.class, map);
		}

		DbHelper<POForward> forwardDbHelper = new DbHelper<>();
		// A forward row found by scid leads to removing every user and forward row that shares its
		// forwardId.
		POForward forward = forwardDbHelper.query(POForward.class, map);
		if (forward != null) {
			DbHelper<POUser> poUserDbHelper = new DbHelper<>();
			HashMap<String, Object> map2 = new HashMap<>();
			map2.put("forwardId", forward.forwardId);
			poUserDbHelper.remove(POUser.class, map2);

			forwardDbHelper.remove(POForward.class, map2);
		}
	}

}
