/*
 * Maps a topic to an ORMLite table and fills it from the JSON shapes the topic endpoints send.
 * Every public parse method leads either to parse, which reads the topic keys directly, or to
 * parseWrapped, which first looks for a nested "topic" object. parse falls back to the current
 * field values, so calling several parsers on one object merges their data rather than resetting
 * it.
 */
package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A topic (or a collection of videos when isCollection is set), keyed by stpid. The topic
 * endpoints send it as {"stpid": "...", "topic": "name", "title": "...", "pic": "...",
 * "info": "...", "color": "#rrggbb", "content": "...", "channelCount": 0, "countStr": "...",
 * "lastestUpdate": "...", "createtime": 0, "isCollection": false}; some lists wrap it under
 * "topic" beside entry-level keys.
 */
@DatabaseTable(tableName = "POTopic")
public class POTopic implements DontObs, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key from the server, not generated: it must be set before saving, and two objects
     * with the same stpid address the same row.
     */
    @DatabaseField(id = true)
    public String stpid;
    /** The topic name, as used in "#name#". */
    @DatabaseField
    public String topic;
    @DatabaseField
    public String title;
    @DatabaseField
    public String pic;
    /** Author or description line. */
    @DatabaseField
    public String info;
    @DatabaseField
    public String color;
    /** The host's introduction text. */
    @DatabaseField
    public String content;
    @DatabaseField
    public long channelCount;
    @DatabaseField
    public String countStr;
    @DatabaseField
    public String lastestUpdate;
    @DatabaseField
    public long createtime;
    @DatabaseField
    public boolean isCollection;

    public POTopic() {
    }

    public POTopic(JSONObject obj) {
        parse(obj);
    }

    /** Absent keys keep the current value. */
    private void parse(JSONObject obj) {
        // A null object leaves the topic unchanged instead of throwing.
        if (obj == null) {
            return;
        }
        // Non-string values, such as a numeric stpid, are stored as their text form.
        stpid = obj.optString("stpid", stpid);
        topic = obj.optString("topic", topic);
        title = obj.optString("title", title);
        pic = obj.optString("pic", pic);
        info = obj.optString("info", info);
        color = obj.optString("color", color);
        content = obj.optString("content", content);
        // optLong also takes numbers sent as strings, so "12" gives 12; text that is not a number
        // keeps the current count.
        channelCount = obj.optLong("channelCount", channelCount);
        countStr = obj.optString("countStr", countStr);
        lastestUpdate = obj.optString("lastestUpdate", lastestUpdate);
        createtime = obj.optLong("createtime", createtime);
        isCollection = obj.optBoolean("isCollection", isCollection);
    }

    /**
     * An entry that holds the topic object under "topic" with its own keys beside it (such as
     * "createtime" or "color"), or the topic object itself.
     */
    private void parseWrapped(JSONObject obj) {
        if (obj == null) {
            return;
        }
        // optJSONObject gives null both when "topic" is missing and when it holds the topic's name
        // as a string, so a bare topic takes the else branch.
        JSONObject inner = obj.optJSONObject("topic");
        if (inner != null) {
            parse(inner);
            // Read after parse(inner), so the wrapper's createtime and color win when present: an
            // inner createtime of 100 with a wrapper createtime of 200 leaves 200.
            createtime = obj.optLong("createtime", createtime);
            color = obj.optString("color", color);
        } else {
            // Bare topic: here "topic" is the name string, and parse stores it in topic.
            parse(obj);
        }
    }

    /** A followed topic's card in the attention feed. */
    public void parseAttent(JSONObject obj) {
        // Accepts both the wrapped and the bare form of an entry.
        parseWrapped(obj);
    }

    /** A "top_extend" entry of a category feed. */
    public void parseCategory(JSONObject obj) {
        parseWrapped(obj);
    }

    /** An entry of the recommended column list. */
    public void parseFindRecommend(JSONObject obj) {
        // Bare form only, unlike the attention and category parsers, so a nested "topic" object is
        // not unwrapped here.
        parse(obj);
    }

    /** A topic search result. */
    public void parseSearchTopic(JSONObject obj) {
        parse(obj);
    }

    /** A topic on the user's own page. */
    public void parseTopicTopic(JSONObject obj) {
        parse(obj);
    }
}
