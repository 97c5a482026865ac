/*
 * Runs the recorder around one RecordCameraController. initData creates it with the saved camera
 * choice, the bitrate, the 10000 ms limit and a fresh time-named output directory, and the
 * lifecycle methods forward resume, pause and destroy to it. The record button records while held
 * and stops on release or cancel. After each stop or delete, the duration label is refreshed from
 * the controller. openEditor moves the controller's media into the activity, the record and this
 * activity's intent before navigating.
 */
package com.yixia.mprecord.record.ui;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.yixia.mprecord.R;
import com.yixia.mprecord.base.MpRecordBaseActivity;
import com.yixia.mprecord.helper.CameraPathConfig;
import com.yixia.mprecord.helper.MediaUtils;
import com.yixia.mprecord.helper.MpRecordNavigator;
import com.yixia.mprecord.po.MpRecordFilter;
import com.yixia.mprecord.record.recorder.RecordBitrate;
import com.yixia.mprecord.record.recorder.RecordCameraController;
import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;

/**
 * The recorder: the camera preview with the full-screen filter pager over it; holding the record
 * button records a part, the delete button drops the last part, and "next" takes the parts to the
 * edit screen (MpRecordNavigator#openEditVideo). The intent's "topic" and "title" (a recording
 * asked for by a link) go into the record.
 */
public class MpRecordActivity extends MpRecordBaseActivity {

    /** Longest recording, in milliseconds. */
    private static final int MAX_DURATION = 10 * 1000;

    private GLSurfaceView previewView;
    private MpRecordFullFilterView filterView;
    private TextView durationView;
    private RecordCameraController cameraController;

    @Override
    protected void prepare() {
    }

    @Override
    protected void initParams() {
        // Only non-empty extras replace values; the topic is kept as intentTopic, apart from the
        // face and filter topics.
        String topic = getIntent().getStringExtra("topic");
        if (StringUtils.isNotEmpty(topic)) {
            record.intentTopic = topic;
        }
        String title = getIntent().getStringExtra("title");
        if (StringUtils.isNotEmpty(title)) {
            record.title = title;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mp_record;
    }

    @Override
    protected void initViews() {
        previewView = findView(R.id.record_preview);
        filterView = findView(R.id.record_filter);
        durationView = findView(R.id.record_duration);
    }

    @Override
    protected void initData() {
        // The third argument is the stored camera choice, 0 when nothing is saved under
        // "switchCamera" in the "record" preferences.
        cameraController = new RecordCameraController(this, previewView,
                PreferenceUtils.getInt(this, "record", "switchCamera", 0));
        cameraController.setBitrate(RecordBitrate.getVideoBitrate());
        cameraController.setMaxDuration(MAX_DURATION);
        // Appending the current time gives each recorder session its own directory under the
        // camera cache path, so parts from an earlier session are not mixed in.
        cameraController.setOutputDirectory(ProxyApplication.getCacheDirectory(CameraPathConfig.cameraPath)
                + System.currentTimeMillis());
        // Starts on the unfiltered first page, and fills the duration label before anything is
        // recorded.
        filterView.selectFilter(MpRecordFilter.ORIGINAL);
        showDuration();
    }

    @Override
    protected void initListeners() {
        findView(R.id.titleLeft).setOnClickListener(finishOnClick);
        findView(R.id.record_switch_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraController.switchCamera();
            }
        });
        findView(R.id.record_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraController.deleteLastPart();
                showDuration();
            }
        });
        findView(R.id.record_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor();
            }
        });
        findView(R.id.record_button).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press once the limit is reached starts nothing: with 10000 ms
                        // recorded, the touch is still consumed but no part begins. Returning true
                        // on DOWN is what lets the view receive the later UP or CANCEL.
                        if (cameraController.getDuration() < MAX_DURATION) {
                            cameraController.startRecording(previewView.getWidth(), previewView.getHeight());
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // CANCEL is handled like UP, so a part stops even when the gesture is
                        // taken away, for example by a parent intercepting the touch.
                        cameraController.stopRecording();
                        showDuration();
                        return true;
                    default:
                        // Every event is consumed, so no click or long-press handling of the
                        // button itself runs.
                        return true;
                }
            }
        });
        filterView.setOnChangedListener(new MpRecordFullFilterView.FilterTouchListener() {
            @Override
            public boolean onFilterTouch(View v, MotionEvent event) {
                // Returning false leaves filter touches to the filter view's own handling.
                return false;
            }
        });
    }

    private void showDuration() {
        durationView.setText(MediaUtils.formatDuration(cameraController.getDuration()));
    }

    /** Goes on to the edit screen with what was recorded; nothing recorded yet does nothing. */
    private void openEditor() {
        if (cameraController.getDuration() <= 0) {
            return;
        }
        // The activity's media is replaced by the controller's, so what follows reads the parts
        // and output path recorded here.
        media = cameraController.getMedia();
        record.targetPath = media.mOutputVideoPath;
        // Milliseconds to seconds: 7400 ms gives 7.4.
        record.duration = media.getDuration() / 1000f;
        // The media goes into this activity's own intent under "extra_media_object", the key the
        // edit screen reads, while openEditVideo receives only the record.
        getIntent().putExtra("extra_media_object", media);
        MpRecordNavigator.getInstance().openEditVideo(this, record);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle call reaches the controller after the superclass's own handling.
        cameraController.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraController.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is destroyed together with the activity, after which it must not be used.
        cameraController.destroy();
    }
}
