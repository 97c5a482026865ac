package com.yixia.sdk.listener;

import com.yixia.sdk.model.XResponseEntity;

/**
 * Listener of an interactive ad, whose ideas show over a playing video at their second.
 */
public interface YXInteractiveAdListener {

    /** The ideas of the video arrived. */
    void onSuccess();

    /** Loading the ideas or an idea's material failed, with the error code. */
    void onLoadFailed(int errorCode);

    /** An idea is shown (its exposure is reported next). */
    void onAdShow(XResponseEntity.XIdeaEntity idea);

    /** The shown idea was clicked (its click is reported next). */
    void onAdClick(XResponseEntity.XIdeaEntity idea);

    /** The user closed the shown idea. */
    void onAdClose();
}
