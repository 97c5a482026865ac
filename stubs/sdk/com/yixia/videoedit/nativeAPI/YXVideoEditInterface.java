// Stand-in for the native video editor (com.yixia.videoedit, a JNI library that no registry
// serves): only the members the app calls. There is no native engine here: the engine keeps the
// settings it is given, media support and thumbnails use the platform's media classes, and the
// device questions get the answers of a device without special support.
package com.yixia.videoedit.nativeAPI;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The video editor engine, one per process.
 */
public class YXVideoEditInterface {

    private static YXVideoEditInterface instance;

    private boolean initialized;
    private boolean hardwareEncoding;
    private boolean skinEffect;
    private String cameraFilterName;
    private String cameraFilterParams;
    private float cameraFilterPosition;

    private String thumbnailPath;
    private int thumbnailWidth;
    private int thumbnailHeight;

    public static synchronized YXVideoEditInterface getInstance() {
        if (instance == null) {
            instance = new YXVideoEditInterface();
        }
        return instance;
    }

    /** Starts the engine; needed before the other calls. */
    public void init() {
        initialized = true;
    }

    /** Stops the engine (the recorder does so when it pauses). */
    public void destroy() {
        initialized = false;
    }

    /** Whether the device records above 480p; without the native engine it does not. */
    public boolean isSupportHighResolutionRecord() {
        return false;
    }

    /** The device's black-list type ("4": recording not supported); "" when it is not listed. */
    public String getBlackList() {
        return "";
    }

    /** Whether the file is a video the editor can open: an existing file with a video track. */
    public boolean isSupportMediaFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
        } catch (RuntimeException e) {
            return false;
        } finally {
            release(retriever);
        }
    }

    public void setUseHardwareEncoding(boolean useHardwareEncoding) {
        hardwareEncoding = useHardwareEncoding;
    }

    /** Selects the camera filter name; params is its folder, or the JSON of a two pass filter. */
    public void changeCameraFilter(String name, String params) {
        cameraFilterName = name;
        cameraFilterParams = params;
    }

    /** Sets a float parameter of the camera filter (the blend position of a two pass filter). */
    public void changeCameraFilterParamFlt(String paramName, float value) {
        cameraFilterPosition = value;
    }

    public void setSkinEffect() {
        skinEffect = true;
    }

    public void closeSkinEffect() {
        skinEffect = false;
    }

    /** Turns the torch of the camera (0 back, 1 front) on or off; answers whether it could. */
    public boolean toggleFlash(int cameraFacing, boolean on) {
        return false;
    }

    /** Focuses the camera at the point (x, y); answers whether it could. */
    public boolean openAutoFocus(int cameraFacing, float x, float y, float minGate) {
        return false;
    }

    /** Opens the video at path for thumbnails of width x height. */
    public void initThumbnailGetter(String path, int width, int height) {
        thumbnailPath = path;
        thumbnailWidth = width;
        thumbnailHeight = height;
    }

    /**
     * Writes the frame at timeMs, width x height ARGB_8888 pixels, into out (at least width *
     * height * 4 bytes) and its size into outSize ({width, height}). The frame is cut from the top
     * offset yPos (a fraction of the frame height). A video that cannot be read gives a black
     * frame.
     */
    public void getPartialThumbnail(byte[] out, int[] outSize, long timeMs, float yPos, int mode) {
        outSize[0] = thumbnailWidth;
        outSize[1] = thumbnailHeight;
        Arrays.fill(out, (byte) 0);
        if (thumbnailPath == null || thumbnailWidth <= 0 || thumbnailHeight <= 0) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(thumbnailPath);
            Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                return;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(frame, thumbnailWidth,
                    Math.max(thumbnailHeight, frame.getHeight() * thumbnailWidth / Math.max(frame.getWidth(), 1)), true);
            int top = Math.min((int) (yPos * scaled.getHeight()), scaled.getHeight() - thumbnailHeight);
            Bitmap cut = Bitmap.createBitmap(scaled, 0, Math.max(top, 0), thumbnailWidth, thumbnailHeight);
            Bitmap argb = cut.copy(Bitmap.Config.ARGB_8888, false);
            ByteBuffer buffer = ByteBuffer.wrap(out);
            argb.copyPixelsToBuffer(buffer);
        } catch (RuntimeException e) {
            // unreadable video: the frame stays black
        } finally {
            release(retriever);
        }
    }

    /** Closes the video opened by initThumbnailGetter. */
    public void releaseThumbnailGetter() {
        thumbnailPath = null;
    }

    /** MediaMetadataRetriever.release declares IOException on newer platforms. */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            // nothing left to free
        }
    }
}
