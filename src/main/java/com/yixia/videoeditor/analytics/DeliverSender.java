/*
 * Uploads analytics events to the ApiClient2 base URL and keeps failed ones for a later retry.
 * Each report method puts its payload in a map under the key "data" and submits the request to the
 * shared TaskExecutor. On an empty reply or a status other than 200, it stores the payload through
 * AnalyticsUtils.saveDeliverCache with an event name and 1. deliverCache is the retry path that
 * DeliverCacheTask drives: it resends a stored string and, on status 200, removeCache deletes the
 * matching row. Every public method does nothing when AnalyticsUtils.isEnabled() is false.
 */
package com.yixia.videoeditor.analytics;

import com.yixia.videoeditor.clientshow.TaskExecutor;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.net.api.ApiClient2;
import com.yixia.videoeditor.commom.utils.AnalyticsUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.DBDeliverCacheModel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliverSender {

	/**
	 * 上报启动APP时的埋点
	 * 
	 */
	public void reportStartApp(JSONObject data) {
		if (!AnalyticsUtils.isEnabled()) {
			return;
		}
		
		// The body string is taken now, on the caller's thread, so the cached copy reflects data
		// at call time; data must not be null here.
		final String body = data.toString();
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("data", data);
		TaskExecutor.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpUtils.request(ApiClient2.getBaseUrl(), params);
				Logger2.error("Deliver startApp result:" + result);
				// An empty reply counts as a failed send and the event is cached for retry; a
				// reply that is not valid JSON falls into the catch below and is only printed, not
				// cached.
				if ("".equals(result)) {
					Logger2.error("Deliver startApp fails");
					AnalyticsUtils.saveDeliverCache("start", body, 1);
				} else {
					try {
						JSONObject rep = new JSONObject(result);
						// optInt gives 0 when status is missing, so a reply without a status field
						// is also cached as a failure.
						int status = rep.optInt("status");
						if (status != 200) {
							Logger2.error("Deliver startApp fails");
							AnalyticsUtils.saveDeliverCache("start", body, 1);
						} 
						if (rep.optInt("status") == 200) 
							Logger2.error("Deliver exitApp-> successful!!");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 上报结束APP时的埋点
	 * 
	 */
	public void reportExitApp(JSONObject data) {
		if (!AnalyticsUtils.isEnabled()) {
			return;
		}
		final String body = data.toString();
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("data", data);
		TaskExecutor.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpUtils.request(ApiClient2.getBaseUrl(), params);
				Logger2.errorTagged("123", "Deliver exitApp result:" + result);
				if ("".equals(result)) {
					Logger2.errorTagged("123", "Deliver exitApp-> exit fails save");
					// The 1 passed here is the same type value resendAll queries for, so this row
					// is picked up by the next resend.
					AnalyticsUtils.saveDeliverCache("exit", body, 1);
				} else {
					try {
						JSONObject rep = new JSONObject(result);
						int status = rep.optInt("status");
						if (status != 200) {
							Logger2.errorTagged("123", "Deliver result != null exitApp-> exit fails save");
							AnalyticsUtils.saveDeliverCache("exit", body, 1);
						} 
						if (rep.optInt("status") == 200) 
							Logger2.errorTagged("123", "Deliver exitApp-> successful!!");
							
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * 上报完成播放时的埋点
	 * 
	 * @param params 完成播放时附加的信息
	 */
	public void reportFinishPlayer(final JSONObject params) {
		// A null params or disabled analytics drops the event without a trace; unlike the start
		// and exit reports, the cached text is rebuilt from params when the reply arrives.
		if (params != null && AnalyticsUtils.isEnabled()) {
			
			final HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("data", params);
			Logger2.error("Deliver finishPlayer:" + params.toString());
			TaskExecutor.getInstance().submit(new Runnable() {
				@Override
				public void run() {
					String result = HttpUtils.request(ApiClient2.getBaseUrl(), map);
					Logger2.error("Deliver finishPlayer-> result:" + result);
					if ("".equals(result)) {
						Logger2.error("Deliver finishPlayer-> fails save");
						AnalyticsUtils.saveDeliverCache("play", params.toString(), 1);
					} else {
						try {
							JSONObject rep = new JSONObject(result);
							int status = rep.optInt("status");
							if (status != 200) {
								Logger2.error("Deliver finishPlayer-> fails save");
								AnalyticsUtils.saveDeliverCache("play", params.toString(), 1);
							} 
							if (rep.optInt("status") == 200) 
								Logger2.error("Deliver exitApp-> successful!!");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});

		}
	}

	/**
	 * 发送缓存的埋点请求
	 * 
	 * @param data
	 */
	public void deliverCache(final String data) {
		if (AnalyticsUtils.isEnabled()) {
			final HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("data", data);
			TaskExecutor.getInstance().submit(new Runnable() {
				@Override
				public void run() {
					String result = HttpUtils.request(ApiClient2.getBaseUrl(), params);
					Logger2.error("Deliver deliver cache result:" + result);
					// An empty or null reply leaves the cache row in place, so the event is
					// retried on the next resendAll; only status 200 deletes it.
					if (StringUtils.isNotEmpty(result)) {
						try {
							JSONObject rep = new JSONObject(result);
							if (rep.optInt("status") == 200) {
								removeCache(data);
							} else {
								Logger2.errorTagged("[Deliver deliverCache]", "error msg = " + rep.optString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * 清除已经发送到服务器的埋点请求缓存
	 * 
	 * @param data
	 */
	private void removeCache(String data) {
		// Finds the row by its exact stored data string, which is why deliverCache passes the same
		// string it sent; if no row matches, nothing is removed.
		DbHelper dbHelper = new DbHelper<DBDeliverCacheModel>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("data", data);
		DBDeliverCacheModel dbModel = (DBDeliverCacheModel) dbHelper.query(DBDeliverCacheModel.class, map);
		if (dbModel != null) {
			dbHelper.remove(dbModel);
		}
	}

	/**
	 * 上报已读推送消息埋点
	 * 
	 * @param params 消息体
	 */
	public void reportPushClick(final String params) {
		// Same flow as the start report, but the payload is a ready string, stored as is under the
		// event name push_click_notify on failure.
		if (AnalyticsUtils.isEnabled()) {
			final HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("data", params);
			TaskExecutor.getInstance().submit(new Runnable() {
				@Override
				public void run() {
					String result = HttpUtils.request(ApiClient2.getBaseUrl(), map);
					Logger2.error("Deliver startApp result:" + result);
					if ("".equals(result)) {
						Logger2.error("Deliver startApp fails");
						AnalyticsUtils.saveDeliverCache("push_click_notify", params, 1);
					} else {
						try {
							JSONObject rep = new JSONObject(result);
							int status = rep.optInt("status");
							if (status != 200) {
								Logger2.error("Deliver startApp fails");
								AnalyticsUtils.saveDeliverCache("push_click_notify", params, 1);
							} 
							if (rep.optInt("status") == 200) 
								Logger2.error("Deliver exitApp-> successful!!");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

}
