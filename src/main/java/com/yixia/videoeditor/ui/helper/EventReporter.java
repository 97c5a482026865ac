/*
 * Turns UI, push, ad, share and upload actions into Umeng analytics events sent through
 * MobclickAgent. Nearly every public method returns at once on a null context, builds a HashMap of
 * string attributes from its arguments, and hands it with a fixed event name to reportEvent.
 * reportEvent sends the map as event attributes, or a bare event when the map is null. A few
 * methods call MobclickAgent directly instead, and reportUploadNew also echoes its attributes to
 * Logger2 when debug logging is on. The class holds no state, so its methods may be called in any
 * order.
 */
package com.yixia.videoeditor.ui.helper;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.recorder.po.ThemeObject;

import java.util.HashMap;
import java.util.Set;

public class EventReporter {

	public static void reportRegisterSuccess(Context context) {
		if(context == null)
			return;

		// The try block discards any exception, so a failure while reading the channel from the
		// application instance drops the event instead of reaching the caller; the next four
		// reporters use the same guard, while the reporters from reportUploadVideoType on build
		// their maps without one.
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("channel", VideoApplication.getInstance().getChannel());
			reportEvent(context, "register_success", map);
		} catch (Exception e) {
		}
	}

	public static void reportLogin(Context context, String type) {
		if(context == null)
			return;
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", type);
			reportEvent(context, "Login", map);
		} catch (Exception e) {
		}
	}

	public static void reportMessagesClick(Context context, String type) {
		if(context == null)
			return;
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", type);
			reportEvent(context, "Messages_click", map);
		} catch (Exception e) {
		}
	}

	public static void reportHomepageTabClick(Context context, String type) {
		if(context == null)
			return;
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", type);
			reportEvent(context, "FragmentHompageTabs_click", map);
		} catch (Exception e) {
		}
	}

	public static void reportTabbarClick(Context context, String type) {
		if(context == null)
			return;
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", type);
			reportEvent(context, "TabbarClick", map);
		} catch (Exception e) {
		}
	}

	public static void reportUploadVideoType(Context context, String type) {
		if(context == null)
			return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		reportEvent(context, "upload_video_type", map);
	}

	public static void reportRecordClick(Context context, String type) {
		if(context == null)
			return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		reportEvent(context, "record_click", map);
	}

	public static void reportSettingClick(Context context, String type) {
		if(context == null)
			return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		reportEvent(context, "setting", map);
	}

	public static void reportPlanShare(Context context, String to) {
		if(context == null)
			return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("to", to);
		// The loginType attribute joins the share target with the current login state; for
		// example, to "qq" gives "qq_Login" while logged in and "qq_UnLogin" while logged out.
		if(VideoApplication.isLogin()) {
			map.put("loginType",  to + "_Login");
		}else{
			map.put("loginType",  to + "_UnLogin");
		}
		reportEvent(context, "PlanShare", map);
	}

	public static void reportUploadCompleteShare(Context context, String to) {
		if(context == null)
			return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("to", to);
		reportEvent(context, "UploadComplateShare", map);
	}

	public static void reportInviteClick(Context context, String to) {
		if(context == null)
			return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("to", to);
		// Uses the same loginType rule as reportPlanShare, but under the invite_click event.
		if(VideoApplication.isLogin()) {
			map.put("loginType",  to + "_Login");
		}else{
			map.put("loginType",  to + "_UnLogin");
		}
		reportEvent(context, "invite_click", map);
	}

	//广告相关
	public static void reportScreenAdShow(Context context) {
		if (context == null)
			return;
		// A null map makes reportEvent send the bare event name with no attributes.
		reportEvent(context, "ScreendADShow",(HashMap<String, String>) null);
	}

	public static void reportScreenAdSkip(Context context) {
		if (context == null)
			return;
		reportEvent(context, "ScreendADSkip", (HashMap<String, String>)null);
	}

	public static void reportScreenAdTap(Context context) {
		if (context == null)
			return;
		reportEvent(context, "ScreendADTap", (HashMap<String, String>)null);
	}

	//Push相关
	public static void reportPushTopic(Context context,String topic ){
		if(context == null)
			return;
		// Every push reporter sends the same push_request_click event and tells its source apart
		// only by its single attribute key, here "topic"; reportPushUploadComplete and
		// reportPushUploadDone both use the key "upload_complete", so their reports cannot be told
		// apart.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("topic", topic);
		reportEvent(context, "push_request_click", map);
    }

	public static void reportPushUser(Context context,String user){
		if(context == null)
			return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user", user);
		reportEvent(context, "push_request_click", map);
    }

	public static void reportPushVideoDetail(Context context,String videoDetail ){
		if(context == null)
			return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("video_detail", videoDetail);
		reportEvent(context, "push_request_click", map);
    }

	public static void reportPushTopVideo(Context context,String topVideo ){
		if(context == null)
			return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("top_video", topVideo);
		reportEvent(context, "push_request_click", map);
    }

	public static void reportPushMessage(Context context,String message ){
		if(context == null)
			return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("message", message);
		reportEvent(context, "push_request_click", map);
    }

	public static void reportPushLaunchApp(Context context,String launchApp){
		if(context == null)
			return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("launch_app", launchApp);
		reportEvent(context, "push_request_click", map);
    }

	public static void reportPushUploadComplete(Context context,String uploadComplete ){
		if(context == null)
			return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("upload_complete", uploadComplete);
		reportEvent(context, "push_request_click", map);
    }

	public static void reportPushUploadDone(Context context,String uploadComplete ){
		if(context == null)
			return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("upload_complete", uploadComplete);
		reportEvent(context, "push_request_click", map);
    }



	/**
	 * Sends the same PlanShare event as reportPlanShare, but with only the "to" attribute and no
	 * loginType.
	 */
	public static void reportPlanShareDirect(Context context, String to){
		if(context == null)
			return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("to", to);
		reportEvent(context, "PlanShare",map );
	}

	public static void reportStarVideoUploadComplete(Context context){
		if(context == null)
			return;
		reportEventName(context, "starvideo_uploadcomplate_click");

    }

	public static void reportTopicCollectionClick(Context context){
		if(context == null)
			return;
		//点击专题合集
		reportEventName(context, "ClickTopicCollection");

    }

	public static void reportDetachedFromWindow(Context context, String type, String channel){
		if(context == null)
			return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("channel", channel);
		reportEvent(context, "onDetachedFromWindow",map);
    }

	public static void reportHardwareAccelerated(Context context, String type, String channel, boolean isHardwareAccelerated){
		// Returns without reporting when type is null or empty, not only when the context is null;
		// the boolean flag is sent as the text "true" or "false".
		if(context == null || !StringUtils.isNotEmpty(type)){
			return;
        }
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("channel", channel);
		map.put("isHardwareAccelerated", String.valueOf(isHardwareAccelerated));
		reportEvent(context, "isHardwareAccelerated",map);
    }

	public static void reportFeedTabClick(Context context, String UM_FEED_TBAS_CLICK){
		if(context == null)
			return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tab", UM_FEED_TBAS_CLICK);
		reportEvent(context, "clickFeedTbas",map );
	}

	public static void reportGoDetailFromHome(Context context, String tab){
		if(context == null)
			return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tab", tab);
		//首页点击影片
		reportEvent(context, "goDetailFromHomePage", map);
    }

	public static void reportVideoPlayPage(Context context, String tab){
		if(context == null)
			return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tab", tab);
		reportEvent(context, "videoPlayInWhichPage",map );
    }

	public static void reportTopicJoinRecordClick(Context context){
		if(context == null)
			return;
		reportEventName(context, "clickTopicJoinRecordButton");
    }

	public static void reportStartFromOtherApp(Context context, String appName){
		if(context == null)
			return;
		// Uses the MobclickAgent overload that takes a plain string, so appName is recorded as the
		// event's label rather than as a keyed attribute.
		MobclickAgent.onEvent(context, "start_from_other_app", appName);
    }

	public static void reportDetailGood(Context context, String fromUserId){
		if(context == null)
			return;
		HashMap<String, String> map = new HashMap<String, String>();
		// The user id passed in is stored under the key "type".
		map.put("type", fromUserId);
		reportEvent(context, "detail_good", map);
    }

	public static void reportDetailGoodlistLoadMore(Context context){
		if(context == null)
			return;
		reportEventName(context, "detail_goodlist_loadmore");
    }

	public static void reportDetailCommentSend(Context context){
		if(context == null)
			return;
		reportEventName(context, "detail_comment_send_click");
    }

	public static void reportDetailUserIconClick(Context context){
		if(context == null)
			return;
		reportEventName(context, "detail_usericon_click");
    }

	public static void reportDetailCommentUserIconClick(Context context){
		if(context == null)
			return;
		reportEventName(context, "detail_commentusericon_click");
    }

	public static void reportVideoPlayCount(Context context, String userId){
		if(context == null)
			return;
		HashMap<String, String> map = new HashMap<String, String>();
		// The user id passed in is stored under the key "start".
		map.put("start", userId);
		reportEvent(context, "VideoPlayCount",map);
    }

    public static void reportPushCacheVideo(Context context) {
        if (context == null)
            return;
        reportEventName(context, "push_cache_video");
    }

	/**
	 * Passes a null map, so reportEvent sends a bare event; the null-context check takes place
	 * inside reportEvent.
	 */
	public static void reportEventName(Context context, String event) {
		reportEvent(context, event, null);
	}

	/**
	 * Wraps a single key/value pair in a new map and sends it as the only attribute of the given
	 * event; a null context drops the report.
	 */
	public static void reportEventWithParam(Context context, String event, String key, String param){
		if(context == null)
			return;

		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put(key, param);

		if(hashMap != null) {
			MobclickAgent.onEvent(context, event, hashMap);
		} else {
			MobclickAgent.onEvent(context, event);
		}
	}

	/**
	 * Most of this class sends through this method. With a non-null map, the entries go up as
	 * event attributes; with a null map, only the event name is recorded. A null context returns
	 * without sending anything.
	 */
	public static void reportEvent(Context context, String event, HashMap<String, String> param) {
		if(context == null)
			return;

		if(param != null) {
			MobclickAgent.onEvent(context, event, param);
		} else {
			MobclickAgent.onEvent(context, event);
		}
	}

	/**
	 * Behaves like reportEventWithParam: one key/value pair becomes the event's only attribute.
	 */
	public static void reportEventWithExtra(Context context, String event, String key, String value) {
		if(context == null)
			return;
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put(key, value);

		if(hashMap != null) {
			MobclickAgent.onEvent(context, event, hashMap);
		} else {
			MobclickAgent.onEvent(context, event);
		}
	}

	/**
	 * Behaves like reportEventName: the title is reported as an event name with no attributes.
	 */
	public static void reportEventOnly(Context context, String title) {
		reportEvent(context, title, null);
	}

	/**
	 * Sends a bare click_feedback event straight to MobclickAgent, bypassing reportEvent.
	 */
	public static void reportFeedbackClick(Context context) {
		MobclickAgent.onEvent(context, "click_feedback");
	}

	public static void reportFollowMiaopaiClick(Context context) {
		MobclickAgent.onEvent(context, "click_followmiaopai");
	}

	public static void reportUploadTime(Context context, long time) {
		if(context == null)
			return;

		HashMap<String, String> hashMap = new HashMap<String, String>();
		// The attribute is the number of milliseconds since the given start time; a start 12000 ms
		// ago gives "12000". The int cast keeps the value exact only for spans under about 24.8
		// days.
		hashMap.put("__ct__", String.valueOf((int)(System.currentTimeMillis() - time)));
		MobclickAgent.onEvent(context, "upload_time", hashMap);
	}

	public static void reportUploadOther(Context context, String key, String time) {
		if(context == null)
			return;

		HashMap<String, String> hashMap = new HashMap<String, String>();
		// key and time are passed through unchanged as the single attribute of upload_other.
		hashMap.put(key, time);
		MobclickAgent.onEvent(context, "upload_other", hashMap);
	}

	public static void reportUploadNew(Context context, ThemeObject themeInfo, String pwd, int isPrivate) {
		if(context == null)
			return;

		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Without theme info, only network, title and mediaType are sent; each theme name passes
		// through StringUtils.replaceEmpty with "Empty" as the fallback.
		if(themeInfo != null) {
			hashMap.put("theme", StringUtils.replaceEmpty(themeInfo.mMVThemeName, "Empty"));
			hashMap.put("sound", StringUtils.replaceEmpty(themeInfo.mSoundThemeName, "Empty"));
			hashMap.put("speed", StringUtils.replaceEmpty(themeInfo.mSpeedThemeName, "Empty"));
			hashMap.put("filter", StringUtils.replaceEmpty(themeInfo.mFilterThemeName, "Empty"));
			hashMap.put("watermark", StringUtils.replaceEmpty(themeInfo.mWatermarkThemeName, "Empty"));
			// The two mute flags select one of four values: both set, only the original-sound
			// flag, only the theme flag, or neither, which gives "Empty". The both-set case must
			// be tested first, or a single-flag branch would catch it.
			if(themeInfo.mOrgiMute && themeInfo.mThemeMute) {
				hashMap.put("mute", "禁音乐+禁原声");
			}else if(themeInfo.mOrgiMute) {
				hashMap.put("mute", "禁原声");
			}else if(themeInfo.mThemeMute) {
				hashMap.put("mute", "禁音乐");
			}else {
				hashMap.put("mute", "Empty");
			}
		}
		hashMap.put("network", NetworkUtils.getNetworkTypeName(context));
		// The title attribute records only whether pwd is empty, never pwd itself; mediaType is
		// isPrivate as a decimal string, so 1 gives "1".
		hashMap.put("title", StringUtils.isEmpty(pwd) ? "Empty" : "NoEmpty");
		hashMap.put("mediaType", ""+isPrivate);

		MobclickAgent.onEvent(context, "upload_new", hashMap);
		// 调试时打印上报的参数
		if(Logger2.isDebugEnabled()) {
			Set<String> keys = hashMap.keySet();
			for(String key : keys) {
				Logger2.debugMessage("[UMengStatistics]key:" + key + " value:" + hashMap.get(key));
			}
		}
	}





}
