/*
 * Base activity that tracks background video uploads for its subclasses and shows their progress
 * in a shared upload bar. A receiver built by UploaderLauncher is registered in onCreate and hands
 * each upload broadcast through onBroadcast to handleUploadBroadcast. That method finds the task
 * in the uploads map by file path and updates the bar, the remaining-count text, drafts and the
 * upload content provider. onStart rebuilds the map from the provider in a ThreadTask and marks
 * the tasks returned for the user as failed. The upload views are looked up whenever a subclass
 * calls setContentView, so that call must come before any broadcast is handled.
 */
package com.yixia.videoeditor.ui;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yixia.upload.provider.UploaderProvider;
import com.yixia.upload.util.UploaderLauncher;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.helper.NotificationHelper;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POUpload;
import com.yixia.videoeditor.recorder.helper.TopicChecker;
import com.yixia.videoeditor.share.utils.FeedUtils;
import com.yixia.videoeditor.ui.helper.DraftsHelper;
import com.yixia.videoeditor.ui.helper.EventReporter;
import com.yixia.videoeditor.ui.helper.UploaderHelper;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基类，负责上传界面、状态管理
 */
public class UploadAppCompatActivity extends BaseActivity implements View.OnClickListener, UploaderLauncher.UploadListener {

    protected View uploadLayout;
    protected ProgressBar uploadProgressBar;
    protected TextView remainTaskCountView;
    /**
     * Pending uploads keyed by local video path (_data). The map is synchronized because
     * refreshUploadQueue refills it from a ThreadTask while broadcasts read it. A broadcast whose
     * path is not a key here is ignored entirely.
     */
    protected Map<String, POUpload> uploads = Collections.synchronizedMap(new HashMap<String, POUpload>());
    /**
     * Supplies the broadcast receiver in registerUploadReceiver and is passed to
     * clearFinishedUploads when the queue is refreshed.
     */
    UploaderLauncher receiverHelper = new UploaderLauncher();
    private BroadcastReceiver uploadReceiver;
    TopicChecker topicHelper;
    /** 是否正在处理上传完成后的分享 */
    boolean shareInProgress = false;
    /**
     * Created on first use by either shareToWeixinFriends or showUploadSuccess, then reused by
     * both.
     */
    private FeedUtils feedUtils;

