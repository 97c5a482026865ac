/*
 * The actions the publish screen forwards to its presenter: cover events, text watchers, share
 * switches, topics, loading and saving. It pairs with PublishListener, the screen side the
 * presenter drives, and PublishModel, where the record is kept.
 */
package com.yixia.videoeditor.recorder.ui.publish;

import android.text.TextWatcher;
import android.widget.EditText;

import com.yixia.mprecord.po.MpRecord;
import com.yixia.videoeditor.po.Reward.PORewardUpload;

import java.util.List;

/**
 * What the publish screen asks of its presenter (PublishPresenter2).
 */
public interface PublishPresenter {

    /** Makes a cover from the video at progress (0..1 of its height, the 16:9 band's top). */
    void onSeekProgress(float progress);

    /** The cover was clicked: offer the ways to set it. */
    void refreshView();

    /** Watches the description's length and reports it to the screen. */
    TextWatcher createDescWatcher(EditText descEdit);

    /** Watches the title's length (and refuses pasted invalid characters). */
    TextWatcher createTitleWatcher(EditText titleEdit);

    /** Sets the Weibo switch from the signed-in user's Weibo binding, when the screen starts. */
    void onWeiboClicked();

    /** The Weibo switch was clicked: turn it off, on, or bind Weibo first. */
    void onBindWeiboClicked();

    /** The WeChat Moments switch was clicked. */
    void onWeixinFriendClicked();

    /** Sets the share switches as the user left them last time. */
    void restoreShareSettings();

    /**
     * Adds one topic to the record being published.
     */
    void addTopic(String topic);

    /**
     * Removes one topic from the record being published.
     */
    void removeTopic(String topic);

    /** Shows the record (and the reward it is made for, or null) on the screen. */
    void loadRecord(MpRecord record, PORewardUpload reward);

    /** Stores the record as a draft; see PublishListener#showDraftSaved for showResultToast. */
    void saveDraft(boolean showResultToast);

    /**
     * Stores the edited title and description into the record.
     */
    void saveTitleDesc(String title, String desc);

    /**
     * The record being published, as loadRecord set it.
     */
    MpRecord getRecord();

    /** Uses the picture at path as the cover. */
    void setCoverPath(String path);

    /** The Weibo binding finished (selected) or was given up. */
    void setWeiboSelected(boolean selected);

    /** Whether the user may publish (a phone number is bound). */
    boolean isLoggedIn();
}
