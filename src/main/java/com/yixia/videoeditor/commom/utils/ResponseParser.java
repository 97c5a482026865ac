/*
 * Parses JSON response strings from the server into POUser, Version and Remind objects, and offers
 * small helpers that pull out one status, msg, nick or error field. parseUser checks the response
 * status and, on 200, hands the same object to fillUser, which copies each key it finds onto the
 * caller's POUser and also writes push-notification switches to preferences. parseVersion and
 * parseRemind write server-driven flags to preferences, and parseVersion also writes to the
 * application, as they parse. Parse errors in these methods are caught and logged, and the caller
 * gets null, 0, -1, "" or an unchanged object instead. parseWeiboUser keeps the response's msg in
 * the shared static lastMessage.
 */
package com.yixia.videoeditor.commom.utils;

import android.content.Context;

import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.po.PoYizhiboSign;
import com.yixia.videoeditor.po.Remind;
import com.yixia.videoeditor.po.Version;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ResponseParser
 * 解析JSON
 */
public class ResponseParser {

	/**
	 * Only parseWeiboUser writes this, and only when its response has a msg key. It is a static
	 * shared by every caller, so it holds whichever such message was parsed most recently.
	 */
	public static String lastMessage = "";

	/********************************************/
	/*			  Parse POJO                    */
	/********************************************/
	public static void parseUser(String chars, POUser po) {
		JSONObject jsonObj = null;

		try {
			// Trimmed input shorter than three characters, such as "{}", is skipped, as is a null
			// po. In those cases po is left exactly as it was.
			if (chars != null && chars.trim().length() >= 3 && po != null) {
				jsonObj = new JSONObject(chars);

				// With no status key, po.status keeps its old value. A status other than 200 is
				// stored, but no other field is filled.
				if (jsonObj.has("status")) {
					po.status = jsonObj.getInt("status");
					if (po.status == 200) {
						// fillUser reads user keys from the top level of this same response
						// object, not from a nested data object.
						fillUser(jsonObj, po);
					}
				}
			}
		} catch (JSONException e) {
			Logger2.logStackTrace(e);
		}
	}

