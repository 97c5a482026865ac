/*
 * Reports device activation to the server until one report succeeds. doInBackground turns its
 * arguments into a String[] and runs reportDevice off the main thread. onPostExecute then passes
 * the Boolean to handleReportResult on the main thread. reportDevice gives up without network,
 * after cancellation, or when both the stored "is_activity" preference and the collector's
 * reported mark are set. Otherwise it posts type, channel, source, the Android ID and optional
 * Base64 collector data to activate.json. Only a successful response writes the preference and
 * marks the collector, so a failed run leaves the next task free to report again.
 */
package com.yixia.videoeditor.base.common.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.DeviceInfoCollector;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.commom.utils.StringUtils;

import java.util.Arrays;
import java.util.HashMap;

public class DeviceActivateTask extends AsyncTask {

	private Context context;

	@Override
	protected void onPostExecute(Object result) {
		handleReportResult((Boolean)result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Arrays.copyOf with String[].class needs every execute() argument to be a String or null;
		// any other object throws ArrayStoreException.
		return reportDevice(Arrays.copyOf(params, params.length, String[].class));
	}

	/**
	 * 设备激活上报任务
	 * 
	 * @param context
	 */
	public DeviceActivateTask(Context context) {
		this.context = context;
		
	}

	/**
	 * 上报设备信息接口
	 * 
	 * @param params
	 */
	protected Boolean reportDevice(String... params) {
		if (context == null || !NetworkUtils.isNetworkAvailable(context)) {
			return false;
		}

		if (isCancelled()) {
			return false;
		}
		
		Boolean isActivity = PreferenceUtils.getBoolean(context, "device_activity", "is_activity");
		
		// The task skips only when both marks are present, so losing either the preference or the
		// collector's mark causes a new report.
		if (isActivity && DeviceInfoCollector.getInstance(context).isReported()) {
			return false;
		}
		
		

		String result;

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("type", "0");
		paramsMap.put("channel", VideoApplication.getInstance().getChannel());
		paramsMap.put("source", VideoApplication.getInstance().getChannel());
		if (context != null) {
			paramsMap.put("imei", DeviceUtils.getAndroidId(context));
		}
		
		DeviceInfoCollector deviceInfoCollector = null;
		// Any failure while collecting or encoding leaves "data" out of the map, and the post
		// still goes ahead with the other fields.
		try {
			deviceInfoCollector = DeviceInfoCollector.getInstance(context);
			deviceInfoCollector.collect();
			 if (StringUtils.isNotEmpty(deviceInfoCollector.readSavedData())) {
				 // The saved data is encoded as UTF-8 bytes and then Base64 with NO_WRAP, so the
				 // form value has no line breaks.
				 paramsMap.put("data",new String(Base64.encode(deviceInfoCollector.readSavedData().getBytes("utf-8"),Base64.NO_WRAP),  "utf-8"));
				 Logger2.errorTagged("NewDeviceReportTask", "data:"+ deviceInfoCollector.readSavedData());
			 }
		} catch (Exception e1) {

		} 
		

		result = HttpUtils.post(HttpUtils.getBaseUrl() + "activate.json",
				paramsMap);

		return ResponseParser.isSuccess(result);
	}

	protected void handleReportResult(Boolean result) {
		Logger2.errorTagged("NewDeviceReportTask", "NewDeviceReportTask result:" + result);
		if (result) {
			// This branch only runs on success, so the stored flag is always true.
			PreferenceUtils.putBoolean(context, "device_activity", "is_activity", result);
			DeviceInfoCollector.getInstance(context).markReported();
		}
		super.onPostExecute(result);
	}
}
