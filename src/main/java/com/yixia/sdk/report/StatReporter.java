/*
 * Provides one shared stat reporter, created lazily as a ReportCache, and defines the event types
 * it reports along with their codes. Codes are stored as strings, so a code read back from text
 * can be turned into a ReportType.
 */
package com.yixia.sdk.report;

import android.content.Context;
import android.text.TextUtils;

public abstract class StatReporter {

	protected final String tag = StatReporter.class.getSimpleName();

	private static StatReporter instance;

	public static StatReporter getInstance() {
		if (null == instance) {
			synchronized (StatReporter.class) {
				if (null == instance) {
					instance = new ReportCache();
				}
			}
		}

		return instance;
	}

	/**
	 * SDK初始化
	 * 
	 * @param ct
	 * @param appKey
	 *            应用AND_KEY
	 */
	public abstract void init(Context ct, String appKey);

	public abstract void report(String appKey, String adId, String url, ReportType reportType);

	public abstract void reportUrl(String url);

	/**
	 * 上报事件类型
	 */
	public static enum ReportType {

		/** 曝光上报 */
		IMP(1, "曝光上报"),
		/** 点击上报 */
		CLICK(2, "点击上报"),
		/** 视频播放完成 */
		VIDEO_COMPLETE(3, "视频播放完成"),
		/** 视频播放开始 */
		VIDEO_STARTING(5, "视频播放开始"),
		/** 批量上报 */
		BATCH(4, "批量上报"),
		/** 跳过上报 */
		SKIP(6, "跳过上报"),
		/** 未知上报 */
		UNKNOWN(-1, "未知上报");

		public String code;

		public String label;

		ReportType(int code, String label) {
			// The int code is kept as its decimal string; for example, VIDEO_STARTING becomes "5".
			this.code = String.valueOf(code);
			this.label = label;
		}

		public static ReportType fromCode(String code) {
			for (ReportType rt : ReportType.values()) {
				// TextUtils.equals accepts null, so a null or unmatched code falls through to
				// UNKNOWN. Codes are unique, so declaration order does not change which constant
				// matches.
				if (TextUtils.equals(code, rt.code)) {
					return rt;
				}
			}
			return UNKNOWN;
		}
	}

}
