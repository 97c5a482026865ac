/*
 * Drives a camera preview and recorder made of a native camera renderer and the shared video
 * editing engine, both bound to one GLSurfaceView. It also keeps an MpRecordMedia holding the
 * recorded parts and the output paths. setOutputDirectory fills in the media's directory, key and
 * file paths, and may swap the media for one loaded from a saved object file. startRecording and
 * stopRecording then open and close parts of that media, and deleteLastPart removes them. GL
 * teardown in pause and destroy is queued to the surface's GL thread, while filter, skin, flash
 * and focus calls go straight to the engine with the current camera facing.
 */
package com.yixia.mprecord.record.recorder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.sensetime.sensear.SenseArMaterial;
import com.yixia.extra.ISenseArMaterialService;
import com.yixia.mprecord.helper.AutoTestConfig;
import com.yixia.mprecord.helper.CameraPathConfig;
import com.yixia.mprecord.po.MpRecordMedia;
import com.yixia.plugin.RService;
import com.yixia.videoedit.capture.YXAndroidCameraRender;
import com.yixia.videoedit.nativeAPI.YXVideoEditInterface;
import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.FileUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;

import java.io.File;

@SuppressLint("NewApi")
public class RecordCameraController {
    /**
     * Always 0 or 1. isFrontCamera treats 1 as the front camera, and the value is forced to 0
     * unless the device reports exactly two cameras.
     */
    private int cameraFacing = 0;// 镜头朝向
    private GLSurfaceView surfaceView = null;
    private Context context = null;
    /**
     * When true, pause also destroys the native engine and its GL resources and stops preserving
     * the EGL context. resume resets it to false.
     */
    public boolean engineActive = false;
    protected MpRecordMedia media = new MpRecordMedia();
    /**
     * This default is overwritten by setBitrate. It is copied into the media by setOutputDirectory
     * and setBitrate.
     */
    protected int videoBitrate = 800;
    private YXAndroidCameraRender cameraRender = null;
    private YXVideoEditInterface videoEdit;
    private String filterPath;
    private boolean renderReady;

    /**
     * 初始化
     */
    public RecordCameraController(Context context, GLSurfaceView surfaceview, int cameraView) {
        this.context = context;
        this.surfaceView = surfaceview;

        videoEdit = YXVideoEditInterface.getInstance();

        cameraFacing = cameraView;
        // The check requires exactly two cameras. A device with one camera, or with more than two,
        // therefore starts on facing 0 whatever was requested.
        if (!isDualCameraSupported()){//不支持双摄
            cameraFacing = 0;
        }
        initCamera();
    }

    /**
     * 初始化摄像头控制
     */
    private void initCamera() {
        // isRegister only records whether the AR material service is available. It is handed to
        // the renderer, which decides what to do with it.
        ISenseArMaterialService senseArMaterialService = RService.get().getService(ISenseArMaterialService.class, null);
        boolean isRegister = false;
        if (senseArMaterialService!=null) {
            isRegister = true;
        }
            // The context is cast to Activity, so the constructor must be given an Activity; any
            // other Context throws ClassCastException. The output size comes from AutoTestConfig.
            cameraRender = new YXAndroidCameraRender(cameraFacing, AutoTestConfig.getInstance(context).getVideoWidth(),
                    AutoTestConfig.getInstance(context).getVideoHeight(), surfaceView, null, null, (Activity) context,
                    videoEdit, isRegister);
            Log.i("recorddebug","isRegister-------->"+isRegister);
        // The filter directory under the resource directory is resolved once here. setFilter then
        // passes it to the engine with each filter name.
        filterPath = new File(ProxyApplication.getInstance().getResourceDirectory(), "Filter").getAbsolutePath();
        renderReady = true;

    }

    /**
     * The renderer resumes before the surface restarts its GL thread.
     */
    public void resume() {
        cameraRender.onResume();
        surfaceView.onResume();
        renderReady = false;
        engineActive = false;
    }

