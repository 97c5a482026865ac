/*
 * Keeps resume positions for played videos in one static insertion-ordered map from video id to
 * position, which every caller shares through the singleton. savePosition records a position,
 * getPosition reads it back and returns 0 for an empty id or an id with no record, and
 * clearPosition drops a single id.
 */
package com.yixia.videoeditor.videoplay.utils;

import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.StringUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 本地缓存播放进度
 */

public class PlayRecordManager {

	private PlayRecordManager() {
	}
	/** 播放的本地缓存 **/
	private static LinkedHashMap<String, Long> playedRecords = new LinkedHashMap<String, Long>();

	/**
	 * Returns the holder's instance, which already exists once the InstanceHolder class has
	 * loaded.
	 */
	public static PlayRecordManager getInstance() {
		if (InstanceHolder.instance == null) {
			synchronized (PlayRecordManager.class) {
				if (InstanceHolder.instance == null) {
					InstanceHolder.instance = new PlayRecordManager();
				}
			}
		}
		return InstanceHolder.instance;
	}

	private static class InstanceHolder {
		static PlayRecordManager instance = new PlayRecordManager();
	}

	/**
	 * 获得该视频播放的所在的进度
	 * 
	 * @param scid
	 */
	public long getPosition(String scid) {
		if (!StringUtils.isEmpty(scid)) {
			Long t = playedRecords.get(scid);
			Logger2.error("PlayedRecorded getPosition" + t + "");
			return t == null ? 0 : t;
		}
		return 0;
	}

	public void clearPosition(String scid) {
		playedRecords.remove(scid);
	}

	/**
	 * 保存该视频继续播放的进度
	 * 
	 * @param scid
	 * @param position
	 */
	public void savePosition(String scid, long position) {
		Logger2.error("PlayedRecorded cachePlayedCollection size:"
				+ playedRecords.size() + " scid:" + scid + " position:"
				+ position);
		// The map holds up to 20 ids. Once it has 20, each save first removes the entry that was
		// inserted earliest and then inserts. For example, saving a 21st id drops the first one,
		// and the size stays 20.
		if (StringUtils.isNotEmpty(scid) && playedRecords.size() < 20) {
			playedRecords.put(scid, position);
		} else {
			// evict the oldest record to make room
			Iterator<Map.Entry<String, Long>> iterator = playedRecords.entrySet().iterator();
			if (iterator.hasNext()) {
				Map.Entry<String, Long> entry = iterator.next();
				playedRecords.remove(entry.getKey());
				playedRecords.put(scid, position);
				Logger2.error("PlayedRecorded remove :key:" + entry.getKey());
			}
		}
	}
}
