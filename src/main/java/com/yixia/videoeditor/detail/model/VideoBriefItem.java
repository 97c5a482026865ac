package com.yixia.videoeditor.detail.model;

import com.yixia.videoeditor.base.common.misc.Placeholder;

/**
 * Author row of the detail list (view type 3 of DetailAdapter, AuthorViewHolder).
 * subtitle holds the author's suid, count the follow relation, duration the talent_v level.
 */
public class VideoBriefItem extends Placeholder {

    /** Author nickname. */
    public String title;
    /** Author avatar address. */
    public String imageUrl;
    /** Author suid. */
    public String subtitle;
    /** Follow relation with the author (same values as POUser.relation). */
    public int count;
    /** Verified level (same values as POUser.talent_v). */
    public int duration;
}
