/*
 * A plain holder with public fields and no behavior, read and set directly by the screens that
 * pass it along. Every field is a primitive, a String or a String list, so the whole object can go
 * into an Intent extra.
 */
package com.yixia.mprecord.po;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The recording being made and published: carried between the recorder, the editor and the
 * publish screen as the "extra_record" intent extra (MpRecordNavigator, MpRecordBaseActivity), and
 * edited in place by the publish screen (PublishModelImpl). Read by StatsTracker#trackVideoPublish
 * and saved into a PODrafts by PublishModelImpl#saveDraft.
 */
public class MpRecord implements Serializable {

    /**
     * Fixed, so serialized records stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /** Scene the recorder was opened from (MpRecordNavigator#startRecordActivity); 6 means a draft. */
    public int from;

    /** Path of the finished .mp4; its cover is saved beside it as .png. */
    public String targetPath;

    /** Cover image chosen or captured on the publish screen. */
    public String coverPath;

    /** Length of the video in seconds. */
    public float duration;

    /** Video type reported with the publish event. */
    public int videoType;

    public String title;

    public String desc;

    /** Location text shown and sent with the video. */
    public String location;

    /** Topics of the video, each written as "#topic#"; at most 20 are kept. */
    public List<String> topics = new ArrayList<String>();

    /** Topic tags brought in by the intent that opened the recorder, parsed by TagParser. */
    public String intentTopic;

    /** Topic tags of the face sticker used while recording. */
    public String faceTopic;

    /** Topic tags of the camera filter used while recording. */
    public String filterTopic;

    /** Share to Weibo after publishing. */
    public boolean isWeiboSelected;

    /** Share to WeChat after publishing. */
    public boolean isWxSelected;

    /** The recording takes part in a red-packet (reward) event. */
    public boolean isHaveMoney;

    /**
     * Leaves every field at its default: 0, false or null, with an empty topic list.
     */
    public MpRecord() {
    }
}
