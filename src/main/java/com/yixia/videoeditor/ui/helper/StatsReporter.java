/*
 * Process-wide reporter that records which share channel the user chose. reportEvent sends the
 * share details held by ShareHelper to StatsTracker. It then sets ShareHelper's page info
 * according to the share type, and for type 7 it also asks ShareHelper to report the share.
 */
package com.yixia.videoeditor.ui.helper;

import android.content.Context;

import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.share.utils.ShareHelper;

public class StatsReporter {
	private static StatsReporter instance;
	private Context context;
	
	private StatsReporter(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns null for a null context. Otherwise the first call creates the instance with that
	 * context's application context, and contexts passed later are ignored. The second check
	 * inside the lock stops two threads from both creating an instance.
	 */
	public static StatsReporter getInstance(Context context) {
		if (context == null) {
			return null;
		}
		if (instance == null) {
			synchronized (StatsReporter.class) {
				if (instance == null) {
					instance = new StatsReporter(context.getApplicationContext());
				}
			}
		}
		return instance;
	}
	
	public void reportEvent(String id, String page, int requestCode, int shareType, int flag1, int flag2) {
		if (context != null) {
			StatsTracker.getInstance().trackShareWay(page, ShareHelper.getInstance().targetUrl, toReportType(shareType), ShareHelper.getInstance().imageUrl, 
					ShareHelper.getInstance().content, ShareHelper.getInstance().channelName+"", "0");
			// Request codes 23 and 24 always set the page info to "2". Otherwise share type 10
			// sets "2" and every other type sets "1".
			if(AppGlobals.requestCodeM ==23 || AppGlobals.requestCodeM ==24){
				ShareHelper.getInstance().setPageInfo(toReportType(shareType), "2");
			}
			else {
				if(shareType == 10){
					ShareHelper.getInstance().setPageInfo(toReportType(shareType), "2");
				}
				else{
					ShareHelper.getInstance().setPageInfo(toReportType(shareType), "1");
				}
			}
			
			if (shareType == 7) {
				ShareHelper.getInstance().reportShare();
			}
		}
	}
	
	/**
	 * Maps the internal share type to the code sent in reports: 2 gives "1", 1 gives "7" and 7
	 * gives "9". Any type without a case, such as 8, gets the default label.
	 */
	public String toReportType(int shareType) {
		String type = "其他";
		switch (shareType) {
		case 2: {
			type = "1";
		}
			break;
		case 3: {
			type = "2";
		}
			break;
		case 4: {
			type = "3";
		}
			break;
		case 5: {
			type = "4";
		}
			break;
		case 1: {
			type = "7";
		}
			break;
		case 7: {
			type = "9";
		}
			break;
		case 6: {
			type = "8";
		}
			break;
		case 10: {
			type = "10";
		}
			break;
		}
		return type;
	}
}
