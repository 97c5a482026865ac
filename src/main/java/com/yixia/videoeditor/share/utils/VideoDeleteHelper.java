/*
 * Runs a video delete flow. A confirm dialog comes first, then a loading dialog while a background
 * POST asks the server to delete the video by scid and token, then a callback with the outcome.
 * actionDialog is reused for the confirm dialog and for the separate success and failure notices,
 * so each one replaces the reference to the previous one and dismissDialog closes only the latest.
 */
package com.yixia.videoeditor.share.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.ui.view.dialog.base.DialogBuilder;

import java.util.HashMap;

import org.json.JSONObject;

public class VideoDeleteHelper {

	public DialogBuilder actionDialog;
	public Dialog loadingDialog = null;

	public interface DeleteCallback {
		void onSuccess();

		void onFailure();

		void onCancel();
	}

	/**
	 * Cancel dismisses the dialog and reports onCancel. Confirm dismisses it, shows the loading
	 * dialog and starts the delete, so the callback later hears onSuccess or onFailure.
	 */
	public void showDeleteDialog(final Context context,
			final POChannel dataChannel, final String token,
			final DeleteCallback callback) {
		actionDialog = new DialogBuilder(context, R.style.DimEnabledDialog,
				R.layout.video_action_delete).build();
		View contentView = actionDialog.getView();
		if (contentView != null) {
			contentView.findViewById(R.id.video_delete_cancel)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							actionDialog.dismiss();
							if (callback != null) {
								callback.onCancel();
							}
						}
					});
			contentView.findViewById(R.id.video_delete_confirm)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							actionDialog.dismiss();
							showLoading(context);
							deleteVideoRemote(dataChannel.scid, token, callback);
						}
					});
		}
		actionDialog.show();
	}

	private void deleteVideoRemote(final String scid, final String token,
			final DeleteCallback callback) {
		// 调流在线删除方法
		final String url = HttpUtils.getBaseUrl() + "open/video/delete.json";
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("scid", scid);
		params.put("token", token);
		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... voids) {
				// Any network or JSON error, and any response status other than 200, counts as
				// failure; a missing status reads as 0 through optInt.
				try {
					String result = HttpUtils.post(url, params);

					JSONObject ret = new JSONObject(result);
					if (ret.optInt("status") == 200) {
						return true;
					}
				} catch (Exception e) {
				}
				return false;
			}

			// onPostExecute runs on the main thread, so the dialogs and the callback are touched
			// only there.
			@Override
			protected void onPostExecute(Boolean aBoolean) {
				handleResult(aBoolean);
			}

			protected void handleResult(Boolean isDeleteSucess) {
				if (actionDialog != null) {
					actionDialog.dismiss();
				}
				if (callback != null) {
					if (isDeleteSucess) {
						callback.onSuccess();
					} else {
						callback.onFailure();
					}
					
					if(loadingDialog != null) 
						loadingDialog.dismiss();
				}
			}
		};
		asyncTask.execute();
	}

	/**
	 * Each call creates a new loading dialog and overwrites the field, so only the latest one is
	 * dismissed when the delete finishes.
	 */
	public void showLoading(Context context) {
		loadingDialog = new Dialog(context, R.style.DialogLoading);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(R.layout.dialog_loading);
		loadingDialog.show();
	}

	public void showDeleteSuccess(Context context) {
		actionDialog = new DialogBuilder(context, R.style.guideDialog,
				R.layout.video_action_delete_sucess).build();
		actionDialog.show();
	}

	public void showDeleteFailure(Context context) {
		actionDialog = new DialogBuilder(context, R.style.guideDialog,
				R.layout.video_action_delete_faile).build();
		actionDialog.show();
	}

	public void dismissDialog() {
		if (actionDialog != null) {
			actionDialog.dismiss();
		}
	}
}
