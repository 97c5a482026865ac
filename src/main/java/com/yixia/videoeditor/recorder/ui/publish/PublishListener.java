/*
 * The view side of the publish screen. The presenter pushes each display change through these
 * methods and reads the share switches' state back through the two boolean queries.
 */
package com.yixia.videoeditor.recorder.ui.publish;

import java.util.List;

/**
 * The publish screen as its presenter (PublishPresenter2) drives it.
 */
public interface PublishListener {

    /** Shows the cover image stored at path. */
    void showCoverPreview(String path);

    /** Offers the ways to set the cover (a frame of the video, or a picture from the gallery). */
    void refresh();

    /** The description's length line; overLimit marks the text as too long. */
    void showDescHint(boolean overLimit, String text);

    /** The title's length line (empty text: none shown); overLimit marks a bad length. */
    void showTitleHint(boolean overLimit, String text);

    /** Marks the "share to Weibo" switch. */
    void setWeiboChecked(boolean checked);

    /** Whether the "share to Weibo" switch is on (a click then turns it off). */
    boolean isWeiboUnavailable();

    /**
     * Whether the "share to WeChat Moments" switch is on.
     */
    boolean isWeixinChecked();

    /** Marks the "share to WeChat Moments" switch. */
    void setWeixinChecked(boolean checked);

    /**
     * The topic names to show for the record.
     */
    void setTopics(List<String> topics);

    /** The video's location, for a screen that shows one. */
    void setLocation(String location);

    /**
     * The title to put in the title field.
     */
    void setTitle(String title);

    /**
     * The description to put in the description field.
     */
    void setDesc(String desc);

    /**
     * Called with true when the video goes to another user's reward; the screen then offers to
     * follow that user.
     */
    void setReadOnly(boolean readOnly);

    /**
     * The draft is stored; showToast false means the user asked for it (the screen confirms and
     * leaves), true that publishing stored it on the way.
     */
    void showDraftSaved(boolean showToast);
}
