/*
 * Carries one change notice between screens in one of two shapes, and the constructor used picks
 * the shape. One shape is a video snapshot of five values plus the id of the posting screen. The
 * other is a user change marked by isUserInfo. Fields of the shape not used stay null, 0 or false,
 * so a subscriber has to test isUserInfo before it reads either group.
 */
package com.yixia.videoeditor.po;

/**
 * Sticky EventBus event posted after a like, comment or follow change, so that lists on other
 * screens can update their copy of the video or user.
 * <p>
 * A video event carries a snapshot of the channel (scid, selfmark, like, comment and relation
 * values) and the eventId of the screen that posted it; subscribers skip events carrying their own
 * id. A user event (isUserInfo true) carries only the user whose follow state changed.
 */
public class PraiseEBEntity {

    /** Id of the posting screen, compared with a subscriber's own request id. */
    public String eventId;
    public String scid;
    public int selfmark;
    public int like_count;
    public int comment_count;
    public int relation;

    public boolean isUserInfo;
    public POUser user;

    /**
     * Leaves isUserInfo false and user null, which marks the event as a video event.
     */
    public PraiseEBEntity(String eventId, String scid, int selfmark, int like_count, int comment_count,
                          int relation) {
        this.eventId = eventId;
        this.scid = scid;
        this.selfmark = selfmark;
        this.like_count = like_count;
        this.comment_count = comment_count;
        this.relation = relation;
    }

    /**
     * isUserInfo is stored as passed, so passing false gives an event that carries neither a scid
     * nor a user.
     */
    public PraiseEBEntity(boolean isUserInfo, POUser user) {
        this.isUserInfo = isUserInfo;
        this.user = user;
    }
}
