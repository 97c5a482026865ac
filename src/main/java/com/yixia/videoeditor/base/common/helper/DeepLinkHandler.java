/*
 * Sends navigation requests to app screens: jumpByType handles an in-app type/value pair, and
 * handleSchemeUri handles an external URI whose query parameters are read up front and then
 * dispatched on a numeric "type". Every method is static and the class keeps no fields of its own
 * beyond constant strings. Shared state comes from AppGlobals, VideoApplication and preferences.
 * Small helpers sit alongside: token generation and appending, a refresh-due check, a private-file
 * check that guards the video-import cases, and two fixed integer-to-integer lookup tables.
 */
package com.yixia.videoeditor.base.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseIntArray;

import com.yixia.mprecord.editvideo.ui.MpRecordEditVideoActivity;
import com.yixia.mprecord.helper.CameraPathConfig;
import com.yixia.mprecord.helper.MpRecordNavigator;
import com.yixia.mprecord.po.MpRecordMedia;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.cachevideo.ui.CacheVideoActivity;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.FileUtils;
import com.yixia.videoeditor.commom.utils.Md5Utils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.home.helper.ApkInstallHelper;
import com.yixia.videoeditor.login.newui.PhoneRegisterActivity;
import com.yixia.videoeditor.message.ui.CategoryActivity;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.my.ui.RedEnvelopeActivity;
import com.yixia.videoeditor.po.POGlobal;
import com.yixia.videoeditor.privatemessage.ui.PrivateMessageActivity;
import com.yixia.videoeditor.setting.ui.SettingActivity;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.ui.find.FindCategoryActivity;
import com.yixia.videoeditor.ui.find.FindRecommendFolllowActivity;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;
import com.yixia.videoeditor.ui.find.TopicCollectionActivity;
import com.yixia.videoeditor.ui.find.topic.TopicActivity3;
import com.yixia.videoeditor.ui.helper.EventReporter;
import com.yixia.videoeditor.ui.home.videolist.VideoListLoadActivity;
import com.yixia.videoeditor.ui.reward.RewardDetailAvtivity2;
import com.yixia.videoeditor.ui.reward.RewardforSystemAvtivity;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * deep link
 */
public class DeepLinkHandler {

    /**
     * Values accepted as the type argument of jumpByType; each selects one branch of its if-else
     * chain, and a type matching none of them opens nothing.
     */
    private static final String TYPE_ACTIVITY = "activity";
    private static final String TYPE_ACTIVITY_OUT = "activity_out";
    private static final String TYPE_TOPIC = "topic";
    private static final String TYPE_COLLECTION = "collection";
    private static final String TYPE_CATEGORY = "category";
    private static final String TYPE_REWARD = "reward";
    private static final String TYPE_HOT = "hot";
    /**
     * Intent extra key that carries the page address to InternalBrowserActivity in the "activity"
     * branch of jumpByType.
     */
    private static final String KEY_ACTIVITY = "url";
    private static final String TYPE_TALENT = "talent";
    /**
     * Extra key for the talent branch, whose value is stored as an int parsed from the caller's
     * string rather than as the string itself.
     */
    private static final String KEY_CHANNEL_ID = "id";
    /**
     * Extra key the channel branch uses to pass the raw value string to VideoDetailActivity1.
     */
    private static final String KEY_EVENT_ID = "scid";
    private static final String KEY_TITLE = "title";
    private static final String TYPE_HONGBAO = "hongbao";
    private static final String TYPE_CHANNEL = "channel";
    private static final String KEY_USERID = "suid";
    private static final String TYPE_USER = "user";
    /**
     * Extra set to true only when jumpByType opens InternalBrowserActivity for the "activity"
     * type.
     */
    private static final String KEY_NEED_REFRESH = "needRefresh";

