/*
 * Flat model of one video, shared by the feed lists, statistics reporting and the download cache.
 * parse copies the nested pic, stream, ext and user objects into flat fields, so ORMLite can store
 * them as columns. parseVideoShot and parseChannelRewardInfo reuse parse for other card shapes,
 * and parseForwardInfo adds the forward on top. The overridden getters at the end report title,
 * ids and content type through ListBean, and fields without DatabaseField are not stored in the
 * database.
 */
package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.yixia.videoeditor.commom.cache.ListBean;
import com.yixia.videoeditor.po.Reward.PORewardUpload;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One video ("channel") with its owner, cover, stream and counters. Lists build it from an entry
 * that either is the channel object or holds it under "channel":
 *
 * <pre>
 * {"channel": {"scid": "...", "title": "...", "ftitle": "...", "type": "...",
 *              "pic": {"base": "...", "m": "...", "webp": "...", "nvideo": "..."},
 *              "stream": {"base": "...", "and": "...", "sign": "..."},
 *              "ext": {"length": 12, "length_nice": "00:12", "finish_time": 0, "status": 0,
 *                      "w": 480, "h": 480, "location": "...", "location_text": "...", "topic": "..."},
 *              "play_count": 0, "comment_count": 0, "like_count": 0, "selfmark": 0, "relation": 0,
 *              "user": {"suid": "...", "nick": "...", "icon": "...", "v": false, "talent_v": 0, "org_v": 0}},
 *  "user": {...}}
 * </pre>
 *
 * The owner may also sit beside "channel". Downloaded videos are kept in the database keyed by
 * scid, with their download state in download_status (2 means complete) and cachevideotype.
 */
@DatabaseTable(tableName = "POChannel")
public class POChannel implements ListBean, DontObs, Serializable {

    private static final long serialVersionUID = 1L;

    /** ext_status of a video its owner deleted. */
    private static final int STATUS_REMOVED = -10;
    /** selfmark of a video the viewer liked. */
    private static final int MARK_LIKED = 6;

    /**
     * scid is the primary key, so the table holds at most one row per video and a stored row is
     * found by its scid.
     */
    @DatabaseField(id = true)
    public String scid;
    @DatabaseField
    public String title;
    @DatabaseField
    public String ftitle;
    /** "channel", "channel_live", "forward" or "reward" in the lists that mix them. */
    @DatabaseField
    public String type;
    @DatabaseField
    public String channel_type;
    @DatabaseField
    public String topicStr;

    // owner
    @DatabaseField
    public String suid;
    @DatabaseField
    public String nick;
    @DatabaseField
    public String icon;
    @DatabaseField
    public boolean user_v;
    @DatabaseField
    public int talentV;
    @DatabaseField
    public int org_v;
    /** Nick of the user who forwarded the video, for forward entries. */
    @DatabaseField
    public String user_nick;
    @DatabaseField
    public int relation;

    // cover and stream
    @DatabaseField
    public String pic_base;
    @DatabaseField
    public String pic_m;
    @DatabaseField
    public String pic_webp;
    @DatabaseField
    public String stream_base;
    @DatabaseField
    public String stream_and;
    @DatabaseField
    public String stream_sign;
    @DatabaseField
    public int video_w;
    @DatabaseField
    public int video_h;

    // ext
    @DatabaseField
    public int ext_length;
    @DatabaseField
    public String length_nice;
    @DatabaseField
    public long ext_finish_time;
    @DatabaseField
    public int ext_status;
    @DatabaseField
    public String location;
    @DatabaseField
    public String location_text;

    // counters and marks
    @DatabaseField
    public int play_count;
    @DatabaseField
    public int comment_count;
    @DatabaseField
    public int like_count;
    @DatabaseField
    public int selfmark;
    @DatabaseField
    public int istop;
    @DatabaseField
    public String flag;
    @DatabaseField
    public long lastTime;

    // statistics
    @DatabaseField
    public String contentId;
    @DatabaseField
    public String impressionId;
    @DatabaseField
    public String heid;
    @DatabaseField
    public String channelId;
    @DatabaseField
    public String source;
    public String debugId;
    public String debugTags;

