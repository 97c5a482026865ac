/*
 * Holds the publish format as one string field that Gson writes and reads by its name; Gson can
 * build it through the empty constructor.
 */
package com.yixia.videoeditor.po.recorder;

/**
 * Format information of a video sent when it is published. It travels as Gson JSON in the
 * draft's channelformatjson field, so its keys are the field names.
 */
public class PoChannelFormatJson {

    /** How the video was made, e.g. "paishe" for a video shot with the camera. */
    public String type;

    public PoChannelFormatJson() {
    }
}
