/*
 * Holds one page of the v7 stream as parsed objects. Parsing runs top-down: each DataListResult
 * reads its type and builds a RecommendChannel, an Extend or both, from whichever nested objects
 * are present. Those parts build their own nested pieces, down to ExtendInfo, which reuses the
 * POTopic and POUser JSON constructors. Every reader uses opt methods, so a missing scalar becomes
 * "" or 0 and a missing object stays null, and nothing checks type against the objects present.
 */
package com.yixia.videoeditor.po;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the v7 recommend stream ("result.list" of 1/recommend/index.json and
 * 1/recommend/cateChannel.json). Each list item is read into a DataListResult, which POFeed then
 * turns into a displayable feed; mList keeps the items that were kept for display.
 * <p>
 * An item is either a video, {"type":"channel","channel":{...}}, or an operation slot,
 * {"type":"extend","extend":{...}} whose extend.type says what it links to (topic, user, reward,
 * category, in_url, out_url, local_url ...).
 */
public class POV7RecommendFeed {

    /**
     * Starts empty, and nothing in this class adds to it; an empty page is an empty list, not
     * null.
     */
    public List<DataListResult> mList = new ArrayList<DataListResult>();

    /**
     * One list item. Nested objects that are absent stay null; POFeed relies on mChannel.user and
     * mChannel.upload for videos and on extend.extend_info for extend slots, so such items make
     * the POFeed constructor throw and are skipped by the callers.
     */
    public class DataListResult {
        public String type;
        public RecommendChannel mChannel;
        public Extend extend;

        /**
         * An inner, non-static class, so it is built on an instance as page.new
         * DataListResult(json); a null json throws NullPointerException.
         */
        public DataListResult(JSONObject json) throws JSONException {
            // Kept as sent; "channel" and "extend" are read whatever type says, so an item may
            // carry both or neither.
            type = json.optString("type");
            JSONObject channelJson = json.optJSONObject("channel");
            if (channelJson != null) {
                mChannel = new RecommendChannel(channelJson);
            }
            JSONObject extendJson = json.optJSONObject("extend");
            if (extendJson != null) {
                extend = new Extend(extendJson);
            }
        }
    }

    /**
     * A recommended video. Counts are plain numbers; pic is the base cover and pics.webp the
     * animated cover; play_url_json is the stream request URL and play_url_mp4 a direct mp4.
     */
    public static class RecommendChannel {
        public String id;
        public String scid;
        public String contentId;
        public String position;
        public String title;
        public String sub_title;
        public int delete_status;
        public RecommendUser user;
        public int views_count;
        public int comments_count;
        public int attitudes_count;
        public Pics pics;
        public String pic;
        public String play_url_json;
        public String play_url_mp4;
        public Upload upload;
        public String heid;
        public Relation relation;
        public String debugTags;

        public RecommendChannel(JSONObject json) {
            // optString stores numeric ids as text, so 12 becomes "12".
            id = json.optString("id");
            scid = json.optString("scid");
            contentId = json.optString("contentId");
            position = json.optString("position");
            title = json.optString("title");
            sub_title = json.optString("sub_title");
            // Missing or non-numeric values give 0, here and for the three counts below.
            delete_status = json.optInt("delete_status");
            views_count = json.optInt("views_count");
            comments_count = json.optInt("comments_count");
            attitudes_count = json.optInt("attitudes_count");
            pic = json.optString("pic");
            play_url_json = json.optString("play_url_json");
            play_url_mp4 = json.optString("play_url_mp4");
            heid = json.optString("heid");
            debugTags = json.optString("debugTags");

            // Each nested part is built only when its key holds an object; a null or string value
            // leaves the field null.
            JSONObject userJson = json.optJSONObject("user");
            if (userJson != null) {
                user = new RecommendUser(userJson);
            }
            JSONObject picsJson = json.optJSONObject("pics");
            if (picsJson != null) {
                pics = new Pics(picsJson);
            }
            JSONObject uploadJson = json.optJSONObject("upload");
            if (uploadJson != null) {
                upload = new Upload(uploadJson);
            }
            JSONObject relationJson = json.optJSONObject("relation");
            if (relationJson != null) {
                relation = new Relation(relationJson);
            }
        }
    }

