/*
 * Stores the reward a recording belongs to as an ORMLite row, and it can be built empty, from nine
 * values or from a reward detail. The detail path copies the id, description and bonus, takes the
 * icon, nick and suid from the raiser, and flattens the topic list through joinTopics. The
 * no-argument constructor lets ORMLite create the rows it reads back.
 */
package com.yixia.videoeditor.po.Reward;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * The reward a recording is made for. It travels with the recorder and publish screens (as the
 * "reward" extra), is kept in the local database while the video uploads, and is removed by
 * rewardId once the upload succeeded. status 0 marks an entry still waiting to be shared after
 * its upload.
 */
@DatabaseTable
public class PORewardUpload implements Serializable {
    /**
     * Fixed so that a copy passed between screens by serialization still reads back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Local database key, separate from rewardId; ORMLite sets it on insert, and it is 0 before
     * then.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String rewardId;
    @DatabaseField
    public String rewardDesc;
    @DatabaseField
    public String rewardUserIcon;
    @DatabaseField
    public String rewardUserNick;
    /** Whether the uploaded entry has been shared. */
    @DatabaseField
    public boolean shared;
    @DatabaseField
    public int status;
    /** Bonus as shown, such as "100元". */
    @DatabaseField
    public String rewardPrice;
    /** The raiser's suid. */
    @DatabaseField
    public String suid;
    /** The reward's topics, each wrapped as "#topic#", joined without separators. */
    @DatabaseField
    public String topics;

    public PORewardUpload() {
    }

    public PORewardUpload(String rewardId, String rewardDesc, String rewardUserIcon, String rewardUserNick,
                          boolean shared, int status, String rewardPrice, String suid, String topics) {
        this.rewardId = rewardId;
        this.rewardDesc = rewardDesc;
        this.rewardUserIcon = rewardUserIcon;
        this.rewardUserNick = rewardUserNick;
        this.shared = shared;
        this.status = status;
        this.rewardPrice = rewardPrice;
        this.suid = suid;
        this.topics = topics;
    }

    /** The reward of a detail reply, not yet shared, with status 0. */
    public PORewardUpload(PORewardDetail detail) {
        // Each raiser value falls back to null when raiserInfo is missing, so a detail without a
        // raiser still builds a row.
        this(detail.srwid, detail.desc,
                detail.raiserInfo == null ? null : detail.raiserInfo.icon,
                detail.raiserInfo == null ? null : detail.raiserInfo.nick,
                false, 0, detail.totalBonus,
                detail.raiserInfo == null ? null : detail.raiserInfo.suid,
                joinTopics(detail.topicinfo));
    }

    private static String joinTopics(List<String> topics) {
        // A null or empty list gives null rather than an empty string, so the topics column stays
        // empty.
        if (topics == null || topics.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // Topics are appended in list order with no separator and null entries are skipped, so
        // ["#a#", null, "#b#"] gives "#a##b#".
        for (String topic : topics) {
            if (topic != null) {
                builder.append(topic);
            }
        }
        // A list that holds only nulls gives an empty string, not null.
        return builder.toString();
    }
}
