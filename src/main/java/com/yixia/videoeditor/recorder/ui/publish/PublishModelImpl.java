/*
 * Holds the publish-screen state for one recorded video: it edits fields of the MpRecord it was
 * given (title, description, location, cover path, share flags and topics), extracts a cover frame
 * from the rendered video through the native thumbnail getter, checks Weibo authorization off the
 * main thread, and turns the record into a PODrafts entry. Results that arrive later, the Weibo
 * check and the end of a draft save, are reported through PublishStateListener. setListener must
 * therefore be called before checkWeiboLogin or saveDraft, since the listener is used without a
 * null check. The record's topics list is the one list that collectTopics, addTopic and
 * removeTopic all rewrite and return.
 */
package com.yixia.videoeditor.recorder.ui.publish;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.yixia.mprecord.helper.TagParser;
import com.yixia.mprecord.po.MpRecord;
import com.yixia.mprecord.po.MpRecordMedia;
import com.yixia.videoedit.nativeAPI.YXVideoEditInterface;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.json.JsonHelper;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.PODrafts;
import com.yixia.videoeditor.po.Reward.PORewardUpload;
import com.yixia.videoeditor.po.recorder.PoChannelFormatJson;
import com.yixia.videoeditor.share.utils.FeedUtils;
import com.yixia.videoeditor.ui.helper.DraftsHelper;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

public class PublishModelImpl implements PublishModel{

    private MpRecord record;
    private MpRecordMedia media;
    /**
     * Pipe-separated theme topic text that removeTopic strips words from and saveDraft copies into
     * the draft; no method in this class assigns it except removeTopic, so it starts as null.
     */
    private String themeTopic;
    private PublishStateListener listener;

    public PublishModelImpl(MpRecord record, MpRecordMedia media) {
        this.record = record;
        this.media = media;
    }

    @Override
    public void setListener(PublishStateListener l) {
        this.listener = l;
    }

    @Override
    public void setTitleDesc(String title, String desc) {
        record.title = title;
        record.desc = desc;
    }

    @Override
    public MpRecord getRecord() {
        return record;
    }

    @Override
    public void setLocation(String location) {
        record.location = location;
    }

    @Override
    public void setCoverPath(String path) {
        record.coverPath = path;
    }

    @Override
    public List<String> collectTopics(PORewardUpload mpRewardItem) {
        // Rebuilds the list from scratch, so topics added earlier through addTopic are dropped.
        // Reward topics come first, then intent, face and filter topics in that order, and
        // duplicates across sources are kept.
        record.topics.clear();
        //add reward topics
        if (null != mpRewardItem
                && mpRewardItem.topics != null
                && !"".equals(mpRewardItem.topics)) {
            // Each '#'-separated piece is wrapped back in '#', so reward topics "a#b" become "#a#"
            // and "#b#". The builder is cleared after each piece so entries don't accumulate.
            String[] strs = mpRewardItem.topics.split("#");
            StringBuilder sb = new StringBuilder();
            if (strs != null && strs.length > 0) {
                for (int i = 0; i < strs.length; i++) {
                    sb.append("#").append(strs[i]).append("#");
                    record.topics.add(sb.toString());
                    sb.delete(0, sb.length());
                }
            }
        }
        // add intent topics
        record.topics.addAll(TagParser.parseTags(record.intentTopic));
        // add face topics
        record.topics.addAll(TagParser.parseTags(record.faceTopic));
        // add filter topics
        record.topics.addAll(TagParser.parseTags(record.filterTopic));

        return record.topics;
    }

