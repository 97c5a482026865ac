/*
 * Fetches one page of live streams, sending the token, the paging values and the installed app's
 * version name. Gson maps the JSON reply into PODirectLiveBean, and the method returns its data
 * list.
 */
package com.yixia.videoeditor.api;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.PODirectLiveBean;

import java.util.HashMap;
import java.util.List;

import tv.xiaoka.base.bean.YZBLiveBean;

public class LiveListApi extends HttpUtils {
	public static List<YZBLiveBean> getLiveList(int page, int count,
			Activity act) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String versionName;
		try {
			// The version name comes from the app's own package info; only a failed lookup is
			// caught here, and it returns null.
			versionName = act.getPackageManager().getPackageInfo(
					act.getPackageName(), PackageManager.GET_META_DATA).versionName;
			params.put("token", VideoApplication.getToken());
			params.put("page", page);
			params.put("per", count);
			params.put("version", versionName);
			String result;
			result = request(getBaseUrl() + "live_list.json", params);
			if (StringUtils.isNotEmpty(result)) {
				Gson gson = new Gson();
				PODirectLiveBean bean = gson.fromJson(result.toString(),
						PODirectLiveBean.class);
				return bean.getData().getList();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Null is also returned when the reply is empty.
		return null;
	}
}
