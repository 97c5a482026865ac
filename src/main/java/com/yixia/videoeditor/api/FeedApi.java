/*
 * Wraps the feed-related server endpoints: each static method builds a parameter map, sends it
 * through the inherited request or get call, and turns the JSON reply into result objects. Some
 * methods share state through preferences: parse saves the server's date, which getAscentChannels
 * sends back on its next call. getRecommendFeed and cacheChannelExpire share a stored expiry time
 * that decides whether channel items are requested. The follow feeds interleave recommended-user
 * cards into the parsed list at fixed spacing, and several replies are cached in preferences.
 */
package com.yixia.videoeditor.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.result.ChannelResult;
import com.yixia.videoeditor.api.result.FeedResult;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POAttentUser;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.po.POV7RecommendFeed;
import com.yixia.videoeditor.po.POVideoPlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedApi extends HttpUtils {

	public static void warmUp() {
	}

	/**
	 * Sends a request stored earlier under cache_starlink, using the stored string as the whole
	 * URL. The entry is cleared before the request, so it is sent at most once even if the request
	 * fails, and failures are ignored.
	 */
	public static void uploadStarlinkCache() {
			final String cacheStr = PreferenceUtils.getString("cache_starlink", null);
			if (StringUtils.isNotEmpty(cacheStr)) {
				PreferenceUtils.putString("cache_starlink", "");
				try {
					request(cacheStr, null);
				} catch (Exception e) {
				}
			}
	}
	
	/**
	 * 获取频道extend信息
	 * @param scid 频道id
	 * @throws Exception
	 */
	public static ChannelResult getChannelExtend(String scid) throws Exception{
		// Asks for the channel's extend data with a page size of 10; a non-200 status throws, and
		// an empty reply returns null.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("scid", scid);
		params.put("per", 10);
		String json = request(getBaseUrl()+"extend.json", params);
		ChannelResult channelResult=null;
		if (StringUtils.isNotEmpty(json)) {
			JSONObject jArray = new JSONObject(json);
			int status = jArray.optInt("status");

			if (status != 200) {
				throw new Exception("error");
			}
		JSONObject jsonObject	=new JSONObject(json);
		if(jsonObject!=null){
			channelResult=new ChannelResult();
			channelResult.parse(jArray);
		}

		}
		return channelResult;
	
	}

	/**
	 * 关注页面feed接口
	 * @throws Exception
	 */
	public static FeedResult getFeed(int page, String lastMid, long time, boolean refresh,
			String currentTabStatus) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		FeedResult feedResult = new FeedResult();
		
		// A missing token or suid is sent as an empty string rather than left out.
		params.put("token",
				StringUtils.isNotEmpty(VideoApplication
						.getToken()) ? VideoApplication.getToken() : "");
		params.put("suid",
				StringUtils.isNotEmpty(VideoApplication
						.getSuid()) ? VideoApplication.getSuid() : "");
		params.put("per", 20);
		params.put("hide_sub", 1);
		// A refresh sends no paging cursor; otherwise last_mid wins, and time is sent only when
		// there is no last_mid and time is positive.
		if(!refresh){
			if (!TextUtils.isEmpty(lastMid)) {
				params.put("last_mid", lastMid);
			} else if (time > 0) {
				params.put("time", time);
			}
		}

		
		params.put("sub_topic", 0);
		params.put("f_type", "v2");
		params.put("per", 20);

		if (StringUtils.isNotEmpty(currentTabStatus)) {
			params.put("scid", currentTabStatus);// 订阅index
		}
		params.put("recommend_user", 1);// 返回用户推荐信息
		
		String json = request(getBaseUrl()+ "v4_feed.json", params);
		Logger2.error("json:"+json);
		if (StringUtils.isNotEmpty(json)) {
			
			
			JSONObject nObject = new JSONObject(json);
			
			// On a non-200 status only status and msg are copied, and the list stays empty.
			if (nObject != null && nObject.optInt("status") != 200) {
				feedResult.status = nObject.optInt("status");
				feedResult.msg = nObject.optString("msg");
			} else {
				if (nObject != null) {
					feedResult.parseParmas(nObject);
					// The raw reply is cached under cache_attention, the same key that
					// getUnloginFeed writes.
					PreferenceUtils.putString("cache_attention", json);
					JSONArray mJsonArray = nObject.optJSONArray("result");
					if (mJsonArray != null && mJsonArray.length() > 0) {
						int size = mJsonArray.length();
						for (int i = 0; i < size; i++) {
							if(mJsonArray.getJSONObject(i) != null){
								JSONObject dataObject = mJsonArray.getJSONObject(i);
								String type = dataObject.optString("type");
								JSONObject json_data = null;
								POFeed item = new POFeed();
								// A channel entry takes the first element of its card array, and
								// forward or sub_topic entries take the card object. Any other
								// type leaves json_data null, so the entry is dropped below.
								if (StringUtils.isNotEmpty(type)) {
									if (type.equals("channel")) {
										JSONArray channels = dataObject.optJSONArray("card");
										if (channels != null) {
											json_data = channels.getJSONObject(0);
										}
									} else if (type.equals("forward") || type.equals("sub_topic")) {
										json_data = dataObject.optJSONObject("card");
									}
								}
								if (json_data != null) {
									item.parseAttention(json_data, type);
									feedResult.result.add(item);
								}
							}
						}
					}
					//添加用户推荐信息
					JSONObject nRecommendObj = nObject.optJSONObject("recommend");
					if(nRecommendObj!=null){
						
						
						JSONArray array = nRecommendObj.optJSONArray("list");
						if (array != null && array.length() > 0) {
							// size is the feed count before any user card is inserted, so the
							// spacing is measured against the original items.
							int size = feedResult.result.size();
							
							for (int j = 0; j < array.length(); j++) {
								POFeed item = new POFeed();
								item.type = "user";
								
								JSONObject nJsonUser = array.optJSONObject(j);
								if (nJsonUser != null) {
									POAttentUser user = new POAttentUser(nJsonUser);
									user.tag = nJsonUser.optString("tag");//标签名称
									user.remmendReason = nJsonUser.optString("info");
									user.source  = nJsonUser.optString("source");
									user.remmendReason = nJsonUser.optString("rmd_reason");
									item.user = user;
									// Cards go at indexes 5, 11, 17 and so on, one after every
									// five feed items, counting cards already inserted. Card j
									// needs more than j*5 original items, or the loop stops. With
									// 12 items, card 0 goes to 5 and card 1 to 11; card 2's index
									// 17 exceeds the list of 14 and is skipped, and card 3 ends
									// the loop. With fewer than 5 items the index equals the list
									// length, and the strict check below adds no card.
									int addAdInt = size;
									if (size < 5) {
										addAdInt = size;
									} else if (j != 0) {
										if (j * 5 < size) {
											addAdInt = (j + 1) * 5 + j;
										} else {
											break;
										}
									} else {// 第一个
										addAdInt = 5;
									}
									if (addAdInt < feedResult.result.size()) {
										feedResult.result.add(addAdInt,
												item);
									}
								}
								
							}
						}
					}
					
				}
				
			}
				
		}
		return feedResult;
	}

	/**
	 * 用户推荐接口
	 * @throws Exception
	 */
	public static FeedResult getUnloginFeed(int page, String follow_user)
			throws Exception {

		HashMap<String, Object> params = new HashMap<String, Object>();
		FeedResult feedResult = new FeedResult();
		params.put("per", 20);
		params.put("page", page);
		params.put("follow_list", follow_user);
		// The first request gets the logged-out feed built from the follow_list value; a second
		// request for daily hot users runs only if this one yields items.
		String json = request(getBaseUrl()+ "feed_for_unlogin.json", params);
		if (StringUtils.isNotEmpty(json)) {
			JSONObject nObject = new JSONObject(json);
			if (nObject != null && nObject.optInt("status") != 200) {
				feedResult.status = nObject.optInt("status");
				feedResult.msg = nObject.optString("msg");
			} else {
				if (nObject != null) {
					PreferenceUtils.putString("cache_attention", json);
					JSONArray mJsonArray = nObject.optJSONArray("result");
					if (mJsonArray != null && mJsonArray.length() > 0) {
						int size = mJsonArray.length();
						for (int i = 0; i < size; i++) {
							if(mJsonArray.getJSONObject(i) != null){
								JSONObject dataObject = mJsonArray.getJSONObject(i);
								String type = dataObject.optString("type");
								JSONObject json_data = null;
								POFeed item = new POFeed();
								if (StringUtils.isNotEmpty(type)) {
									if (type.equals("channel")) {
										JSONArray channels = dataObject.optJSONArray("card");
										if (channels != null) {
											json_data = channels.getJSONObject(0);
										}
									} else if (type.equals("forward") || type.equals("sub_topic")) {
										json_data = dataObject.optJSONObject("card");
									}
								}
								// Here entries are added whatever their type, so json_data may
								// still be null when parsed.
								item.parseAttention(json_data, type);
								feedResult.result.add(item);
							}
						}
					}
				}
				// Returning early with no user cards means daily_hot.json is requested only
				// alongside feed content.
				if ((feedResult.result == null || feedResult.result.size() == 0)) {
					return feedResult;
				}
				params.clear();
				// Asks for up to 6 hot users on the same page number.
				params.put("per", 6);
				params.put("page", page);
				params.put("more", 1);
				String mstr = request(getBaseUrl() + "daily_hot.json", params);
				if (StringUtils.isNotEmpty(mstr)) {
					JSONObject mObject = new JSONObject(mstr);
					if (mObject != null && mObject.optInt("status") == 200) {
						JSONArray array = mObject.optJSONArray("result");
						if (array != null && array.length() > 0) {
							int size = feedResult.result.size();
							for (int j = 0; j < array.length(); j++) {
								POFeed item = new POFeed();
								item.type = "user";
								item.user = new POAttentUser(
										array.optJSONObject(j));
								// This uses the same spacing as getFeed, but the check allows an
								// index equal to the list size. With fewer than 5 items every card
								// is inserted at the original size, so each new card lands before
								// the previous one.
								int addAdInt = size;
								if (size < 5) {
									addAdInt = size;
								} else if (j != 0) {
									if (j * 5 < size) {
										addAdInt = (j + 1) * 5 + j;
									} else {
										break;
									}
								} else {// 第一个
									addAdInt = 5;
								}
								Logger2.error("FeedAPI addIndex:" + addAdInt);
								if (addAdInt <= feedResult.result.size()) {
									feedResult.result.add(addAdInt, item);
								}
							}
						}
					}
				}
			}
		}
		return feedResult;
	}

	/**
	 * Parses a channel-list reply, and a non-200 status throws. A result.date value is saved to
	 * the free_video_time preferences for getAscentChannels to send back. Returns null when the
	 * input is empty or the channel array is missing or empty.
	 */
	public static List<POChannel> parse(String json) throws Exception {
		if (StringUtils.isNotEmpty(json)) {
			JSONObject jsonObject = new JSONObject(json);
			int status = jsonObject.optInt("status");
			if (status != 200) {
				throw new Exception("error");
			}
			JSONObject jResult = jsonObject.optJSONObject("result");
			JSONArray jArray = jResult.optJSONArray("channel");
			if (jsonObject.optJSONObject("result").has("date")) {
				SharedPreferences settings = VideoApplication
						.getInstance().getSharedPreferences("free_video_time", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("free_video_time", jsonObject.optJSONObject("result").optString("date"));
				editor.commit();
			}

			if (jArray != null && jArray.length() > 0) {
				int size = jArray.length();
				List<POChannel> list = new ArrayList<POChannel>();
				for (int i = 0; i < size; i++) {
					POChannel channel = new POChannel(jArray.getJSONObject(i));
					list.add(channel);
				}

				return list;
			}
		}
		return null;
	}

	/**
	 * Sends the token only when present, plus the date last saved by parse, which is empty before
	 * the first save; any failure is logged and returns null.
	 */
	public static List<POChannel> getAscentChannels(String token) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		List<POChannel> list = null;
		try {
			if (StringUtils.isNotEmpty(token)) {
				params.put("token", token);
			}
			SharedPreferences settings = VideoApplication
					.getInstance().getSharedPreferences("free_video_time", 0);
			String date = settings.getString("free_video_time", "");
			params.put("date", date);
			String json = request(getBaseUrl()
					+ "ascent_cache_v2.json", params);
			list = parse(json);
		} catch (Exception ex) {
			Logger2.debug("" + ex.getMessage());
		}

		return list;
	}

	/**
	 * 获得视频播放 地址
	 */
	public static String getVideoPlayUrl(String scid_stream, String ext)
			{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The stream id and the raw ext query string are joined into the request URL.
		String url = "http://gslb.videoapp.example/stream/" + scid_stream
				+ ".json?" + ext;
		try {
			String json = get(url, params);
			JSONObject nObject = new JSONObject(json);
			if(nObject.optInt("status") == 200){
				
				JSONArray nJsonArray = nObject.getJSONArray("result");
				if(nJsonArray != null && nJsonArray.length() > 0){
					int size = nJsonArray.length();
					if(size > 0){
						if(nJsonArray.length() > 0){
							POVideoPlay nPlay = new POVideoPlay(nJsonArray.getJSONObject(0));
							// The play URL is the first result's scheme, host and path, with its
							// sign as the query string; every other outcome returns null.
							return nPlay.scheme+nPlay.host+nPlay.path+"?"+nPlay.sign;
							
						}
					}
				}
			}
		} catch (Exception e) {
			Logger2.debug(""+e.getMessage());
		}
		return null;
	}

	/**
	 * 邀请导师，上月之星
	 */
	public static DataResult<POUser> getMonthTalents(int page, int per,
			String months) {
		DataResult<POUser> result = null;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			if (VideoApplication.isLoggedIn()) {
				params.put("token", VideoApplication.getToken());
			}
			params.put("page", page);
			params.put("per", per);
			params.put("months", months);
			// channel_user is 1 only on the first page and 0 after that.
			params.put("channel_user", page != 1 ? 0 : 1);
			String result_str = request(getBaseUrl() + "month_talents.json", params);

			if (!StringUtils.isEmpty(result_str)) {
				JSONObject nObject = new JSONObject(result_str);
				// An empty reply or an early exception returns null; once this object exists, a
				// failure while reading the list returns it partly filled.
				result = new DataResult<POUser>(nObject);
				JSONArray array = nObject.optJSONObject("result").optJSONArray(
						"list");
				if (array != null) {
					int size = array.length();
					for (int i = 0; i < size; i++) {
						POUser user = new POUser();
						user.parseMakeFriends(array.getJSONObject(i));
						result.result.add(user);
					}
				}
			}

		} catch (Exception e) {
			Logger2.logStackTrace(e);
		}
		return result;
	}

	private static void reportRequest(String url,
                                         HashMap<String, Object> params) {
	}

	/**
	 * Loads one page of the recommend feed for a channel and caches the reply; it returns null on
	 * a non-200 status, an empty reply or any exception.
	 */
	public static FeedResult getRecommendFeed(
            Context mContext, String channelId,
                                              int page, int mMaxCount, long lastUpdateTime,
		   int tabId) {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("type", channelId);
			params.put("withExtend", 1);
			params.put("refresh", tabId);
			params.put("page", page);
			params.put("lastUpdateTime", lastUpdateTime);
			if (VideoApplication.isLoggedIn()) {
				params.put("token", VideoApplication.getToken());
			}

			// 第一次进入推荐
			long recommendChannelRecommendTime = PreferenceUtils.getLong("recommend_channel_recommend", 0L);
			// Exactly one branch runs. The app's very first call asks for first-run content and
			// channel items, and it clears the flag before the request, so a failed first request
			// is not sent as first again. Later calls ask for channel items only while the stored
			// expiry time is still in the future.
			if (PreferenceUtils.getBoolean("appstartfirst", true)) {//第一次进入应用
				PreferenceUtils.putBoolean("appstartfirst", false);
				params.put("first", 1);
				params.put("channel_show", 1);
			} else if (recommendChannelRecommendTime >= System.currentTimeMillis()) {//未到过期时间
				params.put("first", 0);
				params.put("channel_show", 1);
			} else if (recommendChannelRecommendTime < System.currentTimeMillis()) {//已过期
				params.put("first", 0);
				params.put("channel_show", 0);
			}
			String url = getApiHost()+"1/recommend/index.json";

			String jsonData = request(url, params);
			reportRequest(url, params);
			FeedResult result = null;
			if (StringUtils.isNotEmpty(jsonData)) {
				JSONObject jsonObject = new JSONObject(jsonData);
				if (jsonObject.optInt("status") == 200) {
					// The channel expiry is stored only if none is stored yet, and the global
					// version counter goes up on each successful reply.
					cacheChannelExpire(jsonObject);
					AppGlobals.versionV ++;
					result = new FeedResult();

					result.status = jsonObject.optInt("status");
					if (jsonObject.has("msg")) {
						result.msg = jsonObject.optString("msg");
					} else {
						result.msg = "";
					}
					POV7RecommendFeed poRecommend = new POV7RecommendFeed();
					List<POFeed> resultList = new ArrayList<>();//显示用的列表
					JSONObject json = jsonObject.optJSONObject("result");
					//impressionId
					String impressionId = "";
					if(json.has("impressionId")){
						impressionId = json.optString("impressionId");
					}
					long time = json.optLong("time");
					String count = json.optString("count");
					result.time = time;
					result.count = count;
					JSONArray array = json.optJSONArray("list");//列表
					// Each item is parsed inside its own try, so one bad item is logged and
					// skipped without losing the rest.
					for (int i = 0; i < array.length(); i++) {
						try{
							JSONObject json_data = (JSONObject) array.optJSONObject(i);
							POV7RecommendFeed.DataListResult current = poRecommend.new DataListResult(
									json_data);
							POFeed poFeed = new POFeed(current);
							if(poFeed.channel != null){
								poFeed.channel.impressionId = impressionId;
							}else{
								poFeed.channel = new POChannel();
								poFeed.channel.impressionId = impressionId;
							}
							
							// Items with position 22 are kept only as the first item, and never
							// for the down channel.
							if ((i != 0 && "22".equals(poFeed.position)) || ("down".equals(channelId) && "22".equals(poFeed.position))) {
								continue;
							}

							resultList.add(poFeed);
							poRecommend.mList.add(current);
						}catch (Exception ex) {
                            Logger2.error("json is error 981");
						}

					}
					result.result = resultList;

					// The raw reply replaces cache_homepage_recommend, and the current time is
					// stored as go_out_app_time; the category cache is written only when at least
					// one item survived filtering.
					PreferenceUtils.remove(new String[]{"cache_homepage_recommend"});
					PreferenceUtils.putString("cache_homepage_recommend", jsonData);
					PreferenceUtils.remove(new String[]{"go_out_app_time"});
					PreferenceUtils.putLong("go_out_app_time", System.currentTimeMillis());

					if(StringUtils.isNotEmpty(jsonData) && resultList.size() > 0){
						PreferenceUtils.putStringToPrefs(mContext, "cache_category_home", "cache_category_home_idrecommend", jsonData);
					}

				}

			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	private static void cacheChannelExpire(JSONObject jsonObject) {
		try {

			if (jsonObject.has("channel_extend")) {
				JSONObject channel_extend = jsonObject
						.optJSONObject("channel_extend");
				if (channel_extend.has("expire_time")) {
					long expireLong = channel_extend
							.optLong("expire_time");
					// expire_time is in seconds and becomes an absolute time in milliseconds,
					// written only while the stored value is 0; an expire_time of 3600 gives now
					// plus 3,600,000 ms. Missing fields or any exception leave the preference
					// unchanged.
					if (PreferenceUtils.getLong("recommend_channel_recommend", 0L) == 0L) {
						PreferenceUtils.putLongDefault("recommend_channel_recommend", expireLong * 1000 + System.currentTimeMillis());
					}
				}

			}
		} catch (Exception ex) {

		}
	}

}