    // forward
    @DatabaseField
    public String forwardId;
    /**
     * Only forwardId is stored; the forward object is set only by parseForwardInfo and stays null
     * on an object loaded from the database.
     */
    public POForward forward;

    // download cache
    @DatabaseField
    public String download_url;
    @DatabaseField
    public long downloadCompleteTime;
    /** 0 waiting, 1 downloading, 2 complete, 3 paused, 4 failed. */
    @DatabaseField
    public int download_status;
    @DatabaseField
    public String video_localpath;
    /** 1 for videos the user cached, 0 for automatic caching. */
    @DatabaseField
    public int cachevideotype;
    /** 1 once the cached video was found taken down. */
    @DatabaseField
    public int isvideoover;
    @DatabaseField
    public long length;

    // local state
    public String ASSETS;
    public boolean isAdVideo;
    public POIdea poIdea;
    public PORewardUpload rewardUpload;
    public int isOriginal;
    public int channelStatus;
    public int pushcource;
    public int VideoState;
    public int VideoToalNumber;
    public boolean VIDEOMODEEDITE;
    private long startPlayTime;

    public POChannel() {
    }

    /**
     * From a list entry (see the class comment); the entry's "user" is used when the channel
     * object has none.
     */
    public POChannel(JSONObject obj) {
        parse(obj);
    }

    private void parse(JSONObject obj) {
        // A null entry leaves every field as it was.
        if (obj == null) {
            return;
        }
        JSONObject ch = obj.optJSONObject("channel");
        // An entry without a "channel" object is the channel itself, so both list shapes go
        // through the same reads.
        if (ch == null) {
            ch = obj;
        }
        // Plain optString reads reset a field to an empty string (optInt to 0) when the key is
        // missing, so reparsing clears values the new entry lacks.
        scid = ch.optString("scid");
        title = ch.optString("title");
        ftitle = ch.optString("ftitle");
        // These reads pass the current value as fallback, so a type, flag or source set before
        // parse survives an entry without that key. For example, a caller that sets type to
        // "forward" and then parses a card without "type" keeps "forward".
        type = ch.optString("type", type);
        channel_type = ch.optString("channel_type", channel_type);
        flag = ch.optString("flag", flag);
        istop = ch.optInt("istop", istop);
        contentId = ch.optString("contentId");
        impressionId = ch.optString("impressionId");
        heid = ch.optString("heid");
        channelId = ch.optString("channelId", channelId);
        source = ch.optString("source", source);
        play_count = ch.optInt("play_count");
        comment_count = ch.optInt("comment_count");
        like_count = ch.optInt("like_count");
        selfmark = ch.optInt("selfmark");
        // relation falls back to the outer entry's value, then to 0; when the entry is the channel
        // itself, both reads hit the same object.
        relation = ch.optInt("relation", obj.optInt("relation"));
        lastTime = ch.optLong("lastTime");
        length = ch.optLong("length");
        VideoState = ch.optInt("VideoState");

        JSONObject pic = ch.optJSONObject("pic");
        // Nested objects are optional: a missing pic, stream or ext keeps the earlier cover,
        // stream and ext values rather than clearing them.
        if (pic != null) {
            pic_base = pic.optString("base");
            pic_m = pic.optString("m");
            pic_webp = pic.optString("webp");
        }
        JSONObject stream = ch.optJSONObject("stream");
        if (stream != null) {
            stream_base = stream.optString("base");
            stream_and = stream.optString("and");
            stream_sign = stream.optString("sign");
        }
        JSONObject ext = ch.optJSONObject("ext");
        if (ext != null) {
            ext_length = ext.optInt("length");
            length_nice = ext.optString("length_nice");
            ext_finish_time = ext.optLong("finish_time");
            ext_status = ext.optInt("status");
            video_w = ext.optInt("w");
            video_h = ext.optInt("h");
            location = ext.optString("location");
            location_text = ext.optString("location_text");
            topicStr = ext.optString("topic");
        }

        JSONObject user = ch.optJSONObject("user");
        // The owner beside "channel" is read only when the channel was nested and has no user of
        // its own; for a flat entry obj and ch are the same object, so a second read would find
        // nothing new.
        if (user == null && ch != obj) {
            user = obj.optJSONObject("user");
        }
        // Without any user object the owner fields keep their earlier values.
        if (user != null) {
            suid = user.optString("suid");
            nick = user.optString("nick");
            icon = user.optString("icon");
            user_v = user.optBoolean("v");
            talentV = user.optInt("talent_v");
            org_v = user.optInt("org_v");
        }
    }

