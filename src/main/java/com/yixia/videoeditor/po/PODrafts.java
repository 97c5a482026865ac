/*
 * Maps a draft to an ORMLite table and, through the json field, to a Gson snapshot of the draft.
 * Both the columns and the JSON keys take the field names, so renaming a field leaves older tables
 * and stored snapshots under the old name. Every field is public and unchecked, and nothing here
 * validates status, paths or times. Whoever saves a row fills the fields.
 */
package com.yixia.videoeditor.po;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A draft of a recorded video waiting to be published, one row per video. DraftsHelper matches
 * rows by videoPath, orders them by updatetime and filters them by status (10, 11, 12, 13) and by
 * the owner's suid. Column names are the field names: MpRecordMigration adds several of them
 * (json, importImage, importVideo, location, locationText, themeTopic, importVideoPath, rewardId,
 * mediaType, videoStatus, desc) to tables of older versions by those names.
 * <p>
 * PublishModelImpl also stores the draft itself as Gson JSON in {@link #json}, whose
 * "channelformatjson" key UploaderHelper reads back, so the Gson names are the field names too.
 */
@DatabaseTable
public class PODrafts {

    /** Row id; zero or less while the draft has no row yet. */
    @DatabaseField(generatedId = true)
    public int _id;

    /** Video path without the ".mp4" extension; the key drafts are looked up by. */
    @DatabaseField
    public String videoPath;
    @DatabaseField
    public String coverPath;
    /** Owner of the draft; an empty suid lists the draft for every user. */
    @DatabaseField
    public String suid;
    /** Time of the last save in milliseconds. */
    @DatabaseField
    public long updatetime;
    /** Callers set 11 when an upload failed, 12 to hide, 13 when saved from the publish page; listDrafts filters on 10 to 13. */
    @DatabaseField
    public int status;

    @DatabaseField
    public String title;
    @DatabaseField
    public String desc;
    /** Video length in milliseconds. */
    @DatabaseField
    public int duration;
    @DatabaseField
    public String themeName;
    @DatabaseField
    public String topic;
    @DatabaseField
    public String themeTopic;
    @DatabaseField
    public String location;
    @DatabaseField
    public String locationText;

    @DatabaseField
    public int videoType;
    @DatabaseField
    public int mediaType;
    @DatabaseField
    public int videoStatus;

    @DatabaseField
    public boolean importImage;
    @DatabaseField
    public boolean importVideo;
    @DatabaseField
    public String importVideoPath;

    /**
     * These boolean flags are columns too. Gson writes every non-transient field, so the flags
     * also appear in the json snapshot under the same names.
     */
    @DatabaseField
    public boolean isShareSina;
    @DatabaseField
    public boolean isShareWeixinFriend;
    @DatabaseField
    public boolean isVoice;
    @DatabaseField
    public boolean isMv;
    @DatabaseField
    public boolean fast;
    /**
     * The m prefix is part of both the column name and the JSON key, so it must stay as written
     * for stored rows and snapshots to line up.
     */
    @DatabaseField
    public String mScreenshotPath;
    @DatabaseField
    public String rewardId;

    /** Gson JSON of a PoChannelFormatJson, sent along when the video is published. */
    @DatabaseField
    public String channelformatjson;
    /** Gson JSON of this draft taken at save time. */
    @DatabaseField
    public String json;

    /**
     * ORMLite and Gson both create instances through this no-argument constructor before they fill
     * the fields. Every field then starts at null, zero or false.
     */
    public PODrafts() {
    }
}
