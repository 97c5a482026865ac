/*
 * The data side of the publish screen. It holds the record being published and changes its title,
 * description, location, cover, topics and share choices. It reports the outcomes that arrive
 * later, the Weibo sign-in check and the stored draft, to the one PublishStateListener set on it.
 */
package com.yixia.videoeditor.recorder.ui.publish;

import android.app.Activity;

import com.yixia.mprecord.po.MpRecord;
import com.yixia.videoeditor.po.Reward.PORewardUpload;

import java.util.List;

/**
 * The publish screen's data: the record being published (PublishModelImpl).
 */
public interface PublishModel {

    /**
     * Set this before checkWeiboLogin or saveDraft, which report through it.
     */
    void setListener(PublishModelImpl.PublishStateListener listener);

    /**
     * Stores both texts into the record.
     */
    void setTitleDesc(String title, String desc);

    MpRecord getRecord();

    void setLocation(String location);

    void setCoverPath(String path);

    /** The record's topics, rebuilt from the reward's and the record's own; the list is the record's. */
    List<String> collectTopics(PORewardUpload reward);

    /** The cover picture's path, made from the video's frame at gotoTime when there is none yet. */
    String createCoverThumbnail(long gotoTime, float progress);

    /** Checks the user's Weibo sign-in; the listener hears whether sharing to Weibo is possible. */
    void checkWeiboLogin(Activity activity);

    void setWxSelected(boolean selected);

    void setWeiboSelected(boolean selected);

    /**
     * Adds one topic; returns a topic list the presenter can hand to the screen.
     */
    List<String> addTopic(String topic);

    /**
     * Removes one topic; returns a topic list the presenter can hand to the screen.
     */
    List<String> removeTopic(String topic);

    /** Stores the record as a draft; the listener hears onDraftSaved(showResultToast) once done. */
    void saveDraft(boolean showResultToast);
}
