/*
 * Holds the detail of one reward as public fields that a parser sets. PORewardUpload's detail
 * constructor copies the id, description and bonus, the raiser's icon, nick and suid, and the
 * joined topics from it.
 */
package com.yixia.videoeditor.po.Reward;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The detail of one reward (getRewardDetail.json), filled by RewardApi. topicinfo holds the
 * reward's topics wrapped as "#topic#"; type and data are the reward's link target ("href").
 */
public class PORewardDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    public String srwid;
    public String startTime;
    public String endTime;
    /** Milliseconds left until the reward closes. */
    public long timeRemains;
    public String desc;
    public String totalBonus;
    /** Same states as {@link POReward#displayStatus}; -1 when the reply carries none. */
    public int displayStatus = -1;
    public int myVideoCnt;
    public int totalVideoCnt;
    public String coverMedium;
    /**
     * PORewardUpload joins these in order, with no separator, into its topics column; a null or
     * empty list gives null there.
     */
    public ArrayList<String> topicinfo;
    public String type;
    public String data;
    public PORewardRasisrInfo raiserInfo;
}