    /**
     * One entry of the user's own video list; the channel sits under "card" (type and flag are
     * set by the caller).
     */
    public void parseVideoShot(JSONObject obj) {
        if (obj == null) {
            return;
        }
        JSONObject card = obj.optJSONObject("card");
        // An entry without "card" is parsed as a list entry itself.
        parse(card != null ? card : obj);
    }

    /**
     * Attaches the forward held by a forward card ({"channel": {...}, "forward": {...}}); forward is
     * non-null afterwards.
     */
    public void parseForwardInfo(JSONObject card) {
        // POForward reads its own part of the card. Its scid then falls back to this video's scid
        // when empty, so parse should have run first.
        forward = new POForward(card);
        if (forward.scid == null || forward.scid.length() == 0) {
            forward.scid = scid;
        }
        forwardId = forward.forwardId;
        // user_nick is set only when the forward has a user; otherwise it keeps its earlier value.
        if (forward.user != null) {
            user_nick = forward.user.nickname;
        }
    }

    /**
     * A video taking part in a reward; the card holds the channel under "channel".
     */
    public void parseChannelRewardInfo(JSONObject card) {
        // The same parse the constructor runs, run again on this object, so fallback fields such
        // as type keep what the caller set.
        parse(card);
    }

    /**
     * Cover address: the webp cover when there is one, otherwise base and m joined (a full
     * address may sit in either part).
     */
    public String getPic() {
        if (pic_webp != null && pic_webp.length() > 0) {
            return pic_webp;
        }
        // Null parts count as empty. With pic_webp "", pic_base "x/" and pic_m "y.jpg" the result
        // is "x/y.jpg"; with all three null it is "".
        return (pic_base == null ? "" : pic_base) + (pic_m == null ? "" : pic_m);
    }

    /** Uses a full address as the cover, as for SDK ads. */
    public void setPicMiddle(String url) {
        // Clearing base and webp makes getPic return exactly url.
        pic_base = "";
        pic_m = url;
        pic_webp = "";
    }

    /** Whether the viewer liked this video. */
    public boolean isGood() {
        // Exact match: a selfmark of 6 is liked, and any other value is not.
        return selfmark == MARK_LIKED;
    }

    /** Whether the video was deleted or taken down. */
    public boolean isRemove() {
        // Either the API's removed status or the download cache's taken-down mark counts; for
        // example, ext_status 0 with isvideoover 1 is removed.
        return ext_status == STATUS_REMOVED || isvideoover == 1;
    }

    public boolean isForwardType() {
        // The comparison puts POFeed's constant first, so a null type gives false instead of
        // throwing.
        return POFeed.FEED_TYPE_FORWARD.equals(type);
    }

    public long getStartPlayTime() {
        return startPlayTime;
    }

    public void setStartPlayTime(long startPlayTime) {
        this.startPlayTime = startPlayTime;
    }

    @Override
    public String getTitle() {
        // The title reported here is ftitle, not title.
        return ftitle;
    }

    @Override
    public String getHeId() {
        return heid;
    }

    @Override
    public String getContentId() {
        return contentId;
    }

    @Override
    public String getconid() {
        // The content id reported through ListBean is the scid.
        return scid;
    }

    /** The same content type POFeed reports for a channel. */
    @Override
    public int getconType() {
        return 1;
    }

    @Override
    public String getImpressionId() {
        return impressionId;
    }
}
