/*
 * Reads message list entries and activity notices from JSON into one class that is also an ORMLite
 * row. The JSON constructor copies the scalars and builds fromUser, user and channel only when
 * their objects are present. parseV2MessageActivyt fills the same class from a notice, adding
 * stpid, title and banner. Only the annotated scalars are stored, so a message read back from the
 * table has no users and no channel.
 */
package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * One entry of the message lists: a comment on, like of, mention in or forward of the user's
 * video, a new follower, a system message ("msg") or an activity notice. The type says which of
 * the optional parts are set: fromUser is the user who acted (comment, like, cmt_like, follow,
 * forward, donate), user is the user a mention or system message is about, channel the video
 * concerned.
 * <p>
 * Entry shape: {"type": "comment", "createTime": 1500000000000, "content": "...",
 * "scmtid": "...", "toCommentId": "...", "contentData": "...", "weiboNick": "...",
 * "action": "...", "data": "...", "warn": false, "fromUser": {user}, "user": {user},
 * "channel": {channel}}. The scalar fields are kept in the message table; the users and the
 * channel are not.
 */
@DatabaseTable
public class POMessage {

    @DatabaseField(generatedId = true)
    public int id;
    /** Token of the account the message was fetched for. */
    @DatabaseField
    public String data_token;
    /**
     * Parsing never validates this value, so an unknown type is stored as given.
     */
    @DatabaseField
    public String type;
    /** Time of the message in milliseconds. */
    @DatabaseField
    public long createTime;
    @DatabaseField
    public String content;
    /** Id of the comment this message is about. */
    @DatabaseField
    public String scmtid;
    /** Id of the comment that comment replied to, empty when it replied to the video. */
    @DatabaseField
    public String toCommentId;
    /** Text of the comment replied to, quoted when answering. */
    @DatabaseField
    public String contentData;
    @DatabaseField
    public String weiboNick;
    /** Target kind of a system message (such as "sys", "invite", "reward", "topic", "url"). */
    @DatabaseField
    public String action;
    /** Target value for action (or, for activity notices, for type). */
    @DatabaseField
    public String data;
    /** Whether a system message is a warning to the user. */
    @DatabaseField
    public boolean warn;
    /** Activity notices: topic id, title and banner picture. */
    @DatabaseField
    public String stpid;
    @DatabaseField
    public String title;
    @DatabaseField
    public String banner;
    /** Messages count as read until the activity screen marks the newer ones unread. */
    @DatabaseField
    public boolean isRead = true;

    public POUser fromUser;
    public POUser user;
    public POChannel channel;

    /**
     * ORMLite creates the rows it reads back through this constructor. Every field keeps its
     * default, with isRead true.
     */
    public POMessage() {
    }

    /** Parses one entry of the comment, mention, like, follow or system message lists. */
    public POMessage(JSONObject json) {
        // The opt calls never throw on missing keys: strings become empty, createTime 0 and warn
        // false. So {} yields an all-default message. data_token, stpid, title and banner are left
        // unset here.
        type = json.optString("type");
        createTime = json.optLong("createTime");
        content = json.optString("content");
        scmtid = json.optString("scmtid");
        toCommentId = json.optString("toCommentId");
        contentData = json.optString("contentData");
        weiboNick = json.optString("weiboNick");
        action = json.optString("action");
        data = json.optString("data");
        warn = json.optBoolean("warn");
        JSONObject from = json.optJSONObject("fromUser");
        if (from != null) {
            fromUser = new POUser(from);
        }
        JSONObject about = json.optJSONObject("user");
        if (about != null) {
            user = new POUser(about);
        }
        if (json.optJSONObject("channel") != null) {
            // The channel is built from the whole entry, not from its "channel" object. The nested
            // object only decides whether a channel is made at all.
            channel = new POChannel(json);
        }
    }

    /**
     * Parses one activity notice: {"type": "url"|"stpid"|"suid"|"category"|"scid", "data": "...",
     * "stpid": "...", "title": "...", "content": "...", "banner": "...", "createTime": ms}. A topic
     * notice without its own "stpid" takes the topic id from data.
     */
    public static POMessage parseV2MessageActivyt(JSONObject json) {
        // Starts from the no-argument constructor, so the users and channel stay null and isRead
        // stays true.
        POMessage message = new POMessage();
        message.type = json.optString("type");
        message.data = json.optString("data");
        message.title = json.optString("title");
        message.content = json.optString("content");
        message.banner = json.optString("banner");
        message.createTime = json.optLong("createTime");
        message.stpid = json.optString("stpid");
        // optString never returns null, so length() is safe here. For example,
        // {"type":"stpid","data":"123"} without a stpid key gives stpid "123". With "type":"url",
        // stpid stays empty.
        if (message.stpid.length() == 0 && "stpid".equals(message.type)) {
            message.stpid = message.data;
        }
        return message;
    }

    /**
     * The JSON constructor fills this flag, while parseV2MessageActivyt leaves it false.
     */
    public boolean isWarn() {
        return warn;
    }
}
