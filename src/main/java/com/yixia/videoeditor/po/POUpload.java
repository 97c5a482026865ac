/*
 * Mutable holder for one queued upload: one public field per provider column, plus fields for
 * broadcast and draft state. Code elsewhere fills and updates the fields. The only behaviour is
 * toPOChannel, which copies the parts that identify the video into a new POChannel.
 */
package com.yixia.videoeditor.po;

/**
 * One task of the upload queue. UploaderHelper fills it from a row of the upload content provider
 * (UploaderProvider) and UploadAppCompatActivity updates it from the upload broadcasts; it is not
 * an ORMLite table. The column each field comes from is named beside it.
 */
public class POUpload {

    /** _id */
    public long _id;
    /** _data: path of the video file being uploaded. */
    public String _data;
    /** thumb: local cover image. */
    public String thumb;
    /** status: state of the upload task (the cursor queries use 0 to 4, 3 is an error). */
    public int status;
    /** percent: progress from 0 to 100. */
    public int percent;
    /** col_upload_target_status */
    public int targetStauts;
    /** col_upload_status */
    public int uploadStauts;
    /** upload_rate */
    public int upload_rate;
    /** upload_thumb: cover sent with the upload. */
    public String upload_thumb;
    /** upload_scid: id of the video on the server. */
    public String upload_scid;
    /** upload_complate_show_dialog */
    public boolean showComplateDialog;
    /** key */
    public String key;
    /** upload_location */
    public String location;
    /** upload_location_text */
    public String locationText;
    /** upload_theme: Gson JSON of the ThemeObject the video was made with. */
    public String themeInfo;
    /** upload_topic */
    public String topic;
    /** upload_theme_topic */
    public String themeTopic;
    /** title */
    public String title;
    /** upload_themeId */
    public String themeId;
    /** upload_theme_title */
    public String themeTitle;
    /** upload_send_weibo_content */
    public String content;
    /** desc */
    public String desc;
    /** Video length in ms (the row's "duration" is in seconds), handed on to the draft when the upload fails. */
    public int duration;
    /** Type of the last upload broadcast received for this task. */
    public int type;

    /** upload_send_weibo_sina */
    public boolean sendWeibo;
    /** upload_send_weibo_tencent */
    public boolean sendWeixin;
    /** upload_send_weibo_qqzone */
    public boolean sendQQ_Zone;
    /** upload_send_weibo_momo */
    public boolean sendMomo;

    /** mv */
    public boolean isMv;
    /** paster */
    public boolean isPaster;
    /** filter */
    public boolean isFilter;
    /** music */
    public boolean isMusic;
    /** camermusic */
    public boolean isCamerMusic;
    /** weibo_shade */
    public boolean isShade;
    /** voice_changer */
    public boolean isVoiceChange;
    /** voice_fast */
    public boolean isFastVideo;

    public POUpload() {
    }

    /**
     * The uploaded video as a channel for the share dialogs: its scid, title and topics (the
     * caller sets the scid again from the provider when sharing).
     */
    public POChannel toPOChannel() {
        // A new channel on every call, so changes made to it never reach this task.
        POChannel channel = new POChannel();
        // Copied as is; it stays null while the task has no server id.
        channel.scid = upload_scid;
        // Null becomes "", so the channel's title and topics are never null: a task with no title
        // gives a title of "".
        channel.title = title == null ? "" : title;
        channel.topicStr = topic == null ? "" : topic;
        return channel;
    }
}
