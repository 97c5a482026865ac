/*
 * Reads a topic page from JSON into the topic, host user, lead video, recommended topics, reward
 * and join info. Both entry points funnel into one private parse that reads each key with opt
 * calls, so a missing object leaves its field null and a missing number leaves zero. The
 * constructor first unwraps "result", while parseInTopicList reads the object as given, swallows a
 * JSONException and then ensures a user. recommendTopicList starts empty and parse only appends to
 * it, so parsing into the same object twice lists each recommended topic twice.
 */
package com.yixia.videoeditor.po;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of a topic page: the topic itself, its host user (whose listRecommend holds the
 * recommended feeds), the lead video, the video total, recommended topics, and how to join
 * (joinType 0 in-app recorder, 2 external recorder scheme, 3 link; participate "0" plus a reward
 * means joining a reward).
 * <p>
 * The fields are read from one JSON object, e.g.
 * {"topic":{...},"user":{...},"channel":{...},"videoTotal":12,"recommendTopic":[{...}],
 * "participate":"0","reward":{...},"joinType":0,"joinInfo":{"eventId":"","url":""},
 * "showTopicText":1}. v2_topic_info.json holds that object in "result"; v3_topic.json has it at the
 * top level beside its "result" video list.
 */
public class POFindTopic implements Serializable {
    /**
     * A fixed value, so serialized topics read back across builds while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public POTopic topic;
    public POUser user;
    public POChannel channel;
    /**
     * Filled from the "videoTotal" key, and zero when that key is absent.
     */
    public int VideoToTal;
    /**
     * Starts empty rather than null, so callers can iterate without a null check.
     */
    public ArrayList<POTopic> recommendTopicList = new ArrayList<POTopic>();
    /**
     * Read with optString, so after parse this is an empty string, not null, when the key is
     * missing.
     */
    public String participate;
    public Reward reward;
    public int joinType;
    public JoinInfo joinInfo;
    /** 1 shows the topic name over the cover. */
    public int showTopicText;

    /**
     * Leaves every field at its default, with an empty recommendTopicList.
     */
    public POFindTopic() {
    }

    /**
     * From a whole v2_topic_info.json reply; a reply without a "result" object leaves every field
     * at its default.
     */
    public POFindTopic(JSONObject response) throws JSONException {
        // optJSONObject gives null both for a missing key and for a non-object value such as
        // "result":"x". Either way nothing is parsed.
        JSONObject result = response.optJSONObject("result");
        if (result != null) {
            parse(result);
        }
    }

    /**
     * From a whole v3_topic.json reply, whose topic fields sit at the top level. user is never
     * null afterwards (an empty POUser stands in when the reply has none), because the recommended
     * feeds from "extend" are attached to user.listRecommend.
     */
    public void parseInTopicList(JSONObject payload) {
        try {
            parse(payload);
        } catch (JSONException e) {
            // Fields read before the bad value are kept.
        }
        // This runs whether or not parse threw part way, so even a reply that fails in the middle
        // still ends with a non-null user.
        if (user == null) {
            user = new POUser();
        }
    }

    private void parse(JSONObject json) throws JSONException {
        // Each object part is built only when present. Otherwise the field keeps its earlier
        // value, which is null on a new object.
        JSONObject topicJson = json.optJSONObject("topic");
        if (topicJson != null) {
            topic = new POTopic(topicJson);
        }
        JSONObject userJson = json.optJSONObject("user");
        if (userJson != null) {
            user = new POUser(userJson);
        }
        JSONObject channelJson = json.optJSONObject("channel");
        if (channelJson != null) {
            channel = new POChannel(channelJson);
        }
        // optInt gives 0 for a missing key and also converts a numeric string, so "12" and 12 both
        // yield 12.
        VideoToTal = json.optInt("videoTotal");
        JSONArray recommend = json.optJSONArray("recommendTopic");
        if (recommend != null) {
            for (int i = 0; i < recommend.length(); i++) {
                JSONObject item = recommend.optJSONObject(i);
                // Entries that are not objects, such as null or a bare string, are skipped rather
                // than failing the whole list.
                if (item != null) {
                    recommendTopicList.add(new POTopic(item));
                }
            }
        }
        participate = json.optString("participate");
        JSONObject rewardJson = json.optJSONObject("reward");
        if (rewardJson != null) {
            reward = new Reward(rewardJson);
        }
        joinType = json.optInt("joinType");
        JSONObject joinJson = json.optJSONObject("joinInfo");
        if (joinJson != null) {
            joinInfo = new JoinInfo(joinJson);
        }
        showTopicText = json.optInt("showTopicText");
    }

    /**
     * The reward a topic collects videos for: id, description, the sponsor (suid, icon, nick) and
     * the price as sent by the server.
     */
    public static class Reward implements Serializable {
        private static final long serialVersionUID = 1L;

        public String rewardId;
        public String rewardDesc;
        public String rewardUserIcon;
        public String rewardUserNick;
        public String rewardPrice;
        public String suid;

        /**
         * Every value is read with optString, so a missing key becomes an empty string. The JSON
         * key "price" lands in rewardPrice.
         */
        public Reward(JSONObject json) {
            rewardId = json.optString("rewardId");
            rewardDesc = json.optString("rewardDesc");
            rewardUserIcon = json.optString("rewardUserIcon");
            rewardUserNick = json.optString("rewardUserNick");
            rewardPrice = json.optString("price");
            suid = json.optString("suid");
        }
    }

    /**
     * Where joining leads: eventId for the external recorder (joinType 2), url for a link
     * (joinType 3).
     */
    public static class JoinInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String eventId;
        public String url;

        /**
         * Both values default to empty strings when their keys are missing.
         */
        public JoinInfo(JSONObject json) {
            eventId = json.optString("eventId");
            url = json.optString("url");
        }
    }
}