    /**
     * 是否需要提示绑定
     */
    public static boolean shouldPromptBind(Context context) {
        // A null context counts as needing the prompt. Otherwise the result is true only when the
        // "isBindWeibowangka" flag in the "setting" preferences is true and Wi-Fi is not
        // available; a missing flag defaults to false.
        if (context == null
                || (PreferenceUtils.getBoolean(context, "setting",
                        "isBindWeibowangka", false) && !NetworkUtils
                        .isWifiAvailable(context))) {

            return true;
        }

        return false;
    }


    /**
     * Holds the fallback result, returned unchanged if hashing throws, because the exception is
     * swallowed.
     */
    public static String generateToken() {
        String r = "000000";
        try {
            // Hashes the current time in milliseconds joined with a number from 100 to 999, so two
            // calls in the same millisecond can still differ through the random suffix.
            r = Md5Utils.md5(System.currentTimeMillis() + String.valueOf(randomInRange(999, 100)));
        } catch (Exception e) {
        }
        return r;
    }

    /**
     * Gives a value from min to max inclusive. max must be positive, because Random.nextInt throws
     * IllegalArgumentException otherwise, and max - min + 1 must not be zero.
     */
    public static int randomInRange(int max, int min) {
        Random rand = new Random();
        int randomNumber = rand.nextInt(max);
        // Folds the draw into the range. Example with (999, 100): nextInt gives 0..998, and for a
        // draw of 950 this gives 950 % 900 = 50, plus 100, which is 150.
        int res = randomNumber % (max - min + 1) + min;
        return res;
    }

    /**
     * 空实现
     */
    public static void initialize(Context context) {
    }


    /**
     * 获取推荐频道刷新距离时间差
     */
    public static boolean isRecommendRefreshDue() {
        // Interval in seconds from POGlobal; it is multiplied by 1000 below so it can be compared
        // with millisecond timestamps.
        int interval = POGlobal.getLocalRefreshTimeRecommendInner();
        long lastUpdateTime = AppGlobals.recommendLeaveTime;
        // A stored time of exactly 1 always reports "not due". Otherwise, with an interval of 300
        // and a leave time 360000 ms ago, 360000 >= 300000 gives true.
        if (lastUpdateTime != 1
                && (System.currentTimeMillis() - lastUpdateTime) >= interval * 1000) {
            return true;
        }
        return false;
    }

