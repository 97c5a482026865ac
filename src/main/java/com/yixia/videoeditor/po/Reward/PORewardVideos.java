/*
 * Pairs one page of reward entries with the count over all pages; both fields are public and set
 * by a parser.
 */
package com.yixia.videoeditor.po.Reward;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a reward's entries (getRewardVideos.json), filled by RewardApi.
 */
public class PORewardVideos implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Number of entries over all pages. */
    public int listSize;
    public List<PORewardVideo> list;
}
