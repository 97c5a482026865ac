/*
 * Holds one page of rewards and its totals, set field by field by a parser. total counts every
 * page while listSize counts only this one, so paging has to compare total with the number loaded
 * so far.
 */
package com.yixia.videoeditor.po.Reward;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the reward list (getRewardList.json), filled by RewardApi. rewardList stays null
 * when the reply has no "list" array.
 */
public class PORewardList implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Number of rewards over all pages. */
    public int total;
    /** Number of rewards on this page. */
    public int listSize;
    /** Sum of the bonuses, as the server formats it. */
    public String totalBonus;
    public List<POReward> rewardList;
}
