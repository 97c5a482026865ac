/*
 * Picks the recording video bitrate from a stored boolean preference. The result is 800 when
 * "video_bitrate_3g_600k" is true, and 1500 when it is false or unset.
 */
package com.yixia.mprecord.record.recorder;

import com.yixia.videoeditor.commom.preferences.PreferenceUtils;

/**
 * 录制码率
 */
public class RecordBitrate {

    public static int getVideoBitrate() {
        boolean use_3g_600k = PreferenceUtils.getBoolean("video_bitrate_3g_600k", false);
        return use_3g_600k ? 800 : 1500;

    }

}
