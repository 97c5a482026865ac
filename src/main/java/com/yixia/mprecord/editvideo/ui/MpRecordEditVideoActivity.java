/*
 * Fills the record's path and duration from the intent and media, builds one tab per TOOL_NAMES
 * entry and points the VideoView at the record's path. A tab click creates its panel through
 * EditViewFactory, shows it alone in panelContainer and hides the tabs. The panel's done button,
 * or back, removes the panel and brings the tabs back through onEditViewClosed. Playback starts on
 * resume only when a path exists and pauses on pause. Publishing copies the incoming intent and
 * adds the current record and media.
 */
package com.yixia.mprecord.editvideo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.yixia.mprecord.R;
import com.yixia.mprecord.base.MpRecordBaseActivity;
import com.yixia.mprecord.editvideo.helper.EditViewFactory;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.recorder.ui.publish.NewRecorderPublishActivity;

/**
 * The edit screen between the recorder and the publish screen: plays the recorded video and
 * offers the edit tools (a row of tabs, each opening its EditViewFactory panel); "next" goes on to
 * publishing with the record and media. The video is the intent's "output" (a video imported from
 * another app), else the record's target path, else the media's output video.
 */
public class MpRecordEditVideoActivity extends MpRecordBaseActivity implements EditVideoActionListener {

    /** Tool names in EditViewFactory order (index 1 to 6). */
    private static final int[] TOOL_NAMES = {R.string.mprecord_edit_effects, R.string.mprecord_edit_sticker,
            R.string.mprecord_edit_music, R.string.mprecord_edit_filter, R.string.mprecord_edit_voice,
            R.string.mprecord_edit_cut};

    private VideoView previewView;
    private FrameLayout panelContainer;
    private LinearLayout toolTabs;

    /** Opens the edit screen with intent (its extras: "extra_record", "extra_media_object", ...). */
    public static void start(Activity srcActivity, Intent intent) {
        intent.setClass(srcActivity, MpRecordEditVideoActivity.class);
        srcActivity.startActivity(intent);
    }

    @Override
    protected void prepare() {
    }

    @Override
    protected void initParams() {
        // A non-empty "output" extra replaces any path already in the record; the media's output
        // path is used only when the record has none.
        String output = getIntent().getStringExtra("output");
        if (StringUtils.isNotEmpty(output)) {
            record.targetPath = output;
        } else if (StringUtils.isEmpty(record.targetPath)) {
            record.targetPath = media.mOutputVideoPath;
        }
        // record.duration is in seconds and media.getDuration in milliseconds, so 12500 ms becomes
        // 12.5. A duration already set above 0 is kept.
        if (record.duration <= 0 && media.getDuration() > 0) {
            record.duration = media.getDuration() / 1000f;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mp_record_edit_video;
    }

    @Override
    protected void initViews() {
        previewView = findView(R.id.edit_video_preview);
        panelContainer = findView(R.id.edit_panel_container);
        toolTabs = findView(R.id.edit_tabs);
        for (int i = 0; i < TOOL_NAMES.length; i++) {
            // Tabs are numbered from 1 to match EditViewFactory's indexes, so the third tab
            // (music) opens index 3. index is a fresh final per loop turn, so each listener keeps
            // its own value.
            final int index = i + 1;
            TextView tab = new TextView(this);
            tab.setText(TOOL_NAMES[i]);
            tab.setTextColor(Color.WHITE);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTool(index);
                }
            });
            // A width of 0 with weight 1 shares the row equally among the six tabs.
            toolTabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    @Override
    protected void initData() {
        // Without a path the VideoView stays empty, and onResume skips start for the same reason.
        if (StringUtils.isNotEmpty(record.targetPath)) {
            previewView.setVideoPath(record.targetPath);
        }
    }

    @Override
    protected void initListeners() {
        titleLeftText.setOnClickListener(finishOnClick);
        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPublish();
            }
        });
    }

    private void openTool(int index) {
        // An index the factory does not know yields null and leaves the screen unchanged.
        MpRecordEditVideoBaseView panel = EditViewFactory.createView(this, index, this);
        if (panel == null) {
            return;
        }
        // At most one panel is shown at a time; onBackPressed relies on this by closing child 0.
        panelContainer.removeAllViews();
        panelContainer.addView(panel);
        toolTabs.setVisibility(View.GONE);
    }

    @Override
    public void onEditViewClosed(MpRecordEditVideoBaseView view) {
        panelContainer.removeView(view);
        toolTabs.setVisibility(View.VISIBLE);
    }

    private void openPublish() {
        // Copying the incoming intent carries its other extras on to the publish screen. The two
        // puts then replace the record and media with the state held here.
        Intent intent = new Intent(getIntent());
        intent.setClass(this, NewRecorderPublishActivity.class);
        intent.putExtra("extra_record", record);
        intent.putExtra("extra_media_object", media);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (StringUtils.isNotEmpty(record.targetPath)) {
            previewView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        previewView.pause();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel, the same way its done button does; only with no panel
        // open does it leave the screen. The cast holds because openTool adds nothing but panels
        // to this container.
        if (panelContainer.getChildCount() > 0) {
            onEditViewClosed((MpRecordEditVideoBaseView) panelContainer.getChildAt(0));
            return;
        }
        super.onBackPressed();
    }
}
