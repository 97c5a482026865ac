/*
 * Resolves playable URLs for feed items ahead of playback and hands them to a player-side
 * preloader. preloadFeed queues an item's stream base in pendingStreams and runs FetchPlayUrlTask
 * on the shared thread pool. The task asks PlayStatsApi for the play list, stores the built URL in
 * preloadedUrls and passes it to the preloader, which is created on first use. getPlayUrl and
 * isPreloadAvailable read those results, while removeOldest, removeLast, removeUrl and
 * clearPreloads discard them, the trimming methods using pendingStreams' request order to choose
 * what to drop.
 */
package com.yixia.videoeditor.videoplay.utils;

import android.util.Log;

import com.yixia.plugin.player.PlayerManager;
import com.yixia.videoeditor.api.PlayStatsApi;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.commom.utils.ThreadPoolManager;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.po.POVideoPlay;
import com.yixia.videoeditor.po.POVideoPlayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 根据列表预加载视频数据
 */

public class PreloadManager {

	public static PreloadManager instance;
	/**
	 * Maps a stream base to its resolved play URL. It is a synchronized map because fetch tasks
	 * write to it from pool threads.
	 */
	private Map<String, String> preloadedUrls = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Stream bases in the order preloadFeed queued them, oldest first.
	 */
	private List<String> pendingStreams = new ArrayList<String>();
	private IPreloader preloader;

	private PreloadManager() {

	}

	public static synchronized PreloadManager getInstance() {
		if (instance == null) {
			synchronized (PreloadManager.class) {
				if (instance == null) {
					instance = new PreloadManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 预加载播放地址信息
	 * 
	 * @param item
	 */
	public void preloadFeed(POFeed item) {
		// Skips only stream bases whose URL has already been resolved. A second call made before
		// the first task finishes queues the same stream base again.
		if (item != null && item.channel != null
				&& StringUtils.isNotEmpty(item.channel.stream_base)
				&& !preloadedUrls.containsKey(item.channel.stream_base)) {
			pendingStreams.add(item.channel.stream_base);
			ThreadPoolManager.getExecutor().submit(
					new FetchPlayUrlTask(item.channel.stream_base, item
							.getTitle()));
		}
	}

	/**
	 * Synchronized so that fetch tasks finishing at the same time create only one preloader. The
	 * factory result is cast to IPreloader.
	 */
	public synchronized void ensurePreloader() {
		if (preloader == null) {
			preloader = (IPreloader) PlayerManager.getInstance()
					.createPreloader2();
		}
	}

	/**
	 * Returns "" for an empty key, and null when no URL was resolved for the key or it has been
	 * removed.
	 */
	public String getPlayUrl(String stream_base) {
		return StringUtils.isEmpty(stream_base) ? "" : preloadedUrls
				.get(stream_base);
	}

	public void removeUrl(String stream_base) {
		if (!StringUtils.isEmpty(stream_base)) {
			preloadedUrls.remove(stream_base);
		}
	}

	public void removeOldest(int count) {
		if (pendingStreams.size() == 0) {
			return;
		}
		try {
			// Each pass removes the head of the list, so the first count pending streams are
			// removed; for example, count 2 on [a,b,c] removes a and b.
			for (int i = 0; i < count; i++) {
				if (!pendingStreams.isEmpty()) {
					String stream = pendingStreams.get(0);
					preloadedUrls.remove(stream);
					pendingStreams.remove(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks from the tail toward the head, removing each visited stream's URL along with its list
	 * entry. The loop bound reads the current size on every pass, so it moves as entries are
	 * removed. Any exception is caught and printed.
	 */
	public void removeLast(int count) {
		if (pendingStreams.size() == 0) {
			return;
		}
		try {
			for (int i = pendingStreams.size() - 1; i > pendingStreams.size()
					- count; i--) {
				if (i < pendingStreams.size()) {
					String stream = pendingStreams.get(i);
					preloadedUrls.remove(stream);
					pendingStreams.remove(i);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class FetchPlayUrlTask implements Runnable {

		private String streamBase;
		private String title;

		public FetchPlayUrlTask(String streamBase, String title) {
			this.streamBase = streamBase;
			this.title = title;
		}

		@Override
		public void run() {
			if (!StringUtils.isEmpty(streamBase)) {
				POVideoPlayList list = PlayStatsApi.getPlayList(streamBase);
				if (list != null && list.getList() != null
						&& list.getList().size() > 0) {
					POVideoPlay playInfo = list.getList().get(0);
					String playUrl = playInfo.scheme + playInfo.host
							+ playInfo.path + "?" + playInfo.sign;
					preloadedUrls.put(streamBase, playUrl);
					ensurePreloader();
					if (preloader != null) {
						preloader.addUrl(playUrl);
					} else {
						Log.e("PreloadManager", "preloader null");
					}
				}
			}
		}
	}

	/**
	 * Returns false until a preloader exists, which happens on the first successful fetch or on
	 * clearPreloads.
	 */
	public boolean isPreloadAvailable(String url) {
		return StringUtils.isEmpty(url) || preloader == null ? false
				: preloader.isPreloadAvailable(url);
	}

	/**
	 * The local maps are cleared only when a preloader could be obtained, so the local state and
	 * the preloader's state are emptied together.
	 */
	public void clearPreloads() {
		ensurePreloader();
		if (preloader != null) {
			Log.e("PreloadManager", " clear all..");
			preloader.clearAll();
			preloadedUrls.clear();
			pendingStreams.clear();
		}
	}

}
