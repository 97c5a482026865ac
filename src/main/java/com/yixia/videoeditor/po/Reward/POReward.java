/*
 * Holds one reward of the list as public fields that a parser sets key by key. Most values are
 * kept as the server's text; only timeRemain and displayStatus are numbers. Nothing is checked or
 * converted here.
 */
package com.yixia.videoeditor.po.Reward;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One reward (bounty) of the reward list (getRewardList.json, result.list), filled by RewardApi.
 * Times are millisecond values as text except timeRemain; money amounts are text as the server
 * formats them.
 */
public class POReward implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Reward id. */
    public String srwid;
    public String desc;
    public String totalBonus;
    /** Milliseconds left until the reward closes. */
    public long timeRemain;
    public String startTime;
    /**
     * Millisecond text, such as "1500000000000", so it must be parsed as a long before it is
     * compared or used in arithmetic.
     */
    public String endTime;
    /**
     * State shown in the list (1001-1004 running, 1201.. and 1301-1304 closed, 0 ended); -1, the
     * value kept when the reply carries none, shows the reward as removed.
     */
    public int displayStatus = -1;
    /** Cover addresses of the first entries (pic.base + pic.m). */
    public ArrayList<String> videoThumbnailList;
    public String videoSum;
    /** The current user's bonus and rank in this reward ("false" or "0" when unranked). */
    public String myBonus;
    public String rank;
    /**
     * Same type as in the detail reply, so one raiser form serves both screens.
     */
    public PORewardRasisrInfo raiserInfo;
}
