/*
 * Holds one page of a video feed reply. parse reads the category name, reid and bucket, and turns
 * each object in the result array into a POFeed in the inherited result list. It then calls
 * parseBanner, which adds banner feeds, topic entries and top users. parseParmas is separate and
 * only reads last_mid. All lists are created once with the object, so calling parse twice on one
 * instance appends to them rather than replacing them.
 */
package com.yixia.videoeditor.api.result;

import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.po.POTopic;
import com.yixia.videoeditor.po.POUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedResult extends DataResult<POFeed> {

	public final static String HOMEPAGE_GOWHERE_VIDELIST = "videoflow";
	public final static String HOMEPAGE_GOWHERE_DETAIL = "videodetail";
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to the video list target; nothing in this class changes it.
	 */
	public String goWhere = HOMEPAGE_GOWHERE_VIDELIST;
	public String last_mid;
	public String bucket;
	public String catogoryName;
	public String count;
	public long time;
	public String reid;
	public List<POFeed> resultBanner = new ArrayList<POFeed>();
	public List<POTopic> topics = new ArrayList<POTopic>();
	public List<POUser> topUsers = new ArrayList<POUser>();
	public String topName = "";

	public FeedResult() {
		super();
	}

	public void parseBanner(JSONObject jsonObj) throws JSONException {
		if (jsonObj.has("banner")) {
			JSONArray jsonAarry = jsonObj.optJSONArray("banner");
			if (jsonAarry != null && jsonAarry.length() > 0) {
				int len = jsonAarry.length();
				for (int i = 0; i < len; i++) {
					// getJSONObject throws JSONException when an entry is not an object, which
					// aborts the whole parse.
					JSONObject bannERObject = jsonAarry.getJSONObject(i);
					if (bannERObject != null) {
						POFeed pig = new POFeed(bannERObject);
						resultBanner.add(pig);
					}
				}
			}
		}

		JSONArray topicArray = jsonObj.optJSONArray("top_extend");
		if (topicArray != null && topicArray.length() > 0) {
			for (int i = 0; i < topicArray.length(); i++) {
				JSONObject topicObject = topicArray.optJSONObject(i);
				// Entries lacking a topic key are skipped: with three entries where one has no
				// topic, two POTopic items are added.
				if (topicObject != null && topicObject.has("topic")) {
					POTopic pt = new POTopic();
					pt.parseCategory(topicObject);
					topics.add(pt);
				}
			}
		}

		// Talent name and list are read only when top_talent_lock is true; otherwise topName stays
		// empty and topUsers unchanged.
		if (jsonObj.optBoolean("top_talent_lock")) {
			topName = jsonObj.optString("top_talent_name");
			JSONArray talentArray = jsonObj.optJSONArray("top_talent_list");
			if (talentArray != null && talentArray.length() > 0) {
				for (int i = 0; i < talentArray.length(); i++) {
					JSONObject categoryObj = talentArray.getJSONObject(i);
					POUser pu = new POUser(categoryObj);
					if (pu != null) {
						topUsers.add(pu);
					}
				}
			}
		}

	}

	public void parseParmas(JSONObject jsonObj) throws Exception {
		last_mid = jsonObj.optString("last_mid");
	}

	public void parse(JSONObject jsonObj) throws Exception {
		// Reads the category fields and the feed list, then the banner, topic and talent sections
		catogoryName = jsonObj.optString("name");
		reid = jsonObj.optString("reid");
		bucket = jsonObj.optString("bucket");
		JSONArray jsonAarry = jsonObj.optJSONArray("result");
		if (jsonAarry != null && jsonAarry.length() > 0) {
			int len = jsonAarry.length();
			for (int i = 0; i < len; i++) {
				JSONObject categoryObj = jsonAarry.getJSONObject(i);
				if (categoryObj != null) {
					POFeed pig = new POFeed(categoryObj);
					result.add(pig);
				}
			}
		}
		parseBanner(jsonObj);
	}
}
