/*
 * Replays analytics events that were cached after a failed upload. resendAll reads every cache row
 * whose type is 1 on a background task. It hands each row's data string to
 * DeliverSender.deliverCache, which resends it and deletes the row once the server replies with
 * status 200.
 */
package com.yixia.videoeditor.analytics;

import com.yixia.videoeditor.clientshow.TaskExecutor;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.utils.AnalyticsUtils;
import com.yixia.videoeditor.po.DBDeliverCacheModel;

import java.util.HashMap;
import java.util.List;

public class DeliverCacheTask {
	/**
	 * 重新发送已缓存的埋点请求
	 */
	public void resendAll() {
		if (AnalyticsUtils.isEnabled()) {
			TaskExecutor.getInstance().submit(new Runnable() {

				@Override
				public void run() {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("type", 1);
					DbHelper dbHelper = new DbHelper<DBDeliverCacheModel>();
					List<DBDeliverCacheModel> list = dbHelper.queryForAll(DBDeliverCacheModel.class, map);
					if (list != null && list.size() > 0) {
						for (DBDeliverCacheModel item : list) {
							resendModel(item.getKey(), item);
						}
					}
				}
			});
		}
	}
	private void resendModel(String key, DBDeliverCacheModel item) {
		// Rows with empty data are skipped and stay in the table; a null data value still passes
		// this check.
		if(item!=null&& !"".equals(item.getData())){
			DeliverSender sender=new DeliverSender();
			sender.deliverCache(item.getData());
		}
	}
}
