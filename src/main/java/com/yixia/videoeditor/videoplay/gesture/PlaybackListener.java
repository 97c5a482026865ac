/*
 * Callbacks for playback progress (percent, position and duration) and for start, pause and
 * completion.
 */
package com.yixia.videoeditor.videoplay.gesture;

public interface PlaybackListener {
    public void onProgress(int percent, long currentPosition, long duration);

    public void onStart();

    public void onPause();

    public void onComplete();
}
