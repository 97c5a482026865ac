package com.yixia.extra;

/**
 * The AR material service (SenseAR stickers) that the face plug-in registers with
 * {@link com.yixia.plugin.RService} once it is loaded. The host only asks whether one is
 * registered: the camera render is told so, and turns its face effects on or off.
 */
public interface ISenseArMaterialService {
}
