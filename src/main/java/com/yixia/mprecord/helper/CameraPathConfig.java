/*
 * Fixes the camera subfolder once at class load, choosing the shorter "/camera/" path when a
 * DeviceUtils model check matches.
 */
package com.yixia.mprecord.helper;

import com.yixia.videoeditor.commom.utils.DeviceUtils;

public class CameraPathConfig {
    public static final String cameraPath =
            DeviceUtils.isHuaweiP9() ? "/camera/" : "/camera/miaopai/";
}