    public void pause() {
        // This work is queued onto the GL thread because GL objects must be released on the thread
        // that owns their context. It is queued before surfaceView.onPause pauses that thread.
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                cameraRender.onPause();
                if (engineActive) {
                    videoEdit.destroy();
                    cameraRender.deleteGLResources();
                    // With preservation turned off, the EGL context is released when the surface
                    // pauses, matching the GL resources just deleted.
                    surfaceView.setPreserveEGLContextOnPause(false);
                }
            }
        });
        surfaceView.onPause();
    }

    public void destroy() {
        // Like pause, the GL cleanup runs later on the surface's GL thread, not on the caller's
        // thread.
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                cameraRender.deleteGLResources();
                cameraRender.onDestroy();
            }
        });
    }

    @SuppressLint("NewApi")
    @TargetApi(9)
    public static boolean isDualCameraSupported() {
        // Camera.getNumberOfCameras exists only from API 9 (Gingerbread), so older systems report
        // no dual camera.
        return DeviceUtils.hasGingerbread() ? 2 == Camera.getNumberOfCameras() : false;
    }

    /**
     * 开始录制小视频
     */
    public MpRecordMedia.MediaPart startRecording(float currentWidth, float currentHeight) {
        // The result is null when there is no media. Otherwise the new part's file path and the
        // given size are passed to the renderer.
        MpRecordMedia.MediaPart part = null;
        if (media != null) {
            part = media.buildMediaPart(cameraFacing, ".mp4");
            if (cameraRender != null) {
                cameraRender.startRecording(part.mediaPath, currentWidth, currentHeight);
            }
        }
        return part;
    }

    /**
     * 设置是否开启硬编
     */
    public void setHardwareEncoding(boolean value) {
        videoEdit.setUseHardwareEncoding(value);
    }

    /**
     * 结束录制小视频
     */
    public boolean stopRecording() {
        boolean result = false;
        // The end time is read before the renderer is stopped, so the stop work is not counted in
        // the part's duration.
        long nowTime = System.currentTimeMillis();

        if (cameraRender != null) {
            cameraRender.stopRecording(false);
        }
        if (media != null) {
            MpRecordMedia.MediaPart mCurrentPart = media.mCurrentPart;
            // Only a part still flagged as recording is closed, so a second stop returns false.
            // For example, startTime 1000 and now 4500 give a duration of 3500 and a cut range of
            // 0 to 3500.
            if (mCurrentPart != null && mCurrentPart.recording) {
                mCurrentPart.recording = false;
                mCurrentPart.endTime = nowTime;
                mCurrentPart.duration = (int) (mCurrentPart.endTime - mCurrentPart.startTime);
                mCurrentPart.cutStartTime = 0;
                mCurrentPart.cutEndTime = mCurrentPart.duration;

                result = true;
            }
        }

        return result;
    }

    /**
     * 设置输出文件路径
     */
    public boolean setOutputDirectory(String path) {
        boolean result = false;
        // A null media or an empty path returns false and changes nothing.
        if (media != null && StringUtils.isNotEmpty(path)) {
            media.mOutputDirectory = path;
            File file = new File(media.mOutputDirectory);

            // The key is the last path segment. For example, ".../drafts/abc" gives "abc", which
            // names the saved .obj file.
            media.mKey = file.getName();

            String cacheDirectory = ProxyApplication.getCacheDirectory(CameraPathConfig.cameraPath);

            if (!StringUtils.isEmpty(cacheDirectory)) {

                try {
                    File dir = new File(cacheDirectory);
                    // The cache directory is created when FileUtils.checkFile reports it missing.
                    // If this throws, the method returns false, but the directory and key set
                    // above stay on the media.
                    if (!FileUtils.checkFile(dir)) {
                        dir.mkdirs();
                    }
                } catch (Exception e) {
                    return false;
                }

                long currentTime = System.currentTimeMillis();
                // The temp file is named by the media key and the output file by the current
                // time, each plus an extension; cacheDirectory is used as a prefix with no
                // separator added.
                String tmpPath = cacheDirectory + media.mKey + ".obj";
                media.mOutputVideoPath = cacheDirectory + currentTime + ".mp4";

                // An existing output directory means earlier recording state, so the media saved
                // at tmpPath is loaded in place of the current one. If loading throws, the current
                // media is kept. A new directory is created instead.
                if (file.exists()) {
                    try {
                        media = MpRecordMedia.readFile(tmpPath);
                    } catch (Exception e) {
                    }
                } else {
                    file.mkdirs();
                }

                media.mVideoBitrate = videoBitrate;

                if (media != null) {
                    media.mOutputObjectPath = tmpPath;
                }

                // True only when a media object remains after any reload.
                result = media != null;
            }
        }

        return result;
    }

    /**
     * 删除最后一个视频片段
     */
    public boolean deleteLastPart() {
        // Removes the newest part through removePart with true as its second argument. The current
        // part then becomes the new last part, or null when none are left. The result is false
        // when there are no parts.
        boolean result = false;
        if (media != null && media.mediaList != null) {
            int size = media.mediaList.size();
            if (size > 0) {
                MpRecordMedia.MediaPart part = media.mediaList.get(size - 1);
                media.removePart(part, true);

                if (media.mediaList.size() > 0) {
                    media.mCurrentPart = media.mediaList.get(media.mediaList.size() - 1);
                } else {
                    media.mCurrentPart = null;
                }
                result = true;
            }
        }

        return result;
    }

    /**
     * 获取当前视频片段
     */
    public MpRecordMedia.MediaPart getCurrentPart() {
        return media != null ? media.mCurrentPart : null;
    }

    /**
     * 获取录制的视频对象
     */
    public MpRecordMedia getMedia() {
        return media;
    }

    /**
     * 获取录制时长
     */
    public int getDuration() {
        // The result is 0 when there is no media object.
        return media != null ? media.getDuration() : 0;
    }

    /**
     * 设置视频最大时长
     */
    public void setMaxDuration(int duration) {
        // Zero and negative durations are ignored, so the media keeps its previous maximum.
        if (duration > 0 && media != null) {
            media.mMaxDuration = duration;
        }

    }

    /**
     * 获取输出的文件路径
     */
    public String getOutputDirectory() {
        // The result is an empty string, not null, when there is no media object.
        return media != null ? media.mOutputDirectory : "";
    }

    /**
     * 设置录制视频的码率
     */
    public void setBitrate(int videoBitrate) {
        // Values outside 400 to 1024 are replaced by 400, not clamped to the nearest limit. For
        // example, 800 stays 800, while 1500 and 300 both become 400.
        if (videoBitrate >= 400 && videoBitrate <= 1024) {
            this.videoBitrate = videoBitrate;
        } else {
            this.videoBitrate = 400;
        }
        if (media != null) {
            media.mVideoBitrate = this.videoBitrate;
        }
    }

    /**
     * 切换镜头方向
     */
    public void switchCamera() {
        // Toggles between 0 and 1. Since facing is only ever 0 or 1, any value other than 0
        // switches to 0.
        if (this.cameraFacing == 0) {
            switchCameraTo(1);
        } else {
            switchCameraTo(0);
        }
        // The new facing is saved under the "record" preferences as "switchCamera".
        PreferenceUtils.putInt(context, "record", "switchCamera", this.cameraFacing);
    }

    public void switchCameraTo(int facing) {
        // Only 0 and 1 are accepted. Any other value leaves the facing and the renderer unchanged.
        switch (facing) {
            case 0:
            case 1:
                this.cameraFacing = facing;
                cameraRender.switchCamera();
                break;
            default:
                break;
        }
    }

    /**
     * 是否是前置摄像头
     *
     * @return 是前置摄像头返回<code>true</code>,否则返回<code>false</code>
     */
    public boolean isFrontCamera() {
        return this.cameraFacing == 1;
    }

    /**
     * 设置视频特效素材
     */
    public void setArMaterial(SenseArMaterial senseArMaterial) {
        // Does nothing when there is no renderer. Otherwise the material goes straight to the
        // renderer.
        if (cameraRender != null) {
            cameraRender.setMaterial(senseArMaterial);
        }
    }

    /**
     * 设置滤镜
     */
    public void setFilter(String name) {
        // The engine resolves the filter name against the directory that initCamera computed.
        videoEdit.changeCameraFilter(name, filterPath);
    }

    /**
     * 切换美肌
     */
    public void setSkinEnabled(boolean isEnabled) {
        if (isEnabled) {
            videoEdit.setSkinEffect();
        } else {
            videoEdit.closeSkinEffect();
        }
    }

    /**
     * 闪光灯控制
     */
    public void setFlashOn(boolean isEnabled) {

        // The current facing is passed along so the engine acts on the camera in use. focusAt does
        // the same.
        videoEdit.toggleFlash(cameraFacing, isEnabled);
    }

    /**
     * 聚焦区域
     */
    public boolean focusAt(float currentWidth, float currentHeight, float MIN_GATE) {
        // Returns whatever the engine reports for the focus request at the given point and gate.
        return videoEdit.openAutoFocus(cameraFacing, currentWidth, currentHeight, MIN_GATE);

    }

}