    @Override
    public String createCoverThumbnail(long gotoTime, float progress) {
        // A cover already chosen, by setCoverPath or by an earlier call, is returned as is, so
        // gotoTime only matters for the first extraction; progress is not read at all.
        if (StringUtils.isNotEmpty(record.coverPath)){
            return record.coverPath;
        }
        // destination buffer size is width * height * 4 (ARGB)
        int width = media.videoWidth;
        int height = media.videoHeight;
        // Zero dimensions fall back to 480 so the pixel buffer below is never empty.
        if (width == 0) {
            width = 480;
        }
        if (height == 0) {
            height = 480;
        }
        float xPos = 0;
        // For portrait or square video, xPos is half the amount by which height exceeds width, in
        // units of width. For example, 480x854 gives (854/480 - 1)/2 ≈ 0.39, a square gives 0, and
        // landscape keeps 0.
        if (height >= width) {
            xPos = (float) ((float) height / (float) width - 1) / 2;
        }

        // Four bytes per pixel for ARGB_8888, e.g. 480*480*4 = 921600 bytes.
        int destLength = width * height * 4;
        try {
            byte[] imgData = new byte[destLength];
            int[] imgSize = new int[2];
            YXVideoEditInterface.getInstance().initThumbnailGetter(record.targetPath, width, height);
            YXVideoEditInterface.getInstance().getPartialThumbnail(imgData, imgSize, gotoTime, xPos, 0);
            // The bitmap takes the size the native call wrote into imgSize, not width and height.
            // copyPixelsFromBuffer reads from position 0 of the wrapped array.
            Bitmap bitmap = Bitmap.createBitmap(imgSize[0], imgSize[1], Bitmap.Config.ARGB_8888);
            ByteBuffer byteBuffer = ByteBuffer.wrap(imgData);
            byteBuffer.position(0);
            bitmap.copyPixelsFromBuffer(byteBuffer);
            YXVideoEditInterface.getInstance().releaseThumbnailGetter();
            ImageLoader.saveBitmap(new File(record.targetPath.replace(".mp4", ".png")), bitmap);
        } catch (Exception e) {
            //ignored
        }
        // The cover path is set to the .png beside the video even when extraction threw, because
        // the exception above is swallowed.
        record.coverPath = record.targetPath.replace(".mp4", ".png");
        return record.coverPath;
    }

    @Override
    public void checkWeiboLogin(Activity activity) {
        // Runs the token check on a background thread and delivers the result on the UI thread via
        // onPostExecute.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return checkWeibo(params);
            }

            @Override
            protected void onPostExecute(Boolean b) {
                onCheckResult(b);
            }

            protected void onCheckResult(Boolean b) {
                super.onPostExecute(b);
                // A finishing activity gets no callback.
                if (activity.isFinishing()) {
                    return;
                }
                // A failed check clears the stored Weibo expiry, so later offline checks in
                // checkWeibo also fail. Success only re-enables sharing if the user is still
                // logged into Weibo and flagged isWeibo.
                if (!b) {
                    VideoApplication.getCurrentUser().weiboExpiresTime = 0l;
                    listener.onWeiboStateChanged(false);
                } else {
                    if (VideoApplication.isWeiboLoggedIn()
                            && VideoApplication.getCurrentUser().isWeibo) {
                        listener.onWeiboStateChanged(true);
                    }
                }
            }