	/**
	 * Fields whose keys are absent keep their old values, except phone, sinaExpire, liked_video
	 * and sms_gen, which are read with opt defaults. A JSONException from any get call ends the
	 * method, so fields after the failing key are left unchanged. The mediaCnt, sinaPaike, qWeibo
	 * and renWeibo blocks each have their own catch, so a bad nested value there does not stop the
	 * rest.
	 */
	public static void fillUser(JSONObject jsonObj, POUser po) {
		if (po == null) {
			return;
		}
		try {
            if (jsonObj.has("message_receive_flag")) {
                po.message_receive_flag = jsonObj.optInt("message_receive_flag", 0);
            }

			// When sms_gen is missing, this field becomes true, not false.
			po.phoneLoginDefaultPassword = jsonObj.optBoolean("sms_gen", true);

			if (jsonObj.has("fansCnt")) {
				po.event_cnt_fans = jsonObj.getLong("fansCnt");
			}
			if (jsonObj.has("followCnt")) {
				po.event_cnt_follow = jsonObj.getLong("followCnt");
			}
			if (jsonObj.has("topicCnt")) {
				po.topic_num = jsonObj.optInt("topicCnt");
			}
			if (jsonObj.has("followTopicCnt")) {
				po.followTopicCnt = jsonObj.getLong("followTopicCnt");
			}
			po.phone = jsonObj.optString("phone");
			
			if (jsonObj.has("cover")) {
				po.cover = jsonObj.getString("cover");
			}

			// sinaExpire is read on every call, so a response without it resets weiboExpiresTime
			// to 0.
			po.weiboExpiresTime = jsonObj.optLong("sinaExpire");
			if (jsonObj.has("isFirstLogin")) {
				po.isFirstLogin = jsonObj.getBoolean("isFirstLogin");
			}
			if (jsonObj.has("loginFromCn")) {
				po.loginFromCn = jsonObj.getBoolean("loginFromCn");
			}

			if (jsonObj.has("gold")) {
				po.gold = jsonObj.optInt("gold");
			}
			// This inner try keeps a mediaCnt that is not an object, or whose total is not a
			// number, from skipping the fields below.
			try {
				if (jsonObj.has("mediaCnt")) {
					JSONObject mediaCnt = jsonObj.getJSONObject("mediaCnt");
					if (mediaCnt.has("total")) {
						po.media_cnt_total = mediaCnt.getInt("total");
					}
				}
			} catch (Exception e) {
				Logger2.logStackTrace(e);
			}

			// This runs after mediaCnt, so a top-level total replaces mediaCnt.total. For example,
			// mediaCnt {total:5} with total 7 leaves 7.
			if (jsonObj.has("total")) {
				po.media_cnt_total = jsonObj.getInt("total");
			}

			po.liked_video = jsonObj.optInt("liked_video");

			if (jsonObj.has("v")) {
				po.sinaV = jsonObj.getBoolean("v");
			}
			if (jsonObj.has("talent_v")) {
				po.talent_v = jsonObj.optInt("talent_v");
			}

			if (jsonObj.has("org_v")) {
				po.org_v = jsonObj.optInt("org_v");
			}
			if (jsonObj.has("weiboInfo")) {
				JSONObject weiboInfo = jsonObj.getJSONObject("weiboInfo");
			}

			// ext.cover is read after the top-level cover, so it wins. The ext url, desc, email,
			// gender, area and birthday values are read before the top-level keys of the same
			// names, so the top-level keys win over ext.
			if (jsonObj.has("ext")) {
				JSONObject ext = jsonObj.getJSONObject("ext");
				if (ext.has("cover")) {
					po.cover = ext.getString("cover");
				}
				if (ext.has("url")) {
					po.url = ext.getString("url");
				}
				if (ext.has("desc")) {
					po.desc = ext.getString("desc");
				}
				if (ext.has("email")) {
					po.email = ext.getString("email");
				}
				if (ext.has("gender")) {
					// An empty gender string gives -1. Otherwise optInt coerces the value: "1"
					// gives 1, while a non-numeric string such as "x" gives 0.
					po.gender = StringUtils.isNotEmpty(ext.optString("gender"))
							? ext.optInt("gender") : -1;
				}
				if (ext.has("area")) {
					po.area = ext.getString("area");
				}
				if (ext.has("birthday")) {
					po.birthday = ext.getString("birthday");
				}

			}
			if (jsonObj.has("bindSinaPaike")) {
				po.isWeibo = jsonObj.getBoolean("bindSinaPaike");
			}

			// This weiboId is replaced later if the response also has a top-level weiboId key.
			if (jsonObj.has("sinaPaikeId")) {
				po.weiboId = jsonObj.getString("sinaPaikeId");
			}

			if (jsonObj.has("unbindSinaPaike")) {
				po.unbindWeibo = jsonObj.getBoolean("unbindSinaPaike");
			}

			if (jsonObj.has("bindQWeibo")) {
				po.isQq = jsonObj.getBoolean("bindQWeibo");
			}

			if (jsonObj.has("unbindQWeibo")) {
				po.unbindQWeibo = jsonObj.getBoolean("unbindQWeibo");
			}

			if (jsonObj.has("bindRenWeibo")) {
				po.isRenRen = jsonObj.getBoolean("bindRenWeibo");
			}

			if (jsonObj.has("unbindRenren")) {
				po.unbindRenRen = jsonObj.getBoolean("unbindRenren");
			}

			try {
				if (jsonObj.has("sinaPaike")) {
					JSONObject sinaPaike = jsonObj.getJSONObject("sinaPaike");
					if (sinaPaike.has("weiboNick")) {
						po.weiboNick = sinaPaike.getString("weiboNick");
					}
					if (sinaPaike.has("weiboToken")) {
						po.setWeiboToken(sinaPaike.getString("weiboToken"));
						// For tokens starting with "2.", the secret may hold both parts as
						// "token|secret". The split uses the character class [|] so that the pipe
						// is taken literally and not as regex alternation.
						if (po.getWeiboToken().startsWith("2.")) {
							if (sinaPaike.has("weiboTokenSecret")) {
								po.weiboTokenSecret = sinaPaike
										.getString("weiboTokenSecret");

								// tokenSecret 为 "token|secret" 形式时拆分
								String[] split = po.weiboTokenSecret
										.split("[|]");
								// For "abc|xyz", the token becomes "abc" and the secret "xyz". A
								// secret with no pipe, or "abc|" (where split drops the trailing
								// empty part), gives length 1, so it is kept whole.
								if (null != split && split.length > 1) {
									po.setWeiboToken(po.weiboTokenSecret
											.split("[|]")[0]);
									po.weiboTokenSecret = po.weiboTokenSecret
											.split("[|]")[1];
								}
							}
						} else if (sinaPaike.has("weiboTokenSecret")) {
							po.weiboTokenSecret = sinaPaike
									.getString("weiboTokenSecret");
						}
					}
				}
			} catch (Exception e) {
				Logger2.logStackTrace(e);
			}
			
            if (jsonObj.has("qWeibo")) {
                try {
                    JSONObject qWeibo = jsonObj.getJSONObject("qWeibo");
                    if (qWeibo.has("weiboNick")) {
                        po.tencentUsername = qWeibo.getString("weiboNick");
                    }
                    if (qWeibo.has("weiboToken")) {
                        po.tencentToken = qWeibo.getString("weiboToken");
                    }
                    if (qWeibo.has("weiboTokenSecret")) {
                        po.tencentTokenSecret = qWeibo
                                .getString("weiboTokenSecret");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

			try {
				if (jsonObj.has("renWeibo")) {
					JSONObject renWeibo = jsonObj.getJSONObject("renWeibo");
					if (renWeibo.has("weiboNick")) {
						po.renrenUsername = renWeibo.getString("weiboNick");
					}
					if (renWeibo.has("weiboToken")) {
						po.renrenToken = renWeibo.getString("weiboToken");
					}
					if (renWeibo.has("weiboTokenSecret")) {
						po.renrenTokenSecret = renWeibo
								.getString("weiboTokenSecret");
					}
				}
			} catch (Exception e) {

				Logger2.logStackTrace(e);
			}

			if (jsonObj.has("msgCnt")) {
				po.messageCount = jsonObj.getLong("msgCnt");
			}

			if (jsonObj.has("icon")) {
				po.icon = jsonObj.getString("icon");
			}
			if (jsonObj.has("loginName")) {
				po.username = jsonObj.getString("loginName");
			}
			if (jsonObj.has("nick")) {
				po.nickname = jsonObj.getString("nick");
			}
			if (jsonObj.has("createTime")) {
				po.reg_time = jsonObj.getLong("createTime");
			}
			if (jsonObj.has("createTimeNice")) {
				po.reg_time_nice = jsonObj.getString("createTimeNice");
			}
			if (jsonObj.has("suid")) {
				po.suid = jsonObj.getString("suid");
			}
			if (jsonObj.has("token")) {
				po.token = jsonObj.getString("token");
			}
			if (jsonObj.has("url")) {
				po.url = jsonObj.getString("url");
			}
			if (jsonObj.has("desc")) {
				po.desc = jsonObj.getString("desc");
			}
			if (jsonObj.has("email")) {
				po.email = jsonObj.getString("email");
			}
			if (jsonObj.has("gender")) {
				po.gender = StringUtils
						.isNotEmpty(jsonObj.optString("gender")) ? jsonObj
								.optInt("gender") : -1;
			}
			if (jsonObj.has("area")) {
				po.area = jsonObj.getString("area");
			}
			if (jsonObj.has("birthday")) {
				po.birthday = jsonObj.getString("birthday");
			}
			if (jsonObj.has("otherLoginMode")) {
				po.otherLoginMethod = jsonObj.getInt("otherLoginMode");
			}

			if (jsonObj.has("weiboId")) {
				po.weiboId = jsonObj.getString("weiboId");
			}
			// A top-level weiboNick replaces the one read from sinaPaike above.
			if (jsonObj.has("weiboNick")) {
				po.weiboNick = jsonObj.getString("weiboNick");
			}
			// gold was already read with optInt above. This second read with getInt replaces it,
			// and it throws on a non-numeric value, which ends the method.
			if (jsonObj.has("gold")) {
				po.gold = jsonObj.getInt("gold");
			}
			if (jsonObj.has("mediaForward")) {
				po.mediaForward = jsonObj.optInt("mediaForward");
			}

			if (jsonObj.has("time_limit")) {
				po.timeLimit = jsonObj.optInt("time_limit");
			}
			if (jsonObj.has("uploaded_contacts")) {
				po.uploaded_contact = jsonObj.optBoolean("uploaded_contacts");
			}

			if (jsonObj.has("yizhibo_sign")) {
				JSONObject jsonobj = jsonObj.getJSONObject("yizhibo_sign");
				if (jsonobj != null) {
					// The nested object is handed whole to PoYizhiboSign, which reads its own
					// fields.
					po.mPoYizhiboSign = new PoYizhiboSign(jsonobj);
				}
			}
			/*
			 * 推送开关
			 */
			if(jsonObj.has("remind_set")) {
				// Each getInt throws if its key is missing, which ends fillUser before the
				// remaining setters run. These switches go to preferences through the application
				// context, not onto po.
				JSONObject jsonobj = jsonObj
						.getJSONObject("remind_set");
				
				setFansNotification(ProxyApplication.getInstance(), jsonobj.getInt("fans"));
				setCommentNotification(ProxyApplication.getInstance(), jsonobj.getInt("comment"));
				setLikeNotification(ProxyApplication.getInstance(), jsonobj.getInt("like"));
			}
		} catch (JSONException e) {
			Logger2.logStackTrace(e);
		}
	}
	
	/**
	 * Stores value == 1 under notification_fans in the USERINFO preference group. For example, 1
	 * stores true, while 0 or 2 store false.
	 */
	public static void setFansNotification(Context context, int value) {
		PreferenceUtils.putBoolean(context, POUser.TOKEN.USERINFO.toString(), "notification_fans", value == 1);
	}

	public static void setCommentNotification(Context context, int value) {
		PreferenceUtils.putBoolean(context, POUser.TOKEN.USERINFO.toString(), "notification_comment", value == 1);
	}

	/**
	 * The like switch is stored under the key notification_good.
	 */
	public static void setLikeNotification(Context context, int value) {
		PreferenceUtils.putBoolean(context, POUser.TOKEN.USERINFO.toString(), "notification_good", value == 1);
	}
	

	/**
	 * Returns null for empty, short, non-200 or unparseable input. If info is present but is not
	 * an object, optJSONObject gives null, and the resulting exception is caught, so the method
	 * also returns null.
	 */
	public static Version parseVersion(String response) {
		try {
			if (StringUtils.isEmpty(response) || response.trim().length() < 3) {
				return null;
			}
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("status")
					&& jsonObject.getInt("status") == 200) {
				Version version = new Version();
				if (jsonObject.has("info")) {
					JSONObject info = jsonObject.optJSONObject("info");
					version.pic = info.optString("pic");
					version.desc = info.optString("desc");
					version.type = info.optInt("type");
				}
				version.force = jsonObject.optBoolean("force");
				version.location = jsonObject.optString("location");
				version.msg = jsonObject.optString("msg");
				// By this point the status is known to be 200.
				version.status = jsonObject.optInt("status");
				version.ver = jsonObject.optInt("ver");
				version.text = jsonObject.optString("text");
				version.debug = jsonObject.optBoolean("debug");
				version.message = jsonObject.optString("message");
				// This runs on every successful parse. A response without debug gives false, which
				// switches debug mode off both in the app and in preferences.
				ProxyApplication.getInstance().setDebugMode(version.debug);
				PreferenceUtils.putValue("version_debug", version.debug);
				return version;
			}
		} catch (Exception e) {
			Logger2.logStackTrace(e);
		}
		return null;
	}

	/**
	 * Returns true only for a parseable object whose status is 200. A missing status reads as 0,
	 * giving false, and invalid JSON also gives false.
	 */
	public static boolean isSuccess(String response) {
		try {
			if (StringUtils.isNotEmpty(response) == true) {
				JSONObject jsonObject = new JSONObject(response);
				int status = jsonObject.optInt("status");
				if (status == 200) {
					return true;
				}
			}
		} catch (JSONException e) {
			Logger2.logStackTrace(e);
		}

		return false;
	}

	/**
	 * 0 is returned for null input, for unparseable text (including an empty string) and for a
	 * missing status, so callers cannot tell these cases apart.
	 */
	public static int getStatus(String response) {
		JSONObject jsonObject;
		try {
			if (response == null) {
				return 0;
			}
			jsonObject = new JSONObject(response);
			if (jsonObject != null) {
				return jsonObject.optInt("status");
			}
		} catch (JSONException e) {
			Logger2.logStackTrace(e);
		}
		return 0;
	}

	/**
	 * The response is parsed twice, once in the condition and once here. Empty or invalid input,
	 * or a missing msg key, gives an empty string.
	 */
	public static String getMsg(String response) {
		JSONObject jsonObject;
		try {
			if (StringUtils.isNotEmpty(response) == true
					&& new JSONObject(response) != null) {
				jsonObject = new JSONObject(response);
				return jsonObject.optString("msg");
			}
		} catch (JSONException e) {
			Logger2.logStackTrace(e);
		}
		return "";
	}
	
	public static String getNick(String response) {
		JSONObject jsonObject;
		try {
			if (StringUtils.isNotEmpty(response) == true
					&& new JSONObject(response) != null) {
				jsonObject = new JSONObject(response);
				return jsonObject.optString("nick");
			}
		} catch (JSONException e) {
			Logger2.logStackTrace(e);
		}
		return "";
	}

	/**
	 * -1 means the input was empty or not valid JSON. Valid JSON with no error key gives 0 from
	 * optInt.
	 */
	public static int getErrorCode(String response) {
		JSONObject jsonObject;
		try {
			if (StringUtils.isNotEmpty(response) == true
					&& new JSONObject(response) != null) {
				jsonObject = new JSONObject(response);
				return jsonObject.optInt("error");
			}
		} catch (JSONException e) {
			Logger2.logStackTrace(e);
		}
		return -1;
	}

	/***
	 * 解析提醒
	 * 
	 * @param response
	 * @return
	 */
	public static Remind parseRemind(String response) {
		// Returns a Remind only when status is 200. Any exception, including a null nested object
		// being dereferenced, is caught, and null is returned. The preference writes below happen
		// before the Remind is returned, so a later exception can leave them applied even though
		// the method returns null.
		try {
			if (StringUtils.isNotEmpty(response) == true) {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("status")) {
					if (jsonObject.getInt("status") == 200) {
						Remind remind = new Remind();
						// Stores the debug flag under upload_log. Its own empty catch keeps a
						// failure here from ending the parse.
						try {
							// debug 决定是否输出上传日志
							PreferenceUtils.setFlag("upload_log",
									jsonObject.optBoolean("debug"));
						} catch (Exception e) {
						}
						PreferenceUtils.setFlag("maa",
								jsonObject.optBoolean("maa"));
						remind.ip = jsonObject.optString("uip");
						remind.retry = jsonObject.optLong("retry");
						remind.timeLimit = jsonObject.optInt("time_limit");
						remind.userGroup = jsonObject.optInt("user_group");
						// time_limit is stored, in milliseconds, only when it is between 10 and 60
						// inclusive. For example, 30 stores 30000, while 0 or 90 leave the earlier
						// stored value in place.
						if (remind.timeLimit >= 10 && remind.timeLimit <= 60) {
							PreferenceUtils.putValue(
									"video_time_limit", (remind.timeLimit * 1000));
						}
						// user_group is stored on every successful parse, as 0 when the key is
						// missing.
						PreferenceUtils.putValue(
								"user_group",
								remind.userGroup);

						if (jsonObject.has("fans")) {
							JSONObject item = jsonObject.optJSONObject("fans");
							if (item != null) {
								remind.fans.cnt = item.optInt("cnt");
								remind.fans.text = item.optString("text");
								remind.fans.action = item.optString("action");
							}
							// The fan details come from a fan object nested inside fans. If fans
							// itself is not an object, this step is skipped.
							item = item != null ? item.optJSONObject("fan") : null;
							if (item != null) {
								remind.fans.suid = item.optString("suid");
								remind.fans.loginName = item
										.optString("loginName");
								remind.fans.nick = item.optString("nick");
								remind.fans.icon = item.optString("icon");
								remind.fans.v = item.optString("v");
							}
						}
						if (jsonObject.has("sysmsg")) {
							JSONObject item = jsonObject
									.optJSONObject("sysmsg");
							if (item != null) {
								remind.sysMessage.cnt = item.optInt("cnt");
								remind.sysMessage.text = item.optString("text");
								remind.sysMessage.action = item
										.optString("action");
								remind.sysMessage.data = item.optString("data");
							}
						}
						if (jsonObject.has("like")) {
							JSONObject item = jsonObject.optJSONObject("like");
							if (item != null) {
								remind.like.cnt = item.optInt("cnt");
								remind.like.text = item.optString("text");
								remind.like.action = item.optString("action");
								remind.like.data = item.optString("data");
							}
						}
						if (jsonObject.has("atme")) {
							JSONObject item = jsonObject.optJSONObject("atme");
							if (item != null) {
								remind.atMessage.cnt = item.optInt("cnt");
								remind.atMessage.text = item.optString("text");
								remind.atMessage.action = item
										.optString("action");
								remind.atMessage.data = item.optString("data");
							}
						}
						if (jsonObject.has("new_friend")) {
							JSONObject item = jsonObject
									.optJSONObject("new_friend");
							if (item != null) {
								remind.newFriend.cnt = item.optInt("cnt");
							}
						}
						if (jsonObject.has("feed")) {
							JSONObject item = jsonObject.optJSONObject("feed");
							if (item != null) {
								remind.feed.cnt = item.optInt("cnt");
							}
						}
						if (jsonObject.has("comment")) {
							JSONObject item = jsonObject
									.optJSONObject("comment");
							if (item != null) {
								remind.comment.cnt = item.optInt("cnt");
								remind.comment.text = item.optString("text");
								remind.comment.action = item
										.optString("action");
								remind.comment.data = item.optString("data");
							}
						}
						// donate fills the same remind.like fields, so when both like and donate
						// are present, donate's values replace those parsed from like.
						if (jsonObject.has("donate")) {
							JSONObject item = jsonObject.optJSONObject("donate");
							if (item != null) {
								remind.like.cnt = item.optInt("cnt");
								remind.like.text = item.optString("text");
								remind.like.action = item.optString("action");
								remind.like.data = item.optString("data");
							}
						}
						if (jsonObject.has("talent")) {
							JSONObject item = jsonObject
									.optJSONObject("talent");
							if (item != null) {
								remind.talent.cnt = item.optInt("cnt");
								remind.talent.text = item.optString("text");
								remind.talent.action = item.optString("action");
								remind.talent.data = item.optString("data");
							}
						}
						if (jsonObject.has("weibo_friend")) {
							JSONObject item = jsonObject
									.optJSONObject("weibo_friend");
							if (item != null) {
								remind.weiboFriend.cnt = item.optInt("cnt");
								remind.weiboFriend.text = item.optString("text");
								remind.weiboFriend.action = item
										.optString("action");
								remind.weiboFriend.data = item.optString("data");
							}
						}
						if (jsonObject.has("push")) {
							JSONObject push = jsonObject.optJSONObject("push");
							if (push != null) {
							}
						}
						if (jsonObject.has("ABTesting")) {
							JSONObject item = jsonObject.optJSONObject("ABTesting");
							// If ABTesting is present but is not an object, item is null. The call
							// here then throws, and the outer catch makes the whole method return
							// null.
							if (item.has("ascent_channel")) {
								remind.abTestRebang = item.optString("ascent_channel");
							}
						}
						// These opt reads run on every call, so absent keys give false, 0 or an
						// empty string rather than keeping Remind defaults.
						remind.live = jsonObject
								.optBoolean("open_live_list");
						remind.pushAmount = jsonObject
								.optInt("pushAmount");
						remind.tranferSwitch = jsonObject
								.optBoolean("tranferSwitch");
						remind.mainTypes = jsonObject.optString("shotShow");
						
						// Unlike the other booleans, face660 defaults to true when the key is
						// absent.
						if(jsonObject.has("face660")){
							remind.face660 = jsonObject
									.optBoolean("face660");
						}else{
							remind.face660 = true;
						}
						
						// The keys from here on are read only when present, so absent keys leave
						// whatever defaults Remind sets.
						if (jsonObject.has("unread_msg_cnt")) {
							remind.unreadMsgCnt = jsonObject.optInt("unread_msg_cnt");
						}
						
						if(jsonObject.has("listen_interval")){
							remind.listenInterval = jsonObject.optInt("listen_interval");
						}
						
						if(jsonObject.has("homepageRedpacketSwitch")){
							remind.homepageRedpacketSwitch = jsonObject.optBoolean("homepageRedpacketSwitch");
						}
						
						if(jsonObject.has("bannerRedpacketSwitch")){
							remind.bannerRedpacketSwitch = jsonObject.optBoolean("bannerRedpacketSwitch");
						}
						
						if(jsonObject.has("receiveRedPacket")){
							remind.receiveRedPacket = jsonObject.optBoolean("receiveRedPacket");
						}
						if(jsonObject.has("channelRedpacketSwitch")){
							remind.channelRedpacketSwitch = jsonObject.optBoolean("channelRedpacketSwitch");
						}
						if(jsonObject.has("joincastRedpacketSwitch")){
							remind.joincastRedpacketSwitch = jsonObject.optBoolean("joincastRedpacketSwitch");
						}
						if(jsonObject.has("p2p")){
							remind.p2p = jsonObject.optBoolean("p2p");
						}
						if(jsonObject.has("xiaomi_getui")){
							remind.xiaomi_getui = jsonObject.optBoolean("xiaomi_getui");
						}
						if(jsonObject.has("userEncourageIcon")){
							remind.userEncourageIcon = jsonObject.optBoolean("userEncourageIcon");
						}
						if(jsonObject.has("userEncourageMenu")){
							remind.userEncourageMenu = jsonObject.optBoolean("userEncourageMenu");
						}
						return remind;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns 0 whether or not parsing succeeds. Invalid JSON is logged, and po is left untouched.
	 */
	public static int parseWeiboUser(String chars, POUser po) {
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(chars);
			// setWeiboUser reads the user fields from the parsed object itself. msg is then read
			// from the top level of the same object.
			po.setWeiboUser(jsonObj);
			// When msg is absent, lastMessage keeps the value from an earlier call.
			if (jsonObj.has("msg")) {
				lastMessage = jsonObj.optString("msg");
			}
		} catch (JSONException e) {
			Logger2.logStackTrace(e);
		}
		return 0;
	}

	/**
	 * Returns null unless the input is at least three trimmed characters long, has status 200 and
	 * contains a newIcon key. A newIcon value that getString cannot read is logged, and null is
	 * returned.
	 */
	public static String getNewIcon(String response) {
		String icon = null;
		try {
			if (response != null && response.trim().length() >= 3) {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("status")) {
					if (jsonObject.getInt("status") == 200) {
						if (jsonObject.has("newIcon")) {
							icon = jsonObject.getString("newIcon");
						}
					}
				}
			}
		} catch (JSONException e) {
			Logger2.logStackTrace(e);
		}
		return icon;
	}
}
