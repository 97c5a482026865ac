package com.yixia.mprecord.editvideo.ui;

/**
 * The edit screen as its tool panels (EditViewFactory) see it.
 */
public interface EditVideoActionListener {

    /** The user is done with the panel; the screen takes it away. */
    void onEditViewClosed(MpRecordEditVideoBaseView view);
}