            protected Boolean checkWeibo(Void... params) {
                boolean isAuthorSuccess = false;
                // With status 200 and a network, the server is asked through
                // FeedUtils.checkUserToken. Without a network, or when status is not 200, a
                // positive weiboExpiresTime counts as authorized; anything else yields false.
                if (VideoApplication.getCurrentUser() != null && VideoApplication.getCurrentUser().status == 200) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        FeedUtils utils = new FeedUtils(activity);
                        isAuthorSuccess = utils.checkUserToken(
                                VideoApplication.getUserToken(),
                                VideoApplication.getCurrentUser().weiboId);
                    } else if (VideoApplication.getCurrentUser() != null && VideoApplication.getCurrentUser().weiboExpiresTime > 0l) {
                        isAuthorSuccess = true;
                    } else {
                        isAuthorSuccess = false;
                    }
                } else if (VideoApplication.getCurrentUser() != null && VideoApplication.getCurrentUser().weiboExpiresTime > 0l) {
                    isAuthorSuccess = true;
                }
                return isAuthorSuccess;
            }
        }.execute();
    }

    @Override
    public void setWxSelected(boolean b) {
        record.isWxSelected = b;
    }

    @Override
    public void setWeiboSelected(boolean b) {
        record.isWeiboSelected = b;
    }

    @Override
    public List<String> addTopic(String topic) {
        // Removing first moves an existing topic to the end instead of duplicating it.
        if (record.topics.contains(topic)) {
            record.topics.remove(topic);
        }
        record.topics.add(topic);
        // The list is capped at 20 by keeping its first 20 entries, and the field is replaced by
        // that sublist.
        if (record.topics.size() > 20) {
            record.topics = record.topics.subList(0, 20);
        }
        return record.topics;
    }

    @Override
    public List<String> removeTopic(String topic) {
        String foundTopic = null;
        // Matching is by substring and the loop does not stop early, so the last topic containing
        // the text wins. With no match, null is passed to remove, and any exception from remove is
        // only logged.
        for (String s : record.topics) {
            if (s.contains(topic)) {
                foundTopic = s;
            }
        }
        try {
            record.topics.remove(foundTopic);
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        // The same text is also cut out of themeTopic; if only the "|" separator is left, the
        // theme becomes empty.
        if (StringUtils.isNotEmpty(themeTopic) && themeTopic.contains(topic)) {
            themeTopic = themeTopic.replace(topic, "");
            if (themeTopic.equals("|"))
                themeTopic = "";
        }
        return record.topics;
    }

    @Override
    public void saveDraft(final boolean showResultToast) {
        //save to po
        PODrafts draft = new PODrafts();
        try {
            draft.videoType = getVideoType();
            draft.mediaType = getMediaType();
            draft.themeTopic = themeTopic;
            // read back by TagParser when the draft is reopened: "a|b" gives "#a#", "#b#"
            draft.topic = StringUtils.newJoin(record.topics, "|", "#");
            // record.duration is multiplied by 1000 and truncated to int, so 12.5 becomes 12500.
            draft.duration = (int) (record.duration * 1000);
            draft.locationText = record.location == null ? "" : record.location;
            draft.isShareSina = record.isWeiboSelected;
            draft.isShareWeixinFriend = record.isWxSelected;
            draft.title = record.title;
            draft.desc = record.desc;
            draft.status = 13;
            draft.videoStatus = 1;
            draft.importImage = false;
            draft.importVideo = false;
            draft.importVideoPath = "";
            draft.videoPath = record.targetPath;
            draft.channelformatjson = JsonHelper.getInstance().getGson().toJson(createChannelFormat());
            // The JSON snapshot is taken here, so fields assigned below keep in it the values they
            // had at this point. For example, importVideoPath is still "" in the snapshot although
            // it is set to targetPath afterwards.
            draft.json = JsonHelper.getInstance().getGson().toJson(draft);
            draft.isVoice = false;
            draft.mScreenshotPath = record.coverPath;
            draft.coverPath = record.coverPath;
            draft.isMv = false;
            draft.rewardId = "";
            draft.fast = false;
            draft.importVideoPath = record.targetPath;
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }

        // The draft entry is saved on the calling thread; only writing the media file runs in a
        // ThreadTask, and onDraftSaved fires after that write finishes.
        DraftsHelper.saveDraft(draft);
        //write file
        new ThreadTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                MpRecordMedia.writeFile(media);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                listener.onDraftSaved(showResultToast);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    private PoChannelFormatJson createChannelFormat() {
        PoChannelFormatJson json = new PoChannelFormatJson();
        json.type = "paishe";
        return json;
    }

    private int getVideoType() {
        int userType = PreferenceUtils.getInt("user_group", 0);
        // Preference group 108 maps to -1; every other value, including the default 0, maps to 2.
        return userType == 108 ? -1 : 2;
    }

    private int getMediaType() {
        return 8;
    }

    /**
     * Callbacks the model uses to report the outcome of its asynchronous work back to its owner.
     */
    public interface PublishStateListener{
        void onWeiboStateChanged(boolean isEnable);
        void onDraftSaved(boolean showToast);
    }
}