    /** The uploader of a recommended video. */
    public static class RecommendUser {
        public String suid;
        public String nick;
        public String icon;
        public int talent_v;

        public RecommendUser(JSONObject json) {
            // Read directly from these four keys; unlike POUser, this does not go through
            // fillUser.
            suid = json.optString("suid");
            nick = json.optString("nick");
            icon = json.optString("icon");
            talent_v = json.optInt("talent_v");
        }
    }

    public static class Pics {
        public String webp;

        public Pics(JSONObject json) {
            webp = json.optString("webp");
        }
    }

    /** Video file facts: display length (e.g. "00:15") and frame size in pixels. */
    public static class Upload {
        public String length_nice;
        public int width;
        public int height;

        public Upload(JSONObject json) {
            length_nice = json.optString("length_nice");
            // Missing sizes give 0, so code that divides by width or height has to allow for that.
            width = json.optInt("width");
            height = json.optInt("height");
        }
    }

    /** The viewer's relation to the video: follow state of the uploader and like mark. */
    public static class Relation {
        public int follow;
        public int mark;

        public Relation(JSONObject json) {
            follow = json.optInt("follow");
            mark = json.optInt("mark");
        }
    }

    /**
     * An operation slot: display fields (title, f_title, share, cover_b, color, isad, sign), the
     * author shown with it (suid, nick, icon) and the target in extend_info.
     */
    public static class Extend {
        /**
         * Numeric here, unlike RecommendChannel.id, which is read as text.
         */
        public int id;
        public String position;
        public int isad;
        public int sign;
        public String color;
        public String title;
        public String f_title;
        public String share;
        public String cover_b;
        public String type;
        public ExtendInfo extend_info;
        public String suid;
        public String nick;
        public String icon;
        public String heid;

        public Extend(JSONObject json) throws JSONException {
            id = json.optInt("id");
            position = json.optString("position");
            isad = json.optInt("isad");
            sign = json.optInt("sign");
            color = json.optString("color");
            title = json.optString("title");
            f_title = json.optString("f_title");
            share = json.optString("share");
            cover_b = json.optString("cover_b");
            // Decides which ExtendInfo field matters; it is stored as sent, without checking.
            type = json.optString("type");
            suid = json.optString("suid");
            nick = json.optString("nick");
            icon = json.optString("icon");
            heid = json.optString("heid");
            // Parsed in full whatever type says, so topic, user, reward, category and url fields
            // can all be filled at once.
            JSONObject infoJson = json.optJSONObject("extend_info");
            if (infoJson != null) {
                extend_info = new ExtendInfo(infoJson);
            }
        }
    }

    /**
     * Target of an extend slot; which field matters depends on Extend.type: "topic" object for
     * topic, "user" object for user, rewardId/price/finishTime for reward, categoryId for
     * category, url for in_url, out_url and local_url.
     */
    public static class ExtendInfo {
        public POTopic poTopic;
        public POUser user;
        public String rewardId;
        public String rewardPrice;
        public long rewardFinishTime;
        public int categoryId;
        public String url;

        public ExtendInfo(JSONObject json) throws JSONException {
            JSONObject topicJson = json.optJSONObject("topic");
            if (topicJson != null) {
                // Goes through POTopic's bare-form parser, so the nested topic's own keys are read
                // directly.
                poTopic = new POTopic(topicJson);
            }
            JSONObject userJson = json.optJSONObject("user");
            if (userJson != null) {
                // Goes through fillUser and parseExtra like any user object; no channels are read.
                user = new POUser(userJson);
            }
            rewardId = json.optString("rewardId");
            // The JSON keys are "price" and "finishTime", not the field names; missing values give
            // "" and 0.
            rewardPrice = json.optString("price");
            rewardFinishTime = json.optLong("finishTime");
            // 0 when absent or non-numeric, so it cannot be told apart from a real category 0.
            categoryId = json.optInt("categoryId");
            url = json.optString("url");
        }
    }
}
