/*
 * Holds a parsed ad response (a type, a cid and a list of ad ideas) and the two nested types that
 * carry each idea's data and behaviour. AdIdea is filled field by field through its setters.
 * setTargetValue also parses its JSON argument to fill the landing URL and the app download fields
 * that open relies on, so it must run before an idea is opened. When opened from a view, an idea
 * either starts an app download or shows its landing page in a full-screen web dialog, and passes
 * download and dialog events to the listener given to open. Each report method sends a stat event
 * through StatReporter and then requests every tracking URL that TrackUrls holds for that event.
 */
package com.yixia.sdk.model;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.yixia.download.DownloadApp;
import com.yixia.download.Downloader;
import com.yixia.sdk.report.StatReporter;
import com.yixia.sdk.report.StatReporter.ReportType;
import com.yixia.sdk.web.FullScreenWebDialog;
import com.yixia.util.Logger;
import com.yixia.util.Util;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plain holder filled through setters. useable returns true whatever the fields hold, including a
 * null or empty idea list.
 */
public class AdResponse implements XResponseEntity {
    private String adType;
    private String cid;
    private List<XIdeaEntity> ideaList;

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setIdeaList(List<XIdeaEntity> ideaList) {
        this.ideaList = ideaList;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    @Override
    public String getAdType() {
        return adType;
    }

    @Override
    public String getCid() {
        return cid;
    }

    @Override
    public List<XIdeaEntity> getIdeaList() {
        return ideaList;
    }

    @Override
    public boolean useable() {
        return true;
    }

    /**
     * Groups tracking URL lists by event type. hasUrls only ever turns from false to true: once
     * any setter receives a list that Util.isEmpty does not reject, later setters cannot clear it.
     */
    public static class TrackUrls implements XBaseEntity {
        private List<String> clickUrls;//点击
        private List<String> impUrls;//曝光
        private List<String> videoCompleteUrls;//视频播放完成
        private List<String> videoStartUrls;//视频开始播放
        private List<String> skipUrls;//跳过
        private List<String> extraUrls;

        /**
         * Drives useable; stays false when no setter has been called or every list passed so far
         * was empty.
         */
        private boolean hasUrls = false;

        /**
         * OR-accumulates across calls: setClickUrls with two URLs followed by setImpUrls with an
         * empty list leaves hasUrls true.
         */
        private void updateHasUrls(List<String> urls) {
            hasUrls = hasUrls || !Util.isEmpty(urls);
        }

        public List<String> getClickUrls() {
            return clickUrls;
        }

        public void setClickUrls(List<String> clickUrls) {
            this.clickUrls = clickUrls;
            updateHasUrls(clickUrls);
        }

        public List<String> getImpUrls() {
            return impUrls;
        }

        public void setImpUrls(List<String> impUrls) {
            this.impUrls = impUrls;
            updateHasUrls(impUrls);
        }

        public List<String> getVideoCompleteUrls() {
            return videoCompleteUrls;
        }

        public void setVideoCompleteUrls(List<String> videoCompleteUrls) {
            this.videoCompleteUrls = videoCompleteUrls;
            updateHasUrls(videoCompleteUrls);
        }

        public List<String> getVideoStartUrls() {
            return videoStartUrls;
        }

        public void setVideoStartUrls(List<String> videoStartUrls) {
            this.videoStartUrls = videoStartUrls;
            updateHasUrls(videoStartUrls);
        }

        public List<String> getSkipUrls() {
            return skipUrls;
        }

        public void setExtraUrls(List<String> extraUrls) {
            this.extraUrls = extraUrls;
            updateHasUrls(extraUrls);
        }

        public void setSkipUrls(List<String> skipUrls) {
            this.skipUrls = skipUrls;
            updateHasUrls(skipUrls);
        }

        /**
         * Reads every declared field by reflection, including hasUrls and the private lists.
         * Collection values are wrapped in JSONArray so lists come out as arrays. A field that
         * throws is logged and left out, and the remaining fields are still serialized.
         */
        @Override
        public String toString() {
            HashMap<String, Object> map = new HashMap<String, Object>();
            Field[] fields = getClass().getDeclaredFields();
            for (Field field : fields) {
                String name = field.getName();
                try {
                    boolean old = field.isAccessible();
                    field.setAccessible(true);
                    Object value = field.get(TrackUrls.this);
                    if (value instanceof Collection) {
                        Collection list = (Collection) value;
                        JSONArray array = new JSONArray(list);
                        map.put(name, array);
                    } else {
                        map.put(name, field.get(TrackUrls.this));
                    }
                    // Puts back the accessibility flag read before the field was opened.
                    field.setAccessible(old);
                } catch (Exception e) {
                    Logger.e("toString", e);
                }
            }
            return Util.map2Json(map);
        }

        @Override
        public boolean useable() {
            return hasUrls;
        }
    }

    /**
     * One ad creative. It also acts as the web dialog's listener, so the dialog's show and dismiss
     * events reach whatever listener the most recent open call stored.
     */
    public static class AdIdea implements XIdeaEntity, FullScreenWebDialog.DialogListener {
        private String adId;//广告ID
        private String ideaId;//创意ID
        private String ideaTitle;//创意标题
        private String ideaDesc;
        private String describe;//广告描述
        private String cid;
        private String ext;//扩展字段
        /**
         * Default 0 is returned by getTemplate when no template is set.
         */
        private int template = 0;//模板
        private int sourceType;//素材
        private String sourceImgUrl;//图片素材
        private String sourceVideoUrl;//视频素材
        /**
         * Starts as (0, 0), and the setter ignores null, so getSourceImageSize never returns null.
         */
        private Pair<Integer, Integer> sourceImageSize = Pair.create(0, 0);//图片尺寸，格式：(img_w, img_h)
        /**
         * Same rule as sourceImageSize: (0, 0) by default, and null is never stored.
         */
        private Pair<Integer, Integer> sourceVideoSize = Pair.create(0, 0);//视频尺寸，格式：(video_w, video_h)
        /**
         * 0 means no action (hasAction is false). 1001 with a non-empty appLink starts a download,
         * and 1000 or 1002 open the landing page, as checked in open.
         */
        private int targetType = 0;//目标类型
        /**
         * Raw JSON text; setTargetValue derives landingUrl, appLink, appVerifyCode and appSize
         * from it.
         */
        private String targetValue;//目标值
        private String landingUrl;//落地页地址
        private String shareText;//分享文案
        private String shareIcon;//分享图标
        private String buttonText;//引导按钮文案
        private int hasCloseBtn;//是否有关闭按钮
        private int showTime;//展示时长(秒）
        private int seconds;//倒计时（跳过）秒
        private String from;//来源
        private String appLink;//App下载链接
        /**
         * Stays 0 unless targetValue carries an appSize key; passed as-is to the downloader.
         */
        private long appSize;//App包大小
        private String appVerifyCode;//App的签名
        private TrackUrls trackUrls;//Track地址
        private int adFlag;//广告标识位
        private int adTypeId;
        private String overlayText;
        private int imageSourceType;

        /**
         * Created lazily on the first download and then reused; every startDownload call replaces
         * its listener.
         */
        private DownloadApp downloadApp;
        /**
         * Replaced by every open call, possibly with null, and read later by the download and
         * dialog callbacks. A later open therefore redirects events that belong to an earlier one.
         */
        private AdOpenListener openListener;
        private boolean gifEnabled;

        /**
         * 开始下载应用程序包
         *
         * @param context Context
         */
        private void startDownload(final Context context) {
            // Lazy creation keeps a single DownloadApp per idea across repeated opens.
            if (downloadApp == null) {
                downloadApp = DownloadApp.newInstance(context);
            }
            // The listener is attached before download is called, so events from this download
            // reach it. Only the start and success events are forwarded; the other callbacks do
            // nothing.
            downloadApp.setListener(new Downloader.DownloadListener() {
                @Override
                public void onAddTask(String url, String path, boolean exist) {

                }

                @Override
                public void onStart(String url, String fileName) {
                    if (isCurrentDownload(url)) {
                        openListener.onADDownloadStart(AdIdea.this);
                    }
                }

                @Override
                public void onSuccess(String url, String file, String fileName) {
                    if (isCurrentDownload(url)) {
                        openListener.onADDownloadFinish(AdIdea.this);
                    }
                }

                @Override
                public void onStop(String url, String fileName) {

                }

                @Override
                public void onProgressChanged(String url, String fileName, float rate) {

                }

                @Override
                public void onFailed(String url, String fileName, int code, String msg) {

                }

                // Download events carry the download address, and it is compared to appLink; only
                // an exact match with a listener set is passed on.
                private boolean isCurrentDownload(String url) {
                    return openListener != null && TextUtils.equals(url, appLink);
                }
            });
            // Passes appLink, the title, an empty third argument, and the verify code and size
            // parsed in setTargetValue.
            downloadApp.download(appLink, getIdeaTitle(), "", appVerifyCode, appSize);
        }

        /**
         * Always sends the stat event with description, idea id and source first. Then, if
         * TrackUrls is set, it requests each URL in the list that matches the type. A type without
         * a case below leaves collection null, so only the stat event goes out.
         */
        private void reportEvent(ReportType type) {
            StatReporter.getInstance().report(getIdeaDesc(), getIdeaId(), getFrom(), type);
            TrackUrls trackUrls = getTrackUrls();
            if (trackUrls != null) {
                List<String> collection = null;
                switch (type) {
                    case CLICK://点击
                        collection = trackUrls.getClickUrls();
                        break;
                    case IMP://曝光
                        collection = trackUrls.getImpUrls();
                        break;
                    case VIDEO_COMPLETE://视频播放完成
                        collection = trackUrls.getVideoCompleteUrls();
                        break;
                    case VIDEO_STARTING://视频开始播放
                        collection = trackUrls.getVideoStartUrls();
                        break;
                    case SKIP://跳过
                        collection = trackUrls.getSkipUrls();
                        break;
                }
                // Guards against a list that was never set or was set empty for this event.
                if (!Util.isEmpty(collection)) {
                    for (String url : collection) {
                        StatReporter.getInstance().reportUrl(url);
                    }
                }
            }
        }

        @Override
        public int getHasCloseBtn() {
            return hasCloseBtn;
        }

        public String getOverlayText() {
            return overlayText;
        }

        @Override
        public String getAdId() {
            return adId;
        }

        @Override
        public String getIdeaId() {
            return ideaId;
        }

        @Override
        public String getIdeaTitle() {
            return ideaTitle;
        }

        public String getIdeaDesc() {
            return ideaDesc;
        }

        @Override
        public String getCid() {
            return cid;
        }

        @Override
        public String getExt() {
            return ext;
        }

        @Override
        public int isAd() {
            return adFlag;
        }

        @Override
        public int getAdTypeId() {
            return adTypeId;
        }

        @Override
        public int getTemplate() {
            return template;
        }

        @Override
        public int getSourceType() {
            return sourceType;
        }

        @Override
        public String getSourceImgUrl() {
            return sourceImgUrl;
        }

        @Override
        public String getSourceVideoUrl() {
            return sourceVideoUrl;
        }

        @Override
        public Pair<Integer, Integer> getSourceImageSize() {
            return sourceImageSize;
        }

        @Override
        public Pair<Integer, Integer> getSourceVideoSize() {
            return sourceVideoSize;
        }

        @Override
        public boolean isGif() {
            // sourceType 1 alone is not enough; gifEnabled must also have been set true.
            return getSourceType() == 1 && gifEnabled;
        }

        @Override
        public boolean isVideo() {
            // sourceType 2 with an empty or null video URL gives false.
            return getSourceType() == 2 && !TextUtils.isEmpty(getSourceVideoUrl());
        }

        @Override
        public int getTargetType() {
            return targetType;
        }

        @Override
        public String getTargetValue() {
            return targetValue;
        }

        @Override
        public String getLandingUrl() {
            return landingUrl;
        }

        @Override
        public String getShareText() {
            return shareText;
        }

        @Override
        public String getShareIcon() {
            return shareIcon;
        }

        @Override
        public boolean hasAction() {
            return getTargetType() != 0;
        }

        @Override
        public boolean isApp() {
            // appLink is filled only by setTargetValue, so target type 1001 whose targetValue
            // lacks an appLink key is not an app and open does nothing for it.
            return getTargetType() == 1001 && !TextUtils.isEmpty(appLink);
        }

        @Override
        public int getShowTime() {
            return showTime;
        }

        @Override
        public int getSeconds() {
            return seconds;
        }

        @Override
        public String getButtonText() {
            return buttonText;
        }

        @Override
        public String getFrom() {
            return from;
        }

        @Override
        public String getDescribe() {
            return describe;
        }

        public TrackUrls getTrackUrls() {
            return trackUrls;
        }

        @Override
        public boolean open(View view) {
            // Passes a null listener, which also clears any listener stored by an earlier open.
            return open(view, null);
        }

        @Override
        public boolean open(View view, AdOpenListener listener) {
            // Both the download and the dialog need the view's context. Returning here leaves
            // openListener untouched.
            if (view == null || view.getContext() == null) {
                return false;
            }
            boolean result = false;
            // Stored before branching so that download and dialog callbacks triggered from here
            // can see it.
            this.openListener = listener;
            // The app branch is checked first. true means the download was requested, not that it
            // finished.
            if (isApp()) {
                startDownload(view.getContext());
                result = true;
            } else if (getTargetType() == 1000 || getTargetType() == 1002) {
                try {
                    // Registers this idea so onShow2 and onDismiss2 forward to openListener. If
                    // building or showing the dialog throws, the error is logged and open returns
                    // false.
                    new FullScreenWebDialog(view.getContext()).setListener(this).showUrl(getLandingUrl());
                    result = true;
                } catch (Throwable e) {
                    Logger.e("open", e);
                }
            }
            return result;
        }

        /**
         * Called when the dialog is shown; forwarded only if open was given a listener.
         */
        @Override
        public void onShow2(DialogInterface dialogInterface) {
            if (openListener != null) {
                openListener.onADOpenOverlay(this);
            }
        }

        /**
         * Matching close event for the dialog opened by open.
         */
        @Override
        public void onDismiss2(DialogInterface dialogInterface) {
            if (openListener != null) {
                openListener.onADCloseOverlay(this);
            }
        }

        @Override
        public void reportAuto(View view) {

        }

        /**
         * Each report method below maps one view event to a ReportType and delegates to
         * reportEvent; the view argument is not used.
         */
        @Override
        public void reportVideoStart(View view) {
            reportEvent(ReportType.VIDEO_STARTING);
        }

        @Override
        public void reportVideoComplete(View view) {
            reportEvent(ReportType.VIDEO_COMPLETE);
        }

        @Override
        public void reportClick(View view) {
            reportEvent(ReportType.CLICK);
        }

        @Override
        public void reportExposure(View view) {
            reportEvent(ReportType.IMP);
        }

        @Override
        public void reportSkip(View view) {
            reportEvent(ReportType.SKIP);
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        public void setIdeaId(String ideaId) {
            this.ideaId = ideaId;
        }

        public void setIdeaTitle(String ideaTitle) {
            this.ideaTitle = ideaTitle;
        }

        public void setIdeaDesc(String ideaDesc) {
            this.ideaDesc = ideaDesc;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        public void setAdFlag(int isAd) {
            this.adFlag = isAd;
        }

        public void setTemplate(int template) {
            this.template = template;
        }

        public void setSourceType(int sourceType) {
            this.sourceType = sourceType;
        }

        public void setImageSourceType(int mImageSourceType) {
            this.imageSourceType = mImageSourceType;
        }

        public void setSourceImgUrl(String sourceImgUrl) {
            this.sourceImgUrl = sourceImgUrl;
        }

        public void setSourceVideoUrl(String sourceVideoUrl) {
            this.sourceVideoUrl = sourceVideoUrl;
        }

        /**
         * A null argument keeps the previous size instead of clearing it.
         */
        public void setSourceImageSize(Pair<Integer, Integer> sourceImage) {
            if (sourceImage != null) {
                this.sourceImageSize = sourceImage;
            }
        }

        public void setSourceVideoSize(Pair<Integer, Integer> sourceSize) {
            if (sourceSize != null) {
                this.sourceVideoSize = sourceSize;
            }
        }

        public void setTargetType(int targetType) {
            this.targetType = targetType;
        }

        /**
         * Keeps the raw string, then overwrites only the fields whose keys are present; absent
         * keys keep earlier values. For example, {"appLink":"a","appSize":10} sets appLink to "a"
         * and appSize to 10 and leaves landingUrl as it was. If parsing fails, the error is logged
         * and only targetValue has changed.
         */
        public void setTargetValue(String targetValue) {
            this.targetValue = targetValue;
            try {
                JSONObject target = new JSONObject(targetValue);
                if (target.has("dataStr")) {
                    this.landingUrl = target.optString("dataStr");
                }
                if (target.has("appLink")) {
                    this.appLink = target.optString("appLink");
                }
                if (target.has("appVerifyCode")) {
                    this.appVerifyCode = target.optString("appVerifyCode");
                }
                if (target.has("appSize")) {
                    this.appSize = target.optLong("appSize");
                }
            } catch (Exception e) {
                Logger.e("target", e);
            }
        }

        public void setShareText(String shareText) {
            this.shareText = shareText;
        }

        public void setShareIcon(String shareIcon) {
            this.shareIcon = shareIcon;
        }

        public void setShowTime(int showTime) {
            this.showTime = showTime;
        }

        public void setSeconds(int seconds) {
            this.seconds = seconds;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        public void setHasCloseBtn(int hasCloseBtn) {
            this.hasCloseBtn = hasCloseBtn;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setTrackUrls(TrackUrls trackUrls) {
            this.trackUrls = trackUrls;
        }

        public void setOverlayText(String overlayText) {
            this.overlayText = overlayText;
        }

        public void setGifEnabled(boolean gifEnabled) {
            this.gifEnabled = gifEnabled;
        }

        public void setAdTypeId(int adTypeId) {
            this.adTypeId = adTypeId;
        }

        /**
         * Serializes declared fields by reflection. A field is skipped when its name occurs inside
         * the filter string, which excludes downloadApp and openListener. Pair values become
         * objects with width and height, e.g. (640, 360) becomes {"width":640,"height":360}. A
         * field that throws is logged and omitted.
         */
        @Override
        public String toString() {
            HashMap<String, Object> map = new HashMap<String, Object>();
            Field[] fields = getClass().getDeclaredFields();
            for (Field field : fields) {
                String name = field.getName();
                if ("downloadApp||openListener||json".contains(name)) {
                    continue;
                }
                try {
                    boolean old = field.isAccessible();
                    field.setAccessible(true);
                    Object value = field.get(AdIdea.this);
                    if (value != null && value instanceof Pair) {
                        Pair<Integer, Integer> pair = (Pair<Integer, Integer>) value;
                        JSONObject json = new JSONObject();
                        json.put("width", pair.first);
                        json.put("height", pair.second);
                        value = json;
                    }
                    map.put(name, value);
                    field.setAccessible(old);
                } catch (Exception e) {
                    Logger.e("toString", e);
                }
            }
            return Util.map2Json(map);
        }

        /**
         * Always true, unlike TrackUrls, which depends on its lists.
         */
        @Override
        public boolean useable() {
            return true;
        }
    }
}