    /**
     * 根据类型跳转
     */
    public static void jumpByType(Context context, String type, String value) {
        // Without a context no Intent can be built, so the call is a no-op.
        if (context == null) {
            return;
        }

        Logger2.error("DeliverStatistics utils jump....");
        // An empty type ends the call before any dispatch.
        if (!StringUtils.isNotEmpty(type)) {
            return;
        }

        // With an empty value, only the "hongbao" type still opens a screen, since it needs no
        // value; every other type silently does nothing.
        if (!StringUtils.isNotEmpty(value)) {
            if (StringUtils.equals(type, TYPE_HONGBAO)) {
                context.startActivity(new Intent(context, RedEnvelopeActivity.class));
                return;
            }
            return;
        }

        if (StringUtils.equals(type, TYPE_COLLECTION)) {
            Intent intent = new Intent(context, TopicCollectionActivity.class);
            intent.putExtra("stpId", value);
            context.startActivity(intent);
        } else if (StringUtils.equals(type, TYPE_CATEGORY)) {
            Intent intent = new Intent(context, CategoryActivity.class);
            // Category ids go through ConvertUtils.parseInt, while the talent branch below uses
            // Integer.parseInt, which throws NumberFormatException on non-numeric input.
            intent.putExtra(FindCategoryActivity.EXTRA_CATEGORY, ConvertUtils.parseInt(value));
            context.startActivity(intent);
        } else if (StringUtils.equals(type, TYPE_REWARD)) {
            Intent intent = new Intent(context, RewardDetailAvtivity2.class);
            intent.putExtra("rewardID", value);
            context.startActivity(intent);
        } else if (StringUtils.equals(type, TYPE_HOT)) {
            Intent intent = new Intent(context, FragmentTabsActivity.class);
            // CLEAR_TOP brings an existing FragmentTabsActivity to the front and finishes the
            // activities above it; the focus_home extra is read by that screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("focus_home", true);
            context.startActivity(intent);
        } else if (StringUtils.equals(type, TYPE_TALENT)) {
            Intent intent = new Intent(context, FindRecommendFolllowActivity.class);
            // Integer.parseInt throws here when value is not a decimal integer, and the exception
            // reaches the caller.
            intent.putExtra(KEY_CHANNEL_ID, Integer.parseInt(value));
            intent.putExtra(KEY_TITLE, context.getResources().getString(R.string.miaopai_master));
            context.startActivity(intent);
        } else if (StringUtils.equals(type, TYPE_CHANNEL)) {
            Intent intent = new Intent(context, VideoDetailActivity1.class);
            intent.putExtra(KEY_EVENT_ID, value);
            intent.putExtra(KEY_TITLE, context.getResources().getString(R.string.miaopai_master));
            context.startActivity(intent);
        } else if (StringUtils.equals(type, TYPE_USER)) {
            Intent intent = new Intent(context, MyPage.class);
            intent.putExtra(KEY_USERID, value);
            context.startActivity(intent);
        } else if (StringUtils.equals(type, TYPE_ACTIVITY)) {
            Intent intent = new Intent(context, InternalBrowserActivity.class);
            intent.putExtra(KEY_ACTIVITY, value);
            intent.putExtra(KEY_NEED_REFRESH, true);
            context.startActivity(intent);
        } else if (StringUtils.equals(type, TYPE_ACTIVITY_OUT)) {
            if (value.startsWith("http://")) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(value)));
            }
        } else if (StringUtils.equals(type, TYPE_TOPIC)) {
            Intent intent = new Intent(context, TopicActivity3.class);
            intent.putExtra("stpId", value);
            context.startActivity(intent);
        } else if (StringUtils.equals(type, TYPE_HONGBAO)) {
            // The same red-envelope screen as the empty-value case, reached here when a value is
            // present.
            context.startActivity(new Intent(context, RedEnvelopeActivity.class));
        }
    }

    /**
     * token值拼接到url里
     */
    public static String appendToken(String url) {
        // Adds the session token as a query parameter only when one exists. Example: "a?b=1"
        // becomes "a?b=1&token=T", and "a" becomes "a?token=T". A null url throws when a token is
        // present, and is returned as null otherwise.
        if (StringUtils.isNotEmpty(VideoApplication.getToken()))
            if (url.contains("?"))
                url += "&token=" + VideoApplication.getToken();
            else
                url += ("?token=" + VideoApplication.getToken());
        return url;
    }

    /**
     * 外部来源跳转
     */
    public static boolean handleSchemeUri(Context context, Uri uri) {
        // Returns false only for a null uri. Any non-null uri returns true, whether or not a
        // screen was opened.
        if (null != uri) {
            // 获取到category
            String category = uri.getQueryParameter("category");
            String title = uri.getQueryParameter("title");
            // 传来的UserId
            String suid = uri.getQueryParameter("suid");
            // 传来的频道Id
            String scid = uri.getQueryParameter("scid");
            // 传来的主题
            String theme = uri.getQueryParameter("theme");
            // 推荐的话题
            String topic = uri.getQueryParameter("topic");
            // A '|' in the topic is stored as '#'. Example: "a|b" becomes "a#b" before it is put
            // in any intent.
            topic = topic != null && topic.contains("|") ? topic
                    .replaceAll("\\|", "#") : topic;
            // 传来的话题ID
            String stpid = uri.getQueryParameter("stpid");
            // 打开H5页面
            String url = uri.getQueryParameter("url");
            String videoPath = uri.getQueryParameter("videoPath");
            String from = uri.getQueryParameter("from");
            String nick = uri.getQueryParameter("nick");
            String isBack = uri.getQueryParameter("isBack");
            String xkxMusicId = uri.getQueryParameter("xkxMusicId");
            // 传入悬赏ID
            String rewardId = uri.getQueryParameter("rewardId");
            // 传入活动ID
            String xkxEventId = uri.getQueryParameter("xkxEventId");
            String sthid = uri.getQueryParameter("sthid");
            // 打开的Type类型
            String openType = uri.getQueryParameter("opentype");
            String type = uri.getQueryParameter("type");
            String themeName = uri.getQueryParameter("themeName");
            String themeDisplayName = uri.getQueryParameter("themeDisplayName");
            String themeDownloadUrl = uri.getQueryParameter("themeDownloadUrl");
            String themeType = uri.getQueryParameter("themeType");
            String partnerSource = uri.getQueryParameter("partner_source");// 打点
            String pg = uri.getQueryParameter("pg");// 打点
            String pgPosition = uri.getQueryParameter("pg_position");// 打点
            // Deep-link tracking fires only when all three of partner_source, pg and pg_position
            // are present and non-empty.
            if (StringUtils.isNotEmpty(partnerSource) && StringUtils.isNotEmpty(pg) && StringUtils.isNotEmpty(pgPosition)) {
                StatsTracker.getInstance().trackDeeplink("1", partnerSource, pg, pgPosition);
            }
            // Without a "type" parameter nothing is opened, yet the method still returns true.
            if (null != type) {
                // 打点
                String backuptype = "http://m.video.example/index.php?type=" + type;

                // OpenType的默认为0
                int isPip = 0;
                // Type默认为打开从EventId打开视频
                int n = 0;

                // A non-numeric type leaves n at 0, so it falls back to opening the video detail
                // for scid.
                try {
                    n = Integer.parseInt(type);
                } catch (Exception e) {
                }
                // openType is parsed only when non-empty; a parse failure keeps isPip at 0.
                try {
                    if (null != openType
                            && StringUtils.isNotEmpty(openType)) {
                        isPip = Integer.parseInt(openType);
                    }
                } catch (Exception e) {
                }
                // Dispatches on the numeric type. Numbers with no case here skip the switch and
                // still return true.
                switch (n) {
                    // 根据scid打开视频详情
                    case 0: {
                        // Runs even when scid is absent, so the detail screen then receives a null
                        // "scid" extra.
                        Intent intent = new Intent(context, VideoDetailActivity1.class);
                        intent.putExtra("scid", scid);
                        intent.putExtra("OpenType", isPip);
                        intent.putExtra("source", 9);
                        context.startActivity(intent);
                        break;
                    }
                    // 如果等于1，是从Suid打开
                    case 1:

                        // Opens the user page only when a suid was supplied.
                        if (StringUtils.isNotEmpty(suid)) {
                            Intent intent = new Intent(
                                    context, MyPage.class);
                            intent.putExtra("suid", suid);
                            context.startActivity(intent);
                        }

                        break;
                    case 2:

                        // 打开分类
                        if (StringUtils.isNotEmpty(category)) {
                            // Integer.parseInt is not guarded, so a non-numeric category throws
                            // out of this method.
                            Intent intent = new Intent(context,
                                    CategoryActivity.class);
                            intent.putExtra(FindCategoryActivity.EXTRA_CATEGORY,
                                    Integer.parseInt(category));
                            context.startActivity(intent);
                        }
                        break;
                    case 3:

                        // 打开拍摄
                        if (LoginHelper
                                .checkLogin(context)) {
                            // This Intent has no target class; it only carries extras that
                            // MpRecordNavigator passes on to the record screen. Login must already
                            // hold.
                            Intent intent = new Intent();
                            intent.putExtra("suid", VideoApplication.getSuid());
                            intent.putExtra("weiboToken", VideoApplication.getWeiboToken());
                            intent.putExtra("theme", theme);
                            intent.putExtra("topic", topic);
                            intent.putExtra(
                                    "from",
                                    "AppStartFromSina");
                            intent.putExtra("xindongfang",
                                    uri.getQueryParameter("xindongfang"));
                            intent.putExtra("showFace",
                                    uri.getQueryParameter("showFace"));
                            // Casts the context to BaseActivity, so this case needs a BaseActivity
                            // caller and throws ClassCastException otherwise.
                            MpRecordNavigator.getInstance()
                                    .startRecordActivity(
                                            (BaseActivity) context,
                                            5, intent);
                        }
                        break;

                    case 7:
                        // 打开内置浏览器
                        if (StringUtils.isNotEmpty(url)) {
                            Intent intent = new Intent(context,
                                    InternalBrowserActivity.class);
                            intent.putExtra("title", title);
                            intent.putExtra("url", url);
                            context.startActivity(intent);
                        }
                        break;
                    case 8:

                        // This intent variable is declared in the switch block's scope, and cases
                        // 10, 26, 29, 31, 36 and 37 reuse it by assigning before each use. Moving
                        // or renaming this declaration breaks those cases.
                        Intent intent = new Intent(context,
                                TopicActivity3.class);
                        if (StringUtils.isNotEmpty(topic)) {
                            intent.putExtra("stpName", topic);
                        }
                        if (StringUtils.isNotEmpty(stpid)) {
                            intent.putExtra("stpId", stpid);
                        }
                        // The topic screen opens if either a topic name or an stpid was given; the
                        // one that is present is set as an extra above.
                        if (StringUtils.isNotEmpty(topic) || StringUtils.isNotEmpty(stpid)) {
                            intent.putExtra("from", "AppStartFromSina");
                            context.startActivity(intent);
                        }
                        break;

                    // 打开话题合集
                    case 10:
                        if (StringUtils.isNotEmpty(stpid)) {
                            intent = new Intent(context,
                                    TopicCollectionActivity.class);
                            // The collection requires stpid, while the name is optional and is
                            // sent as an empty string when absent.
                            intent.putExtra("stpName",
                                    StringUtils.isNotEmpty(topic) ? topic : "");
                            intent.putExtra("stpId", stpid);
                            intent.putExtra("from",
                                    "AppStartFromSina");
                            context.startActivity(intent);
                        }
                        break;

                    // 打开他人视频合集
                    case 11:
                        if (StringUtils.isNotEmpty(suid)) {
                            Intent i = new Intent(context,
                                    VideoListLoadActivity.class);
                            i.putExtra("suid", suid);
                            context.startActivity(i);
                        }
                        break;
                    // 登录界面
                    case 12:
                        // Needs an Activity context for the login result. A ClassCastException or
                        // any other failure is swallowed, so a non-Activity caller gets nothing.
                        try {
                            LoginHelper.startLogin(
                                    (Activity) context,
                                    1005);
                        } catch (Exception e) {
                        }
                        break;

                    case 25:
                        // Importing a shared video needs a logged-in user. The source is reported
                        // with "unknow" when no "from" parameter is given.
                        if (LoginHelper
                                .checkLogin(context)) {
                            // 记录打开渠道
                            EventReporter
                                    .reportStartFromOtherApp(
                                            context,
                                            StringUtils.isNotEmpty(from) ? from
                                                    : "unknow");
                            if (StringUtils.isNotEmpty(videoPath)) {
                                File video = new File(videoPath);
                                // The file must exist, be readable and lie outside the app's own
                                // data directory (see isPrivateFile) before it is copied.
                                if (video != null && video.exists()
                                        && video.canRead() && !isPrivateFile(context, video)) {
                                    // A millisecond timestamp names a new work folder. It is
                                    // appended to CameraPathConfig.cameraPath with no separator
                                    // added here, and mkdir creates only that last folder level.
                                    String cameraObject = "" + System.currentTimeMillis();
                                    String cameraPath = CameraPathConfig.cameraPath
                                            + cameraObject;
                                    File dir = new File(cameraPath);
                                    if (dir != null && !dir.exists()) {
                                        dir.mkdir();
                                    }
                                    MpRecordMedia movie = new MpRecordMedia();
                                    movie.mOutputDirectory = cameraPath;
                                    // The media object records its output folder and a ".obj" path
                                    // named after the same timestamp.
                                    movie.mOutputObjectPath = cameraPath
                                            + File.separator + cameraObject
                                            + ".obj";
                                    // The source video is copied into the work folder as
                                    // "<key>.mp4", where the key comes from the media object. The
                                    // editor then receives this copy's path through
                                    // MediaStore.EXTRA_OUTPUT.
                                    String outputPath = FileUtils.joinPath(new String[]{
                                            movie.mOutputDirectory,
                                            movie.getKey() + ".mp4"});
                                    FileUtils.copyFile(videoPath, outputPath);

                                    Intent cutIntent = new Intent(context, MpRecordEditVideoActivity.class);
                                    cutIntent.putExtra(
                                            "extra_media_object",
                                            movie);
                                    cutIntent.putExtra(
                                            "extra_media_video_other_app",
                                            true);
                                    cutIntent
                                            .putExtra(
                                                    "extra_media_import_video",
                                                    true);

                                    // The same extra key as the call above with the same value, so
                                    // the intent ends up holding a single true entry.
                                    cutIntent.putExtra(
                                            "extra_media_import_video",
                                            true);
                                    if (StringUtils.isNotEmpty(from)) {
                                        cutIntent.putExtra("isfrom", from);
                                    }
                                    cutIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            outputPath);
                                    if (StringUtils.isNotEmpty(topic)) {
                                        cutIntent.putExtra("topic", topic);
                                    }
                                    context.startActivity(cutIntent);
                                }
                            }
                        }
                        break;
                    // 根据悬赏ID打开悬赏详情界面
                    case 26:
                        // An empty or missing rewardId opens nothing.
                        if (StringUtils.isEmpty(rewardId)) {
                            break;
                        }
                        intent = new Intent(context,
                                RewardDetailAvtivity2.class);
                        intent.putExtra("rewardID", rewardId);
                        context.startActivity(intent);
                        break;
                    case 27:
                        // 下载小咖秀并编辑
                        if (LoginHelper.checkLogin(context)) {
                            // Saves the current topic, or an empty string, under "preJumpXKXtopic"
                            // in the "record" preferences before leaving the app, so the stored
                            // value never holds a topic from an earlier jump.
                            if (StringUtils.isNotEmpty(topic)) {
                                // 保存跳转小咖秀之前的话题
                                PreferenceUtils
                                        .putString(
                                                context,
                                                "record",
                                                "preJumpXKXtopic",
                                                topic);
                            } else {
                                PreferenceUtils
                                        .putString(
                                                context,
                                                "record",
                                                "preJumpXKXtopic",
                                                "");
                            }

                            Intent intentDownload = new Intent(
                                    "android.intent.action.VIEW");
                            // The view URI carries showType=2 plus the event id when an xkxEventId
                            // is given, and showType=0 without one.
                            // ApkInstallHelper.startXiaokaxiu receives the resulting intent.
                            if (StringUtils.isNotEmpty(xkxEventId)) {
                                intentDownload
                                        .setData(Uri
                                                .parse("xkx://public/start?type=7&showType=2&from=miaopai&eventID="
                                                        + xkxEventId));
                            } else {
                                intentDownload
                                        .setData(Uri
                                                .parse("xkx://public/start?type=7&showType=0&from=miaopai"));
                            }
                            ApkInstallHelper apk = new ApkInstallHelper(
                                    context);
                            apk.startXiaokaxiu(intentDownload);
                        }
                        break;
                    // 跳转到我领取的奖励
                    case 28:
                        context.startActivity(new Intent(context, RewardforSystemAvtivity.class));
                        break;
                    // 打开私信
                    case 29:
                        // The private-message screen opens with or without a suid; the extra is
                        // added only when one is present.
                        intent = new Intent(context,
                                PrivateMessageActivity.class);
                        if (StringUtils.isNotEmpty(suid)) {
                            intent.putExtra("suid", suid);
                        }
                        context.startActivity(intent);
                        break;

                    // 打开更多下载列表
                    case 31:
                        intent = new Intent(context,
                                CacheVideoActivity.class);
                        intent.putExtra("cachevideo_flag", true);
                        context.startActivity(intent);
                        break;
                    // 在第三方应用中打开我拍小视频
                    case 32:
                        // 记录打开渠道
                        EventReporter
                                .reportStartFromOtherApp(
                                        context,
                                        StringUtils.isNotEmpty(from) ? from
                                                : "videomaster");
                        if (StringUtils.isNotEmpty(videoPath)) {
                            File video = new File(videoPath);
                            if (video != null && video.exists()
                                    && video.canRead() && !isPrivateFile(context, video)) {
                                String cameraObject = "" + System.currentTimeMillis();
                                String cameraPath = CameraPathConfig.cameraPath
                                        + cameraObject;
                                File dir = new File(cameraPath);
                                if (dir != null && !dir.exists()) {
                                    dir.mkdir();
                                }
                                MpRecordMedia movie = new MpRecordMedia();
                                movie.mOutputDirectory = cameraPath;
                                movie.mOutputObjectPath = cameraPath
                                        + File.separator + cameraObject
                                        + ".obj";
                                String outputPath = FileUtils.joinPath(new String[]{
                                        movie.mOutputDirectory,
                                        movie.getKey() + ".mp4"});
                                FileUtils.copyFile(videoPath, outputPath);

                                Intent localIntent = new Intent(context, MpRecordEditVideoActivity.class);
                                localIntent.putExtra("extra_media_object",
                                        movie);
                                localIntent
                                        .putExtra(
                                                "extra_media_video_other_app",
                                                true);
                                localIntent.putExtra(
                                        "extra_media_import_video",
                                        true);
                                if (StringUtils.isNotEmpty(from)) {
                                    localIntent.putExtra("isfrom", from);
                                }
                                if (StringUtils.isNotEmpty(nick)) {
                                    localIntent.putExtra("nickName", nick);
                                }
                                localIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        outputPath);

                                // With isBack equal to "1", the editor opens normally with
                                // isXKXBack set, but only for a logged-in user. Any other value
                                // opens it for a result with request code 10000, which requires an
                                // Activity context.
                                if (StringUtils.isNotEmpty(isBack)
                                        && "1".equals(isBack)) {
                                    if (LoginHelper
                                            .checkLogin(context)) {
                                        localIntent.putExtra("isXKXBack", true);
                                        context.startActivity(localIntent);
                                    }
                                } else {
                                    ((Activity) context).startActivityForResult(localIntent, 10000);
                                }
                            }
                        }
                        break;

                    // 打开个人红包中心界面
                    case 34:
                        // The red-envelope center opens only after checkLogin passes.
                        if (LoginHelper.checkLogin(context)) {
                            context.startActivity(new Intent(context, RedEnvelopeActivity.class));
                        }
                        break;
                    // 跳转到设置界面
                    case 36:
                        String isUnicomFree = uri.getQueryParameter("isUnicomFree");
                        intent = new Intent(context, SettingActivity.class);
                        // A non-numeric isUnicomFree makes Integer.parseInt throw. The value 1
                        // adds isBind=true, and any other number opens settings without it.
                        if (isUnicomFree != null && Integer.parseInt(isUnicomFree) == 1) {
                            intent.putExtra("isBind", true);
                        }
                        context.startActivity(intent);
                        break;
                    // 跳转到登陆注册界面
                    case 37:
                        String isRegistered = uri.getQueryParameter("registered");
                        String phone_num = uri.getQueryParameter("phone_num");
                        // Both registered and phone_num are required, otherwise nothing opens.
                        // registered must be numeric or parseInt throws.
                        if (StringUtils.isNotEmpty(isRegistered) && StringUtils.isNotEmpty(phone_num)) {
                            if (Integer.parseInt(isRegistered) == 0) {//未注册
                                if (VideoApplication.isLoggedIn()) {//已登录
                                    String phone = VideoApplication.getUserInfo().phone;
                                    if (StringUtils.isNotEmpty(phone)) {//绑定过手机
                                        // The cast needs the caller to be FragmentTabsActivity,
                                        // since a different activity throws ClassCastException
                                        // before the null test runs. The click selects that
                                        // screen's "my" tab.
                                        if ((FragmentTabsActivity) context != null) {
                                            ((FragmentTabsActivity) context).myTabLayout.performClick();
                                        }
                                        return true;
                                    } else {//未绑定过手机
                                        // A logged-in user with no bound phone goes to phone
                                        // registration with type 2 and the given number. A user
                                        // who is not logged in gets type 0.
                                        intent = new Intent();
                                        intent.putExtra("type", 2);
                                        intent.putExtra("phone_number", phone_num);
                                        PhoneRegisterActivity.start(context, intent);
                                        return true;
                                    }
                                } else {//未登录
                                    intent = new Intent();
                                    intent.putExtra("type", 0);
                                    intent.putExtra("phone_number", phone_num);
                                    PhoneRegisterActivity.start(context, intent);
                                    return true;
                                }
                            } else {//已注册
                                // Any registered value other than 0 leads to the reward screen.
                                context.startActivity(new Intent(context, RewardforSystemAvtivity.class));
                                return true;
                            }
                        }
                        break;
                }
            }
            return true;
        }
        return false;
    }

    public static boolean isPrivateFile(Context context, File file) {
        try {
            // Canonical paths resolve symbolic links and "..", so a path that only looks external
            // still counts as private. The separator suffix keeps a sibling such as "<dataDir>2/x"
            // from matching. Example: "<dataDir>/files/a.mp4" gives true.
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            return file.getCanonicalPath().startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved, the file is treated as private, so the import
            // cases skip it.
            return true;
        }
    }

    public static int mapResourceId(int old) {
        // Builds a fresh table on every call and looks the id up in it. Ids not in the table come
        // back unchanged.
        SparseIntArray array = new SparseIntArray();
        array.append(148, 213);
        array.append(136, 214);
        array.append(128, 215);
        array.append(124, 216);
        array.append(156, 217);
        array.append(140, 218);
        array.append(144, 219);
        array.append(172, 220);
        array.append(114, 221);
        array.append(28, 222);
        array.append(168, 223);
        array.append(132, 224);
        array.append(199, 231);
        array.append(201, 232);
        array.append(126, 233);
        return array.get(old, old);
    }

    public static int mapLayoutId(int layoutId) {
        // Fixed table rebuilt on every call. SparseIntArray.append accepts keys out of ascending
        // order, and any id not listed is returned unchanged.
        SparseIntArray array = new SparseIntArray();
        array.append(124, 100);
        array.append(136, 101);
        array.append(132, 102);
        array.append(112, 103);
        array.append(156, 104);
        array.append(160, 105);
        array.append(106, 106);
        array.append(140, 107);
        array.append(144, 108);
        array.append(172, 109);
        array.append(148, 110);
        array.append(114, 111);
        array.append(28, 112);
        array.append(168, 113);
        array.append(110, 117);
        array.append(128, 119);
        array.append(164, 121);
        array.append(196, 122);
        array.append(210, 127);
        // Id 194 never reaches the table. It returns 211 when AppGlobals.sortType is "HOT" and 210
        // for any other value, null included, and the entries appended below apply only to other
        // ids.
        if (layoutId == 194) {
            if (StringUtils.equals(AppGlobals.sortType, "HOT")) {
                return 211;
            } else {
                return 210;
            }
        }
        array.append(-3, 118);
        array.append(193, 120);
        array.append(199, 124);
        array.append(201, 123);
        array.append(203, 125);
        array.append(205, 126);
        return array.get(layoutId, layoutId);
    }
}
