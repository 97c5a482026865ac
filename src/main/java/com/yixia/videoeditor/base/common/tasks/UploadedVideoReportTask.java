/*
 * Reports the user's first uploaded video to activate.json, at most once per install as long as
 * the preference survives. doInBackground passes the String arguments to reportUploadedVideo. That
 * method stops without a context or network, or when the "is_uploaded" preference is already set.
 * Otherwise it sends a GET with version, os, vendor, type "4", channel, token and an optional
 * scid. onPostExecute hands the result to handleUploadedResult, which stores the preference only
 * on success so later runs skip.
 */
package com.yixia.videoeditor.base.common.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.AppVersionUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.ResponseParser;

import java.util.HashMap;

public class UploadedVideoReportTask extends AsyncTask<String, Void, Object> {

	private Context context;

	@Override
	protected void onPostExecute(Object result) {
		handleUploadedResult((Boolean)result);
	}

	@Override
	protected Object doInBackground(String... params) {
		return reportUploadedVideo(params);
	}


	/**
	 * 第一次上传视频上报任务
	 * 
	 * @param context
	 */
	public UploadedVideoReportTask(Context context) {
		this.context = context;
	}

	/**
	 * 第一次上传视频上报，参数中带上scid
	 * @param params
	 */
	protected Boolean reportUploadedVideo(String... params) {
		if (context == null || !NetworkUtils.isNetworkAvailable(context)) {
			return false;
		}
		
		Boolean isActivity = PreferenceUtils.getBoolean(context, "uploaded_video", "is_uploaded");
		
		// Once a report has succeeded, every later task returns false without any request.
		if (isActivity) {
			return false;
		}
		
		String result;

		 HashMap<String, String> params1 = new HashMap<String, String>();
		 params1.put("ver",AppVersionUtils.getVersionName(context));
		 params1.put("os", context.getString(R.string.os));
		 params1.put("vend",context.getString(R.string.update_oem));
		 params1.put("type", "4");
		 params1.put("channel", VideoApplication.getInstance().getChannel());
		 // Only the first argument is used as scid; further arguments are ignored, and without any
		 // the request has no scid.
		 if ((params != null) && (params.length > 0))
		   params1.put("scid", params[0]);
		 params1.put("token", VideoApplication.getToken());
		 result = HttpUtils.get(HttpUtils.getBaseUrl() + "activate.json",params1);
		 return ResponseParser.isSuccess(result);
	
	}

	protected void handleUploadedResult(Boolean result) {
		// A failed or rejected report leaves the preference unset, so the next task tries again.
		if (result) {
			PreferenceUtils.putBoolean(context, "uploaded_video", "is_uploaded", result);
		}
		super.onPostExecute(result);
	}
}
