package com.yixia.videoeditor.po;

/**
 * Server state of one uploaded video, an item of the "result" array of the video status answer
 * (VideoStatusApi). A video_status of 200 means the video is ready.
 */
public class POUploadVideoStatus {

    /** "status" of the item. */
    public int video_status;
    /** "scid" of the item. */
    public String scid;

    public POUploadVideoStatus() {
    }
}
