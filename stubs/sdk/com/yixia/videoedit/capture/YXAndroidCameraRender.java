// Stand-in for the native video editor's camera render (com.yixia.videoedit.capture), which no
// registry serves: only the members the app calls. Without the native engine there is no camera
// preview or encoder: the render draws a black frame into the GLSurfaceView it is given, keeps its
// camera facing, material and recording state, and a recording produces no file.
package com.yixia.videoedit.capture;

import android.app.Activity;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.sensetime.sensear.SenseArMaterial;
import com.yixia.videoedit.nativeAPI.YXVideoEditInterface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera preview (with filters and AR materials) into a GLSurfaceView and records it.
 */
public class YXAndroidCameraRender implements GLSurfaceView.Renderer {

    private int cameraFacing;
    private final int videoWidth;
    private final int videoHeight;
    private final GLSurfaceView surfaceView;
    private final Activity activity;
    private final YXVideoEditInterface videoEdit;
    private final boolean arMaterialEnabled;
    private SenseArMaterial material;
    private boolean resumed;
    private boolean recording;
    private String recordingPath;

    /**
     * cameraFacing 0 back, 1 front; videoWidth x videoHeight the recorded size; previewCallback and
     * recordCallback are optional listeners (none here); arMaterialEnabled whether an AR material
     * service is there to draw materials.
     */
    public YXAndroidCameraRender(int cameraFacing, int videoWidth, int videoHeight, GLSurfaceView surfaceView,
                                 Object previewCallback, Object recordCallback, Activity activity,
                                 YXVideoEditInterface videoEdit, boolean arMaterialEnabled) {
        this.cameraFacing = cameraFacing;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.surfaceView = surfaceView;
        this.activity = activity;
        this.videoEdit = videoEdit;
        this.arMaterialEnabled = arMaterialEnabled;
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(this);
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
        if (recording) {
            stopRecording(true);
        }
    }

    public void onDestroy() {
        resumed = false;
        material = null;
    }

    /** Frees the GL objects; must run on the GL thread. */
    public void deleteGLResources() {
    }

    /** Starts recording the preview, width x height of it, into path. */
    public void startRecording(String path, float width, float height) {
        recordingPath = path;
        recording = true;
    }

    /** Stops recording; cancel drops the part. */
    public void stopRecording(boolean cancel) {
        recording = false;
        if (cancel) {
            recordingPath = null;
        }
    }

    /** Turns to the other camera. */
    public void switchCamera() {
        cameraFacing = cameraFacing == 0 ? 1 : 0;
    }

    /** The AR material to draw on faces (null: none); ignored without the material service. */
    public void setMaterial(SenseArMaterial material) {
        this.material = arMaterialEnabled ? material : null;
    }
}