    /**
     * Written by the completion ThreadTask just before it is reported. An import type other than
     * 0, 1 or 2 leaves the value from an earlier completion in place.
     */
    private String sourceType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so broadcasts keep arriving while the
        // activity is stopped but not destroyed.
        registerUploadReceiver();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload repeats these lookups so subclasses get the upload views
        // without extra code. showUploadingViews2 and hideUploadingViews use uploadLayout and
        // uploadProgressBar without null checks, so the layout must contain these ids.
        uploadLayout = findViewById(R.id.upload_layout);
        uploadProgressBar = (ProgressBar) findViewById(R.id.upload_progress_progressbar);
        remainTaskCountView = (TextView) findViewById(R.id.upload_remain_task_count);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Same lookups as the layout-id overload; keep the two in step.
        uploadLayout = findViewById(R.id.upload_layout);
        uploadProgressBar = (ProgressBar) findViewById(R.id.upload_progress_progressbar);
        remainTaskCountView = (TextView) findViewById(R.id.upload_remain_task_count);
    }

    /** 处理上传状态改变 */
    private void handleStatusIntent(POUpload upload, Intent intent, String path) {
        // Only broadcasts that carry a "status" extra change upload.status; others keep the
        // previous status.
        if (intent.hasExtra("status")) {
            upload.status = intent.getIntExtra("status", 3);
            switch (upload.status) {
                case 2:
                    Logger2.debug("UploadActivity STATE_PAUSE+++++++++++++++++++++++=");
                    break;
                // Status 3: the draft is saved first, then the task leaves the map, then the count
                // is refreshed. The type switch in handleUploadBroadcast still runs afterwards on
                // the local reference.
                case 3:
                    Logger2.debug("UploadActivity STATUS_ERROR+++++++++++++++++++++++=");

                    // drafts go by the path without ".mp4", as archiveDraft below marks them
                    DraftsHelper.saveDraftInfo(upload._data.replace(".mp4", ""), upload.thumb, upload.themeInfo, upload.duration,
                            upload.topic, upload.title, upload.status, upload.themeTopic);
                    // Removing before updateRemainTaskTip matters: if this was the last task, the
                    // size is 0 and the bar hides.
                    uploads.remove(path);
                    markUploadFailed(upload);
                    updateRemainTaskTip();

                    new NotificationHelper(UploadAppCompatActivity.this).showUploadErrorNotification();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reloads the row by path, sets upload_faild_show_dialog and upload_first to 1, archives the
     * draft and reports an event. A null upload, or no stored row, does nothing at all, including
     * the event.
     */
    private void markUploadFailed(POUpload upload) {
        if (upload != null) {
            final POUpload dbupload = UploaderHelper.findUploadByPath(this, upload._data);
            if (dbupload != null) {
                ContentResolver resolver = getContentResolver();
                if (resolver != null) {
                    ContentValues values = new ContentValues();
                    values.put("upload_faild_show_dialog", 1);
                    values.put("upload_first", 1);

                    // A positive _id addresses the row directly. Otherwise the update matches rows
                    // by _data.
                    if (dbupload._id > 0) {
                        resolver.update(
                                ContentUris.withAppendedId(UploaderProvider.CONTENT_URI, dbupload._id),
                                values,
                                null,
                                null);
                    } else {
                        resolver.update(UploaderProvider.CONTENT_URI, values, "_data=?",
                                new String[] {
                                    dbupload._data
                                });
                    }
                }
                // The archive result is only logged; failure does not stop the event report below.
                boolean isSuccess = DraftsHelper.archiveDraft(dbupload._data);
                if (isSuccess) {
                    Logger2.debug("UploadActivityShowDraft...true!!!");
                } else {
                    Logger2.debug("UploadActivityShowDraft...false!!!");
                }
                EventReporter
                        .reportUploadOther(this,
                                "begin_upload",
                                "upload_faild");
            }
        }
    }

    /** 恢复失败的上传任务 */
    private void restoreFailedUploads() {
        // Every task this query returns is marked failed. When called from onStart, already on the
        // main thread, runOnUiThread runs the loop at once.
        final List<POUpload> list = UploaderHelper.getUploadListBySuid(this,
                VideoApplication.F(), VideoApplication.H());
        if (list != null && list.size() > 0) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    for (POUpload failedUpload : list) {
                        markUploadFailed(failedUpload);
                    }
                }
            });
        }
    }

    /** 显示上传进度 */
    private void showUploadingViews2() {
        // Clears the count text and shows layout and bar but keeps the current progress value.
        Logger2.errorTagged("videoupload", "showUploadingViews() ");
        remainTaskCountView.setText("");
        uploadLayout.setVisibility(View.VISIBLE);
        uploadProgressBar.setVisibility(View.VISIBLE);
    }

    /** 隐藏上传进度 */
    public void hideUploadingViews() {
        Logger2.errorTagged("videoupload", "showUploadingViews() ");
        uploadLayout.setVisibility(View.GONE);
        uploadProgressBar.setVisibility(View.GONE);
        // Resets progress so the next upload's bar starts from zero.
        uploadProgressBar.setProgress(0);
    }

    /** 更新上传任务提示 */
    private void updateRemainTaskTip() {
        // The map still holds the active task, so remaining = size - 1. For example, 3 entries
        // show "2"; 1 entry shows the bar with no count; 0 hides everything.
        if (uploads.size() == 0) {
            hideUploadingViews();
        } else if (uploads.size() > 0) {
            showRemainTaskCount(uploads.size() - 1);
        }
    }

    /** 处理上传事件 */
    private void handleUploadBroadcast(Intent intent) {
        // type selects the upload phase, ext carries the percent for type 101, key is passed on as
        // the reward id on completion, and path identifies the task.
        int type = intent.getIntExtra("type", 0);
        long ext = intent.getLongExtra("ext", 0);
        String key = intent.getStringExtra("key");
        String path = intent.getStringExtra("path");
        if (uploads == null || !uploads.containsKey(path)) {
            return;
        }
        POUpload upload = uploads.get(path);
        if (upload == null) {
            return;
        }

        // Status runs before the type switch. On status 3 the path is already removed, yet a 103
        // or 105 type in the same intent is still processed.
        handleStatusIntent(upload, intent, path);
        upload.type = type;
        switch (type) {
            case 100:
                showUploadingViews2();
                // For example, with 2 tasks in the map this shows "1" remaining.
                showRemainTaskCount(uploads.size() - 1);
                break;
            case 101:
                // ext is narrowed to int. A value above 100 is stored in percent but does not move
                // the bar.
                upload.percent = (int) ext;
                Logger2.errorTagged("videoupload", " INF_PROGRESS=" + upload.percent);
                uploadProgressBar.setVisibility(View.VISIBLE);
                uploadLayout.setVisibility(View.VISIBLE);
                if (upload.percent <= 100) {
                    uploadProgressBar.setProgress(upload.percent);
                }
                break;
            case 103:

                Logger2.errorTagged("videoupload", " INF_COMPLETE=");
                shareInProgress = false;

                String thumb = intent.getStringExtra("upload_thumb");
                Logger2.debug("[UploaderBaseActivity]INF_COMPLETE : " + thumb);
                upload.upload_thumb = thumb;

                /* 统计上传来源, 删除草稿 */
                new ThreadTask<Void, Integer, Void>(){
                    @Override
                    protected synchronized void onPostExecute(Void result) {

                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // The draft key is the path without ".mp4", matching how saveDraftInfo and
                        // archiveDraft name drafts. The import type is read from that draft before
                        // removeDraft deletes it at the end.
                        String tagPath = path.replace(".mp4", "");
                        int type = DraftsHelper.getImportType(tagPath);
                        switch (type) {
                            case 0:
                                sourceType = "Record";
                                break;
                            case 1:
                                sourceType = "importImage";
                                break;
                            case 2:
                                sourceType = "importVideo";
                                break;
                            default:
                                break;
                        }
                        // Runs on the ThreadTask's background side, so reportUploadStatistics and
                        // the source-type report are made off the calling thread.
                        reportUploadStatistics(UploadAppCompatActivity.this, upload, type);
                        EventReporter.reportUploadVideoType(UploadAppCompatActivity.this, sourceType);
                        DraftsHelper.removeDraft(tagPath);
                        return null;
                    }
                }.execute();

                if (!shareInProgress) {
                    // 上传完成
                    shareInProgress = true;
                    // 显示通知
                    new NotificationHelper(this).showUploadSuccessNotification(UploaderHelper.getScidByPath(path));
                    final POChannel channel = upload.toPOChannel();
                    Logger2.error("UploadActivity srwid=" + key);

                    // 弹窗确认分享
                    showUploadSuccess(upload, channel, key);
                    // 分享到微信好友
                    if (upload.sendWeixin) {
                        // The preference records whether this upload was also shared by
                        // shareToWeixinFriends; it is rewritten on every completion.
                        shareToWeixinFriends(upload, channel);
                        PreferenceUtils.putBoolean("sharevideo_share_weixinfriend", true);
                    } else {
                        PreferenceUtils.putBoolean("sharevideo_share_weixinfriend", false);
                    }

                    // Removed only after the dialog and shares are started, then the bar is
                    // updated for the tasks left.
                    uploads.remove(path);
                    updateRemainTaskTip();

                    // Only this one path is handed to sendWeiboTasks.
                    UploaderHelper.sendWeiboTasks(this, false, new String[] { path });

                    EventReporter.reportEventName(this, "videoShare_success");

                    if (topicHelper == null) {
                        topicHelper = new TopicChecker();
                    }
                    // A check result of 1 adds the topic_video event; other values report nothing
                    // extra.
                    int checkStep = topicHelper.checkTopic(path);
                    if (checkStep == 1) {
                        EventReporter.reportEventOnly(this, "topic_video");
                    }
                    // Always called with true, true after a completion; subclasses override
                    // onShareFinished to react.
                    onShareFinished(true, true);
                }
                break;

            case 105:
                // Type 105 opens the share page only for uploads with a themeId, built from the
                // scid, VideoApplication.G() and themeId. The task is removed from the map either
                // way.
                if (StringUtils.isNotEmpty(upload.themeId)) {
                    // 活动视频上传完成，打开活动分享页
                    EventReporter.reportStarVideoUploadComplete(this);
                    final String scid = UploaderHelper.getScidByPath(upload._data);
                    String shareUrl = "http://m.videoshare.example/prize/app_share/" + scid + "/" + VideoApplication.G()
                            + "/"
                            + upload.themeId;
                    Intent uintent = new Intent(this, InternalBrowserActivity.class);
                    uintent.putExtra("url", shareUrl);
                    uintent.putExtra("title", upload.themeTitle);
                    uintent.putExtra("scid", scid);
                    uintent.putExtra("themeId", upload.themeId);
                    uintent.putExtra("needRefresh", true);
                    startActivity(uintent);
                }
                uploads.remove(path);
                updateRemainTaskTip();
                break;
            default:
                break;
        }

    }

    /**
     * 当分享结束时
     */
    public void onShareFinished(boolean sucess, boolean closeActivity) {

    }

    /** 上传数据统计 */
    public void reportUploadStatistics(Context context, POUpload upload, int importType) {
        // Each set effect flag sends its own video_effect event, so one upload can send several.
        // video_original fires only when no flag is set. video_upload is sent even when context is
        // null, since it uses the activity itself.
        if (context != null) {
            if (upload.isMv) {
                EventReporter.reportEventWithParam(context, "video_effect", "type", "effect_mv");
            }
            if (upload.isPaster) {
                EventReporter.reportEventWithParam(context, "video_effect", "type",
                        "effect_sticker");
            }
            if (upload.isFilter) {
                EventReporter.reportEventWithParam(context, "video_effect", "type",
                        "effect_filter");
            }
            if (upload.isMusic) {
                EventReporter.reportEventWithParam(context, "video_effect", "type",
                        "effect_music");
            }
            if (upload.isCamerMusic) {
                EventReporter.reportEventWithParam(context, "video_effect", "type", "effect_act");
            }
            if (upload.isShade) {
                EventReporter.reportEventWithParam(context, "video_effect", "type",
                        "effect_tread");
            }
            if (upload.isVoiceChange) {
                EventReporter.reportEventWithParam(context, "video_effect", "type",
                        "effect_voice");
            }
            // 使用过效果的上传视频不做来源的统计
            if (!(upload.isMv || upload.isPaster || upload.isFilter || upload.isMusic || upload.isCamerMusic || upload.isShade || upload.isVoiceChange)) {
                // 如果没有效果的为原创视频
                EventReporter.reportEventWithExtra(this, "video_original",
                        "type", getUploadSourceTag(upload, importType));
            }
        }
        EventReporter.reportEventWithExtra(this, "video_upload", "type", getUploadSourceTag(upload, importType));
    }

    /**
     * isFastVideo wins over import type. Otherwise 0, 1 and 2 map to shoot, photo and video, and
     * any other value keeps "original_shoot". For example, importType 1 without fast video gives
     * "original_photo".
     */
    private String getUploadSourceTag(POUpload upload, int importType) {
        String sourceTag = "original_shoot";
        if (upload.isFastVideo) {
            sourceTag = "original_easy";
        } else {
            switch (importType) {
                case 0:
                    sourceTag = "original_shoot";
                    break;
                case 1:
                    sourceTag = "original_photo";
                    break;
                case 2:
                    sourceTag = "original_video";
                    break;
                default:
                    break;
            }
        }
        return sourceTag;
    }

    /** 发送到微信好友 */
    public void shareToWeixinFriends(POUpload upload, POChannel channel) {
        if (feedUtils == null) {
            feedUtils = new FeedUtils(this);
        }
        // The scid is put on the channel before sharing so the shared item refers to the uploaded
        // video.
        channel.scid = UploaderHelper.getScidByPath(upload._data);
        // 有话题或标题时将其作为分享内容
        if ((StringUtils.isNotEmpty(channel.topicStr) || StringUtils.isNotEmpty(channel.title))) {
            // With a topic or title, the text is title then topicStr inside double quotes. Without
            // either, only the share_weixin string is sent, as the description.
            feedUtils.shareWeixinFriends(channel,
                    getString(R.string.share_weixin),
                    "\"" + channel.title + channel.topicStr + "\"");
        } else {
            feedUtils.shareWeixinFriends(channel,
                    "",
                    getString(R.string.share_weixin));
        }
    }

    /** 上传成功，弹出分享提示对话框 */
    private void showUploadSuccess(final POUpload upload, final POChannel channel, String rewardid) {
        if (feedUtils == null) {
            feedUtils = new FeedUtils(this);
        }
        // Sets scid on the same channel object that shareToWeixinFriends later receives.
        channel.scid = UploaderHelper.getScidByPath(upload._data);
        Logger2.error("FeedUtils rewarid=" + rewardid);
        // A non-empty reward id adds the reward_video event and uses the dialog overload that
        // takes it.
        if (StringUtils.isNotEmpty(rewardid)) {// 带奖励的上传
            EventReporter.reportEventName(this, "reward_video");
            feedUtils.showUploadSucDialog(VideoApplication.G(), channel, upload.thumb, rewardid);
        } else {
            feedUtils.showUploadSucDialog(VideoApplication.G(), channel, upload.thumb);
        }
    }

    /** 刷新上传队列 */
    public void refreshUploadQueue() {
        // Called from resendFailedShares' background step, so the map is filled off the main
        // thread.
        Logger2.errorTagged("videoupload", "刷新上传队列");
        if (uploads != null) {
            List<POUpload> result = null;
            boolean reopen = false;
            // 刷新上传队列
            try {
                // Any exception from the query sets reopen. Tables are then created in uploads.db,
                // and result stays null, so the map is left unchanged this round.
                result = UploaderHelper.getUploadingTasks(this,
                        VideoApplication.F(), 0, VideoApplication.H());
            } catch (Exception e) {
                reopen = true;
            }
            if (reopen) {
                // 上传表可能不存在，重新创建
                UploaderProvider.DatabaseHelper provider = new UploaderProvider.DatabaseHelper(this);
                provider.createTables(this.openOrCreateDatabase("uploads.db", MODE_PRIVATE, null));
            }
            // An empty or null result keeps whatever entries the map already holds.
            if (result != null && result.size() != 0) {
                Logger2.errorTagged("videoupload", "上传列表result2.size=" + result.size());
                // Locking the map makes the clear-and-refill one step for other code that
                // synchronizes on it.
                synchronized (uploads) {
                    uploads.clear();
                    for (POUpload upload : result) {
                        uploads.put(upload._data, upload);
                    }
                }
                // This activity is passed as the UploadListener for the status check.
                UploaderHelper
                        .checkUploadStatusOnStart(this, VideoApplication.F(), VideoApplication.H(), this);
                UploaderHelper.clearFinishedUploads(this, VideoApplication.H(), receiverHelper);
            }
        }
    }

    private void resendFailedShares() {
        Logger2.debug("UploadActivity checkUploadSucButSendWeiboFailure");

        new ThreadTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {

                refreshUploadQueue();
                return null;
            }

            protected void onPostExecute(Void result) {
                // After the refresh, size - 1 drives the tip. An empty map gives -1, which hides
                // the upload views.
                showRemainTaskCount(uploads.size() - 1);
            }

        }.execute();
    }

    /** 注册上传的回调 */
    private void registerUploadReceiver() {
        // The receiver from UploaderLauncher calls back onBroadcast. The filter's priority 500
        // only affects ordered broadcasts.
        uploadReceiver = receiverHelper.createReceiver(this);
        IntentFilter filter = new IntentFilter("com.yixia.vcamera.upload.broadcast");
        filter.setPriority(500);
        registerReceiver(uploadReceiver, filter);
    }

    @Override
    public void onStart() {
        Logger2.errorTagged("videoupload", "onStart()");
        super.onStart();
        // Exceptions from either step are swallowed so onStart always completes.
        try {
            resendFailedShares();
            restoreFailedUploads();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onRestart() {
        Logger2.errorTagged("videoupload", "onRestart()");
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uploadReceiver != null) {
            unregisterReceiver(uploadReceiver);
        }
        // Cleared so a second pass through onDestroy cannot unregister the same receiver twice.
        uploadReceiver = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * count 0 shows the bar without a number, 1 or more shows the formatted remaining text, and a
     * negative count hides the views. Nothing happens if the count view was never found.
     */
    private void showRemainTaskCount(int count) {
        if (remainTaskCountView != null) {
            Logger2.debug("UploadActivity fillUploadTaskCountTip = " + count);
            if (count == 0) {
                showUploadingViews2();
                remainTaskCountView.setVisibility(View.GONE);
            } else if (count >= 1) {
                showUploadingViews2();
                remainTaskCountView.setVisibility(View.VISIBLE);
                remainTaskCountView.setText(getString(R.string.upload_remain_task, String.valueOf(count)));
            } else if (count < 0) {
                hideUploadingViews();
            }
        }
    }

    @Override
    public void onClick(View v) {
        
    }

    /**
     * Entry point for every upload broadcast delivered by the receiver from
     * registerUploadReceiver.
     */
    @Override
    public void onBroadcast(Intent intent) {
        // 处理上传回调
        handleUploadBroadcast(intent);
    }

}
