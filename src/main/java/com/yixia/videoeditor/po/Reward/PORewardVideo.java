/*
 * Extends the channel type with four reward values. The constructor passes the JSON to POChannel's
 * parser and leaves bonus and rank null and exp and favourite false until a caller sets them.
 */
package com.yixia.videoeditor.po.Reward;

import com.yixia.videoeditor.po.POChannel;

import org.json.JSONObject;

/**
 * A video entered for a reward: the video itself (parsed as a channel from the entry's "channel"
 * object) plus what the reward adds to it, which RewardApi sets after construction: its bonus,
 * its rank ("false" when unranked), whether it is an example video (exp) and whether the raiser
 * marked it as a favourite.
 */
public class PORewardVideo extends POChannel {
    private static final long serialVersionUID = 1L;

    public String bonus;
    public String rank;
    public boolean exp;
    public boolean favourite;

    /** Takes one entry of result.list: {"channel": {...}, "bonus": ..., "rank": ...}. */
    public PORewardVideo(JSONObject json) {
        super(json);
    }
}
