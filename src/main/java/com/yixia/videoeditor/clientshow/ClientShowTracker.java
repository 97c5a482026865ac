/*
 * Measures how long each feed item stays on screen and reports it as a client impression.
 * startCalculate is called with the items now visible: it ends timing for tracked items that are
 * gone, starts a clock for new ones, and stopCalculate ends timing for everything still tracked.
 * Both keep only durations from 500 ms to 24 hours, rounded to the nearest second, and pass them
 * to cacheResults. cacheResults sends each one to DeliverStatistics along with the source and
 * channelId set beforehand.
 */
package com.yixia.videoeditor.clientshow;

import android.support.v4.util.ArrayMap;

import com.yixia.videoeditor.commom.cache.ListBean;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.analytics.DeliverStatistics;
import com.yixia.videoeditor.videoplay.holder.ItemsProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 信息流到客户端展示的时间统计
 */
public class ClientShowTracker {

    //当前信息流来源
    private int source = 1;
    //信息来源的频道id
    private String channelId = "";
    //当前正在统计的部分
    private ArrayMap<ListBean,Long> startTimes = new ArrayMap<>();

	public void setSource(int source) {
		this.source = source;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	private String getPageName(){
		return pageName;
	}

	private String pageName;

    /**
     * 计算信息流展示时间
     */
	public void stopCalculate() {
		if (startTimes.isEmpty()) {//若当前没有正在统计的统计类型
			if (Logger2.isDebugEnabled()) {
				Logger2.infoTagged("ClientShowHelper", "clientShow->" + getPageName() + " current expandedCallBack nothing, so ignore");
			}
			return;
		}
		ArrayMap<ListBean,Long> map = new ArrayMap<>();
		// Every entry is removed whether or not its duration is reported, so the next
		// startCalculate starts all visible items afresh.
		Iterator<Map.Entry<ListBean,Long>> iterator = startTimes.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<ListBean,Long> entry = iterator.next();
			long time = 0L;
			long displayTimeMs = System.currentTimeMillis() - entry.getValue();     //显示时间ms
			// Durations outside the window are dropped but still removed from tracking.
			if (displayTimeMs >= 500L && displayTimeMs <= 86400000L) {//500ms~24小时内
				// Rounds half up to whole seconds: 1499 ms gives 1, 1500 ms gives 2.
				if (displayTimeMs % 1000 >= 500) {
					time = (displayTimeMs / 1000) + 1;
				} else {
					time = displayTimeMs / 1000;
				}
				if (Logger2.isDebugEnabled()) {
					Logger2.infoTagged("ClientShowHelper", "stopCalculateClientShowImpl displayTimeMs = " + displayTimeMs + " ,% = " + displayTimeMs % 1000 + " ,time =" + time);
				}
				map.put(entry.getKey(), time);
			}
			iterator.remove();
		}
		cacheResults(map);
	}

    /**
     * 计算信息流展示时间
     *
     * @param list 当前屏幕可显示的item对应的bean
     */
	public void startCalculate(List<ItemsProvider> list) {

		// A null or empty result returns early and leaves existing timers running, so only
		// stopCalculate ends them.
		List<ListBean> temp = collectClientShowKeys(list);
		if (temp == null || temp.isEmpty()) {
			return;
		}
		List<ListBean> current = temp;
		ArrayMap<ListBean,Long> map = new ArrayMap<>();
		Iterator<Map.Entry<ListBean,Long>> iterator = startTimes.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<ListBean,Long> entry = iterator.next();
			boolean flag = false;
			for (ListBean item : current) {
				// Compares by reference, while the containsKey check below uses equals, so an
				// equal but different bean instance ends its old timer here yet does not start a
				// new one below.
				if (item == entry.getKey()) {
					flag = true;
					break;
				}
			}
			if (!flag) {        //已不在当前屏幕中，结束统计
				long time = 0L;
				long displayTimeMs = System.currentTimeMillis() - entry.getValue();     //显示时间ms
				if (displayTimeMs >= 500L && displayTimeMs <= 86400000L) {//500ms~24小时内
					if (displayTimeMs % 1000 >= 500/*四舍五入*/) {
						time = (displayTimeMs / 1000) + 1;
					} else {
						time = displayTimeMs / 1000;
					}
					if (Logger2.isDebugEnabled()) {
						Logger2.infoTagged("ClientShowHelper", "startCalculateClientShowImpl displayTimeMs = " + displayTimeMs + " ,% = " + displayTimeMs % 1000 + " ,time =" + time);
					}
					map.put(entry.getKey(), time);
				}
				iterator.remove();
			}
		}

		// Existing entries keep their original start time, so an item that stays visible across
		// calls is timed continuously.
		for (ListBean item : current) {
			if (!startTimes.containsKey(item)) {
				startTimes.put(item, System.currentTimeMillis());
			}
		}
		cacheResults(map);
	}


	/**
	 * Returns null for a null or empty list; otherwise takes at most the first two non-null topics
	 * of each provider, in order, and may hold the same bean more than once.
	 */
	private List<ListBean> collectClientShowKeys(List<ItemsProvider> list) {
		List<ListBean> current = null;
		if (list != null && !list.isEmpty()) {
			current = new ArrayList<ListBean>();
			for (ItemsProvider o : list) {
				ListBean[] listBeans = o.getTopics();
				if (listBeans != null && listBeans.length > 0) {
					if (listBeans[0] != null) {
						current.add(listBeans[0]);
					}
					if (listBeans.length > 1) {
						if (listBeans[1] != null) {
							current.add(listBeans[1]);
						}
					}
				}
			}
		}
		return current;
	}

    /**
     * 缓存结果
     */
	private void cacheResults(ArrayMap<ListBean,Long> map) {
		if (Logger2.isDebugEnabled()) {
			Logger2.debugTagged("ClientShowHelper", "clientShow->" + getPageName() + " execute cacheClientShowResult isDirtyData = " + (map == null || map.isEmpty()));
		}
		if (map == null || map.isEmpty()) {
			return;
		}
		// Each entry produces one reportClientShow call, with expDuration in seconds and the
		// impression id passed as the extra field.
		for (Map.Entry<ListBean,Long> entry : map.entrySet()) {
			ListBean item = entry.getKey();
			long time = entry.getValue();
			if (Logger2.isDebugEnabled()) {
				Logger2.debugTagged("ClientShowHelper", "clientShow->calculate: " + item.getTitle() + " time = " + time);
			}

			String conId = item.getconid();
			int conType = item.getconType();
			String channelId = this.channelId;
			String sourceObjId = item.getContentId();
			int source = this.source;
			long expDuration = time;
			String msgid = "";//msgId
			String extra = item.getImpressionId();
			String heId = item.getHeId();

			Logger2.errorTagged("ClientShowHelper"," onVideoClientShow->before : title:" + item.getTitle() + " exp_duration:" + expDuration+" channelId:"+channelId  + " source:"+ source+" conid:"+conId+" contype:"+conType);
			DeliverStatistics.getInstance().reportClientShow(conId, conType, channelId, sourceObjId, source, expDuration, msgid, extra,heId);
		}
	}

}
