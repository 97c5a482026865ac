/*
 * Builds the like buttons, the feed text colours and every share menu from one instance bound to a
 * context. Background network work runs in ThreadTask's doInBackground, and its results are used
 * in onPostExecute. Each menu turns its subject into a ShareContent and wraps it with
 * shareListener. On a click, share() sends it to the Weibo composer, WeChat, QQ, Qzone or the
 * clipboard, then reports statistics. Instance state is read when a menu is shown or clicked, so
 * initSensorData, setWeiboShareShortUrl, setVideoTotal and SHARE_WEIBO_TYPE must be set before
 * that menu appears; the statistics id then stays until set again. checkUserToken, sendWeibo and
 * postWeibo block the calling thread.
 */
package com.yixia.videoeditor.share.utils;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yixia.util.FileUtil;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.ResourceUtils;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POShare;
import com.yixia.videoeditor.po.POTopic;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.po.Reward.PORewardUpload;
import com.yixia.videoeditor.share.ui.ShareSinaDialog;
import com.yixia.videoeditor.ui.helper.EventReporter;
import com.yixia.videoeditor.ui.view.ShareDialog;
import com.yixia.videoeditor.ui.view.VideoMenuDialog;
import com.yixia.widget.toast.ToastUtil;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What the feeds and screens do with a video, a user page or a topic: like / unlike
 * ({@link #goodAction}, {@link #goodActionForView}), report, and share — the share menus
 * ({@link VideoMenuDialog} for a video, {@link ShareDialog} for a user page or a topic) and the
 * share targets behind them: Weibo (the {@link ShareSinaDialog} composer, or {@link #sendWeibo}
 * for a post made after an upload), WeChat chat and Moments, QQ, Qzone and copying the link.
 * <p>
 * Requests to the app's server (made off the main thread):
 * "channel_mark.json" (token, scid, mark 1 like / 0 unlike), "channel_report.json" (token, scid),
 * "weibo_share.json" (token, status, pic, scid, cover, origin_type, location, location_text;
 * answers {"status":200,"result":{"weiboid":...}}, status 401 when the Weibo authorisation is no
 * longer valid) and "weibo_check.json" (token, weiboid).
 */
public class FeedUtils {

    /** Told whether a like / unlike request reached the server. */
    public interface VideoMarkCallback {
        /**
         * Called from onPostExecute of sendMark's task; false covers both a refused request and a
         * task that produced no result.
         */
        void onVideoMarkResult(boolean isSuccess);
    }

    /** Page of a video ({@code VIDEO_SHARE_URL + scid + ".htm"}). */
    public static final String VIDEO_SHARE_URL = "http://www.video.example/show/";
    /** Page of a topic ({@code TOPIC_SHARE_URL + stpid + ".htm"}). */
    public static final String TOPIC_SHARE_URL = "http://www.video.example/topic/";
    /** Page of a reward ({@code REWARD_SHARE_URL + reward id}). */
    public static final String REWARD_SHARE_URL = "http://m.videoshare.example/v2_index/reward_info?srwid=";

    /** selfmark of a video the signed-in user likes. */
    public static final int MARK_LIKED = 6;

    /** Weibo status length limit. */
    private static final int WEIBO_MAX = 140;
    /** Side of the picture WeChat gets with a shared page (it refuses thumbnails over 32 KB). */
    private static final int WX_THUMB_SIDE = 120;
    /** The QQ share bundle keys (QQShare / QzoneShare). */
    private static final String QQ_KEY_TYPE = "req_type";
    /**
     * Put under QQ_KEY_TYPE by doShareToQQ; the Qzone constant below has the same number but is
     * used only by doShareToQzone.
     */
    private static final int QQ_TYPE_DEFAULT = 1;
    private static final int QZONE_TYPE_IMAGE_TEXT = 1;

    /**
     * Fixed for the instance's life; it builds strings, starts the Weibo composer and reaches the
     * clipboard, and the QQ and Qzone shares do nothing unless it is an Activity.
     */
    private final Context context;
    /**
     * Only read in sendMark's onPostExecute; a later setCallbackVideoMarkResult replaces the
     * earlier callback.
     */
    private VideoMarkCallback videoMarkCallback;

    /**
     * What a Weibo share of a topic contains: 0 for a single video, 1 for a topic with links to the
     * first videos in {@link #sharePoChannel}.
     */
    public int SHARE_WEIBO_TYPE = 0;
    /** The topic's videos whose links go into a topic's Weibo text (at most four are used). */
    public List<POChannel> sharePoChannel = new ArrayList<POChannel>();
    /**
     * Set by setWeiboShareShortUrl; showTopicShareMenuDialog links sharePoChannel only for a topic
     * whose stpid equals this, so videos stored for another topic are never linked.
     */
    private String shareTopicId;
    /**
     * Zero or less leaves the count out of the topic's Weibo text.
     */
    private int videoTotal;

    /** Content id and page of the next share, for the share statistics (see initSensorData). */
    private String sensorConId = "";
    /**
     * Zero or less is reported as an empty "from" value.
     */
    private int sensorPage;

    /**
     * The context is kept for the instance's life and used by every menu and share target.
     */
    public FeedUtils(Context context) {
        this.context = context;
    }

    // ------------------------------------------------------------------ likes

    public void setCallbackVideoMarkResult(VideoMarkCallback callback) {
        // Only one callback is held, so a later call replaces the earlier one.
        this.videoMarkCallback = callback;
    }

    /** Like / unlike from a feed list; the request goes to the server. */
    public void goodAction(Context context, TextView countView, ImageView iconView, POChannel channel,
                           boolean fromHome, boolean fromHot) {
        // Always asks for the server request; the seven-argument form can skip it.
        goodAction(context, countView, iconView, channel, fromHome, fromHot, true);
    }

    /**
     * Turns the like of the channel over: a liked one (selfmark 6) becomes not liked and its count
     * goes down, any other becomes liked and its count goes up; the icon and count views show the
     * new state. With sendRequest, and when signed in, the server is told and the callback set
     * with {@link #setCallbackVideoMarkResult} hears whether that worked (sendRequest false is used
     * to undo a like the server refused). fromHome / fromHot tell which feed the button is in; the
     * feeds share one pair of like icons.
     */
    public void goodAction(Context context, TextView countView, ImageView iconView, POChannel channel,
                           boolean fromHome, boolean fromHot, boolean sendRequest) {
        // A null channel leaves the views untouched and sends nothing.
        if (channel == null) {
            return;
        }
        // The mark is flipped before the views are bound so they show the new state; like is that
        // new state.
        boolean like = toggleMark(channel);
        // The feed's like icons; the detail screen passes its own pair through goodActionForView.
        bindLikeViews(countView, iconView, channel, R.drawable.feed_like_checked, R.drawable.feed_bottom_like_selector);
        if (sendRequest) {
            // Sends mark 1 when the channel has just become liked and 0 when it has just been
            // unliked.
            sendMark(channel, like);
        }
    }

    /**
     * The same turn-over for the detail screen's like button (its own icons). sendRequest as in
     * {@link #goodAction(Context, TextView, ImageView, POChannel, boolean, boolean, boolean)}.
     */
    public void goodActionForView(Context context, TextView countView, ImageView iconView, POChannel channel,
                                  boolean sendRequest) {
        // Same null rule as goodAction: no view change, no request.
        if (channel == null) {
            return;
        }
        // Flipped first so the detail icons show the result of the click.
        boolean like = toggleMark(channel);
        bindLikeViews(countView, iconView, channel, R.drawable.detail_btn_good_p,
                R.drawable.detail_bottom_good_selector);
        if (sendRequest) {
            // The server gets the new state; the result reaches the shared videoMarkCallback.
            sendMark(channel, like);
        }
    }

    /** Returns true when the channel is now liked. */
    private static boolean toggleMark(POChannel channel) {
        // Only a selfmark of exactly 6 counts as liked; any other value is treated as not liked
        // and becomes liked.
        if (channel.selfmark == MARK_LIKED) {
            channel.selfmark = 0;
            // The count never goes below zero: a liked channel with like_count 0 stays at 0 when
            // unliked.
            if (channel.like_count > 0) {
                channel.like_count--;
            }
            return false;
        }
        channel.selfmark = MARK_LIKED;
        // Liking always adds one, whatever the count was.
        channel.like_count++;
        return true;
    }

    /**
     * Shared by the feed and detail buttons; only the icon pair differs.
     */
    private static void bindLikeViews(TextView countView, ImageView iconView, POChannel channel, int likedIcon,
                                      int unlikedIcon) {
        // Null views are skipped, so a caller can update only the icon or only the count.
        if (iconView != null) {
            iconView.setImageResource(channel.selfmark == MARK_LIKED ? likedIcon : unlikedIcon);
        }
        if (countView != null) {
            // A count of zero shows an empty label rather than "0"; unliking from 1 to 0 blanks
            // it.
            countView.setText(channel.like_count > 0 ? String.valueOf(channel.like_count) : "");
        }
    }

    /** Tells the server about a like (signed-in users only; likes of signed-out users stay local). */
    private void sendMark(final POChannel channel, final boolean like) {
        // Signed out: no request is made and the callback is never called, so the change exists
        // only on this device.
        if (!VideoApplication.isLoggedIn()) {
            return;
        }
        // scid and token are read before the task starts, so later changes to the channel or the
        // sign-in do not alter this request.
        final String scid = channel.scid;
        final String token = VideoApplication.getToken();
        new ThreadTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("token", token);
                args.put("scid", scid);
                args.put("mark", like ? 1 : 0);
                String response = HttpUtils.doPost(HttpUtils.getBaseUrl() + "channel_mark.json", args);
                // ResponseParser.isSuccess decides what counts as success in the server's answer.
                return ResponseParser.isSuccess(response);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (videoMarkCallback != null) {
                    // A null result is passed on as false.
                    videoMarkCallback.onVideoMarkResult(success != null && success);
                }
            }
        }.execute();
    }

    /** Reports a video to the server as inappropriate; the answer is not waited for. */
    public void reportVideo(final String scid, final String token) {
        // Fire-and-forget: the response is dropped and no one is told the outcome; the token is
        // used as passed.
        new ThreadTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("token", token);
                args.put("scid", scid);
                HttpUtils.doPost(HttpUtils.getBaseUrl() + "channel_report.json", args);
                return null;
            }
        }.execute();
    }

    // ------------------------------------------------------------------ feed items

    /**
     * Text colours of the first (left) column of a feed item: its title ({@code R.id.des}) in the
     * title colour, its nickname and like count ({@code R.id.nickname}, {@code R.id.like_count}) in
     * the secondary colour. The views are found by their id names, so any feed holder works.
     */
    public static void setItemViewColor(RecyclerView.ViewHolder holder) {
        // An empty suffix targets the ids "des", "nickname" and "like_count".
        applyItemColors(holder, "");
    }

    /** The same for the second (right) column of a double-column item (ids with a "2" suffix). */
    public static void setItemViewColor2(RecyclerView.ViewHolder holder) {
        // With "2" the ids become "des2", "nickname2" and "like_count2".
        applyItemColors(holder, "2");
    }

    /**
     * A missing holder or item view leaves everything as it was.
     */
    private static void applyItemColors(RecyclerView.ViewHolder holder, String suffix) {
        if (holder == null || holder.itemView == null) {
            return;
        }
        View item = holder.itemView;
        Context context = item.getContext();
        // Colours are read on each call from the item's own context.
        int titleColor = context.getResources().getColor(R.color.title_black_color);
        int secondColor = context.getResources().getColor(R.color.second_text_color);
        setTextColor(item, "des" + suffix, titleColor);
        setTextColor(item, "nickname" + suffix, secondColor);
        setTextColor(item, "like_count" + suffix, secondColor);
    }

    private static void setTextColor(View item, String idName, int color) {
        // getIdentifier returns 0 when the package has no id of that name; the lookup is then
        // skipped, and views that are not TextViews are also left alone.
        int id = item.getResources().getIdentifier(idName, "id", item.getContext().getPackageName());
        View view = id != 0 ? item.findViewById(id) : null;
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    // ------------------------------------------------------------------ Weibo

    /**
     * Asks the server whether the Weibo authorisation of the signed-in user (token) for the Weibo
     * account weiboId is still valid. Blocks: call it off the main thread.
     */
    public boolean checkUserToken(String token, String weiboId) {
        // An empty token or Weibo id returns false without a request, the same answer as an
        // invalid authorisation.
        if (StringUtils.isEmpty(token) || StringUtils.isEmpty(weiboId)) {
            return false;
        }
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("token", token);
        args.put("weiboid", weiboId);
        // Runs on the calling thread, as doPost's result is needed before returning.
        String response = HttpUtils.doPost(HttpUtils.getBaseUrl() + "weibo_check.json", args);
        return ResponseParser.isSuccess(response);
    }

    /**
     * Posts an uploaded video to the user's Weibo. Blocks: call it off the main thread.
     *
     * @param withCover  whether the video's cover goes with the post as its picture
     * @param originType where the video came from (record, import ...), passed on to the server
     * @return the id of the new post; "0" when Weibo refused it for now (try again later); "-1"
     * when the Weibo authorisation is gone (do not try again); null when the server could not be
     * reached
     */
    public String sendWeibo(String scid, boolean withCover, String text, Activity activity, String location,
                            String locationText, int originType) {
        // The cover flag goes to the server as 1 or 0 through the extra map; no picture address is
        // sent.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("cover", withCover ? 1 : 0);
        return postWeibo(text, null, scid, originType, location, locationText, extra);
    }

    /**
     * Posts text (and a picture address, may be null) to the signed-in user's Weibo through the
     * server. Blocks: call it off the main thread. Results as {@link #sendWeibo}.
     */
    public static String postWeibo(String text, String pic, String scid, int originType, String location,
                                   String locationText) {
        // No extra parameters; the pic address, when given, is sent as "pic".
        return postWeibo(text, pic, scid, originType, location, locationText, null);
    }

    private static String postWeibo(String text, String pic, String scid, int originType, String location,
                                    String locationText, HashMap<String, Object> extra) {
        // Builds the weibo_share.json request; only token, status and origin_type are always
        // present.
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("token", VideoApplication.getToken());
        // A null text is sent as an empty status rather than leaving the key out.
        args.put("status", text == null ? "" : text);
        // Optional values are left out when empty instead of being sent blank.
        if (StringUtils.isNotEmpty(pic)) {
            args.put("pic", pic);
        }
        if (StringUtils.isNotEmpty(scid)) {
            args.put("scid", scid);
        }
        args.put("origin_type", originType);
        if (StringUtils.isNotEmpty(location)) {
            args.put("location", location);
        }
        if (StringUtils.isNotEmpty(locationText)) {
            args.put("location_text", locationText);
        }
        // Added last, so an extra key with the same name replaces the value set above.
        if (extra != null) {
            args.putAll(extra);
        }
        String response = HttpUtils.doPost(HttpUtils.getBaseUrl() + "weibo_share.json", args);
        // An empty answer is treated as the server being unreachable and returns null.
        if (StringUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            // optInt gives 0 when "status" is missing, which ends up as "0" (try later).
            int status = json.optInt("status");
            if (status == 200) {
                JSONObject result = json.optJSONObject("result");
                // A missing result or weiboid gives an empty id.
                String id = result != null ? result.optString("weiboid", "") : "";
                // Status 200 without a usable id still returns "0": for example
                // {"status":200,"result":{"weiboid":"-1"}} gives "0", not "-1".
                return isWeiboId(id) ? id : "0";
            }
            // Only 401 means the authorisation is gone; any other status, such as 500, returns
            // "0".
            return status == 401 ? "-1" : "0";
        } catch (Exception e) {
            // Unparseable JSON returns null, the same as an unreachable server.
            Logger2.logStackTrace(e);
            return null;
        }
    }

    /** True for the id of a Weibo post (not empty, "0" or "-1"). */
    public static boolean isWeiboId(String id) {
        // Example: "12345" is true; "", null, "0" and "-1" are false, because postWeibo uses those
        // values to report failures.
        return StringUtils.isNotEmpty(id) && !"0".equals(id) && !"-1".equals(id);
    }

    /** Opens the Weibo composer with the text, a picture and a fixed end text (the link). */
    private void openWeiboComposer(String text, String pic, String endText) {
        // The composer gets the text as "title" and the link as "share_end_title", shown after the
        // text.
        Intent intent = new Intent(context, ShareSinaDialog.class);
        intent.putExtra("title", text);
        intent.putExtra("pic", pic);
        // issharePic is true only when a picture address is given.
        intent.putExtra("issharePic", StringUtils.isNotEmpty(pic));
        intent.putExtra("share_end_title", endText);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK on
        // Android.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ------------------------------------------------------------------ WeChat, QQ

    /** Shares a video's page to WeChat Moments with the given title and text. */
    public void shareWeixinFriends(POChannel channel, String title, String desc) {
        // A null channel shares nothing.
        if (channel == null) {
            return;
        }
        // true sends to Moments; the video's page address is built from its scid.
        sendWXPic(VIDEO_SHARE_URL + channel.scid + ".htm", desc, title, channel.getPic(), true);
    }

    /**
     * Shares a web page to WeChat: to a chat, or with timeline to Moments. image is the page's
     * picture: an http address, a file path or a {@link ResourceUtils#resourceUri} address.
     */
    public void sendWXPic(final String url, final String content, final String title, final String image,
                          final boolean timeline) {
        // Without the WeChat API or the app installed, the user sees a toast and no task starts.
        final IWXAPI api = VideoApplication.getInstance().getWxApi();
        if (api == null || !api.isWXAppInstalled()) {
            ToastUtil.showShort(R.string.share_weixin_not_installed);
            return;
        }
        new ThreadTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Loading the picture can mean a download, so it runs in the background.
                return loadThumb(image);
            }

            @Override
            protected void onPostExecute(Bitmap thumb) {
                // The message is built after the picture is ready, in onPostExecute.
                WXWebpageObject page = new WXWebpageObject();
                page.webpageUrl = url;
                WXMediaMessage message = new WXMediaMessage(page);
                message.title = title;
                message.description = content;
                // If no picture could be read, the page is shared without one.
                if (thumb != null) {
                    message.setThumbImage(thumb);
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction name includes the current time in milliseconds, so two shares a
                // millisecond or more apart get different names.
                req.transaction = "webpage" + System.currentTimeMillis();
                req.message = message;
                // timeline chooses Moments; otherwise a chat.
                req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }
        }.execute();
    }

    /** A small picture for a shared page, or null when it cannot be read. */
    private Bitmap loadThumb(String image) {
        // Empty or null addresses give no picture.
        if (StringUtils.isEmpty(image)) {
            return null;
        }
        Bitmap source = null;
        try {
            // Resource addresses are checked first so they are not read as file paths.
            if (ResourceUtils.isResourceUri(image)) {
                source = BitmapFactory.decodeResource(context.getResources(), ResourceUtils.resourceId(image));
            } else if (image.startsWith("http://") || image.startsWith("https://")) {
                byte[] bytes = download(image);
                if (bytes != null) {
                    source = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            } else {
                String path = image.startsWith("file://") ? image.substring("file://".length()) : image;
                source = BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
            // Any failure is logged and ends in a null picture.
            Logger2.logStackTrace(e);
        }
        if (source == null) {
            return null;
        }
        // Scaled to exactly 120 by 120 whatever the source's proportions, keeping the picture
        // small enough for WeChat.
        return Bitmap.createScaledBitmap(source, WX_THUMB_SIDE, WX_THUMB_SIDE, true);
    }

    /**
     * Throws on connection failure; loadThumb catches it.
     */
    private static byte[] download(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Ten-second connect and read timeouts bound how long a share waits for its picture.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any answer other than 200 gives null instead of the error body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return FileUtil.toByteArray(connection.getInputStream());
        } finally {
            // Runs on both the normal path and the null path, and also when reading throws.
            connection.disconnect();
        }
    }

    /** Tells the user how a QQ / Qzone share ended. */
    private static final IUiListener QQ_SHARE_LISTENER = new IUiListener() {
        // Shared by all instances and by both QQ and Qzone shares; a cancel shows nothing.
        @Override
        public void onComplete(Object response) {
            ToastUtil.showShort(R.string.share_operation_success);
        }

        @Override
        public void onError(UiError error) {
            ToastUtil.showShort(R.string.share_failed);
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Created on first use with the application context and kept in AppGlobals, so every instance
     * reuses one Tencent object.
     */
    private static Tencent tencent() {
        if (AppGlobals.tencentInstance == null) {
            AppGlobals.tencentInstance = Tencent.createInstance("YOUR_QQ_APP_ID",
                    VideoApplication.getInstance().getApplicationContext());
        }
        return AppGlobals.tencentInstance;
    }

    /** Shares a page to a QQ chat (needs an activity as context). */
    public void doShareToQQ(String title, String content, String imageUrl, String targetUrl) {
        // A non-Activity context makes the QQ share do nothing, with no message to the user.
        if (!(context instanceof Activity)) {
            return;
        }
        Bundle params = new Bundle();
        // The type goes under "req_type"; the other values use QQ's bundle key names.
        params.putInt(QQ_KEY_TYPE, QQ_TYPE_DEFAULT);
        params.putString("title", title);
        params.putString("summary", content);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);
        params.putString("appName", context.getString(R.string.app_name));
        tencent().shareToQQ((Activity) context, params, QQ_SHARE_LISTENER);
    }

    /** Shares a page to Qzone (needs an activity as context). */
    public void doShareToQzone(String title, String content, String targetUrl, String imageUrl) {
        // The same silent return as the QQ share when the context is not an Activity.
        if (!(context instanceof Activity)) {
            return;
        }
        Bundle params = new Bundle();
        params.putInt(QQ_KEY_TYPE, QZONE_TYPE_IMAGE_TEXT);
        params.putString("title", title);
        params.putString("summary", content);
        params.putString("targetUrl", targetUrl);
        // Qzone takes a list of image addresses; without an image the list is sent empty.
        ArrayList<String> images = new ArrayList<String>();
        if (StringUtils.isNotEmpty(imageUrl)) {
            images.add(imageUrl);
        }
        params.putStringArrayList("imageUrl", images);
        tencent().shareToQzone((Activity) context, params, QQ_SHARE_LISTENER);
    }

    private void copyLink(String url) {
        // If the clipboard service is unavailable, nothing is copied and no toast appears.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The plain-text clip is labelled "url".
            clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
            ToastUtil.showShort(R.string.common_copy_success);
        }
    }

    // ------------------------------------------------------------------ share menus

    /** What one share menu shares. */
    private static class ShareContent {
        /**
         * Title and text for WeChat and QQ; url is the shared page.
         */
        String title;
        String desc;
        String url;
        String image;
        /**
         * Text for the Weibo composer; the link is passed separately as its end text.
         */
        String weiboText;
        /** For the share statistics: the shared thing's id, its kind (1 video, 2 user, 3 topic, 4 reward). */
        String conId;
        String conType;
        /**
         * Copied from the channel and sent unchanged with the share statistics.
         */
        String contentId;
        String impressionId;
    }

    /**
     * The content id and page of the next share for the share statistics (6 a user's page, 7 a
     * topic page).
     */
    public void initSensorData(String conId, int page) {
        // A null id becomes "", so share() falls back to the content's own id. The values hold for
        // every later share of this instance until set again.
        this.sensorConId = conId == null ? "" : conId;
        this.sensorPage = page;
    }

    /**
     * The videos whose links go into a topic's Weibo text (a copy of at most the first four) and the
     * topic they belong to.
     */
    public void setWeiboShareShortUrl(Context context, List<POChannel> channels, String stpid) {
        // Cleared first, so a call with null channels leaves no videos to link.
        sharePoChannel.clear();
        if (channels != null) {
            for (POChannel channel : channels) {
                // Counts only accepted videos: from six channels where the second has no scid, the
                // first, third, fourth and fifth are kept.
                if (sharePoChannel.size() == 4) {
                    break;
                }
                // Null channels and channels without a scid are skipped, because a link needs the
                // scid.
                if (channel != null && StringUtils.isNotEmpty(channel.scid)) {
                    sharePoChannel.add(channel);
                }
            }
        }
        // Stored so the topic menu links these videos only for the same topic.
        shareTopicId = stpid;
    }

    /** Number of videos in the shared topic, told in its Weibo text. */
    public void setVideoTotal(int total) {
        this.videoTotal = total;
    }

    /**
     * Shared by all video menus; callers may then replace the text or statistics fields.
     */
    private ShareContent videoContent(POChannel channel) {
        ShareContent content = new ShareContent();
        content.url = VIDEO_SHARE_URL + channel.scid + ".htm";
        // A video without a title uses the default title string.
        String title = StringUtils.isNotEmpty(channel.getTitle()) ? channel.getTitle()
                : context.getString(R.string.share_video_default_title);
        content.title = title;
        // The description string is formatted with the author's nickname.
        content.desc = context.getString(R.string.share_video_desc, nickOf(channel));
        content.image = channel.getPic();
        // The Weibo text is the title cut by clip so the link still fits.
        content.weiboText = clip(title);
        content.conId = channel.scid;
        // Type 1 marks a video in the statistics.
        content.conType = "1";
        content.contentId = channel.contentId;
        content.impressionId = channel.impressionId;
        return content;
    }

    /**
     * nick first, then user_nick, then "" so the format never gets null.
     */
    private static String nickOf(POChannel channel) {
        if (StringUtils.isNotEmpty(channel.nick)) {
            return channel.nick;
        }
        return channel.user_nick == null ? "" : channel.user_nick;
    }

    /** Cuts a Weibo text so that the link added after it still fits. */
    private static String clip(String text) {
        if (text == null) {
            return "";
        }
        // 40 characters are kept free for the link, leaving 100 for the text.
        int max = WEIBO_MAX - 40;
        // A 120-character title becomes its first 97 characters plus "...", exactly 100; a
        // 100-character title is kept whole.
        return text.length() > max ? text.substring(0, max - 3) + "..." : text;
    }

    /**
     * Handles a click on a share target for the content and returns true, or returns false for any
     * other view.
     */
    private boolean share(View v, ShareContent content) {
        // way is the target's name in the statistics events.
        String way;
        int id = v.getId();
        if (id == R.id.sina_weibo) {
            // The Weibo composer gets the text, the picture and the page link as its end text.
            openWeiboComposer(content.weiboText, content.image, content.url);
            way = "weibo";
        } else if (id == R.id.weixin) {
            // false shares to a WeChat chat; weixin_friends below uses Moments.
            sendWXPic(content.url, content.desc, content.title, content.image, false);
            way = "weixin";
        } else if (id == R.id.weixin_friends) {
            sendWXPic(content.url, content.desc, content.title, content.image, true);
            way = "weixin_friends";
        } else if (id == R.id.qq) {
            // The QQ and Qzone methods take the image and link in different argument orders.
            doShareToQQ(content.title, content.desc, content.image, content.url);
            way = "qq";
        } else if (id == R.id.qq_zone) {
            doShareToQzone(content.title, content.desc, content.url, content.image);
            way = "qq_zone";
        } else if (id == R.id.copy_url) {
            copyLink(content.url);
            way = "copy_url";
        } else {
            // Statistics are reported only when a share target matched.
            return false;
        }
        // Reports the share way, then the detailed share_click_way event.
        EventReporter.reportPlanShare(context, way);
        HashMap<String, String> event = new HashMap<String, String>();
        // A statistics id set with initSensorData overrides the content's id for every share until
        // it is set again.
        event.put("conId", StringUtils.isNotEmpty(sensorConId) ? sensorConId : nonNull(content.conId));
        event.put("conType", nonNull(content.conType));
        // A page of zero or less is sent as an empty "from".
        event.put("from", sensorPage > 0 ? String.valueOf(sensorPage) : "");
        event.put("way", way);
        event.put("contentId", nonNull(content.contentId));
        event.put("impressionId", nonNull(content.impressionId));
        EventReporter.reportEvent(context, "share_click_way", event);
        return true;
    }

    /**
     * Statistics values are never null; missing ones are sent as "".
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Must list the same six ids as share(); a new target needs both, or its clicks are dropped.
     */
    private static boolean isShareTarget(int id) {
        return id == R.id.sina_weibo || id == R.id.weixin || id == R.id.weixin_friends || id == R.id.qq
                || id == R.id.qq_zone || id == R.id.copy_url;
    }

    /**
     * Shares the content when a share target is clicked (telling the user when there is no
     * network), then hands every click to more (may be null).
     */
    private View.OnClickListener shareListener(final ShareContent content, final View.OnClickListener more) {
        // The share content is captured when the menu is built, so later changes to the instance's
        // topic fields do not reach an open menu.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (isShareTarget(id)) {
                    // Copying the link works offline; any other target without a network shows a
                    // toast and shares nothing.
                    if (id != R.id.copy_url && !NetworkUtils.isNetworkAvailable(context)) {
                        ToastUtil.showShort(R.string.share_network_error);
                    } else {
                        share(v, content);
                    }
                }
                // Every click, share targets included, then goes to more; the menus' other
                // actions, such as report or delete, depend on it.
                if (more != null) {
                    more.onClick(v);
                }
            }
        };
    }

    /**
     * An empty viewer id never owns, so a signed-out viewer sees the menu as for someone else's
     * video.
     */
    private static boolean isOwn(String suid, String ownerSuid) {
        return StringUtils.isNotEmpty(suid) && suid.equals(ownerSuid);
    }

    /**
     * Only these three relation values count as following; any other value shows "follow".
     */
    private static boolean isFollowing(int relation) {
        return relation == 1 || relation == 3 || relation == 6;
    }

    /**
     * The menu of a video in the home or another feed list. Besides the share targets: "not
     * interested" when the list can drop the video (hasNotLike, home feed), "follow" when the
     * viewer (suid) does not own or follow the author, and "report" for someone else's video.
     * Every click, share targets included, also goes to listener.
     *
     * @param scidCallback the list's callback for the shared video's id; not used by the menu
     */
    public void showHomeListShareMenuDialog(Context context, String suid, POChannel channel, Object scidCallback,
                                            int position, DialogInterface.OnDismissListener dismissListener,
                                            boolean isHome, View.OnClickListener listener, boolean hasNotLike) {
        // A null channel shows no menu.
        if (channel == null) {
            return;
        }
        // Ownership here comes from the suid argument, not the signed-in user.
        boolean own = isOwn(suid, channel.suid);
        // The true flag is passed to VideoMenuDialog's constructor as given.
        VideoMenuDialog dialog = new VideoMenuDialog(context, true);
        // "Not interested" needs the home feed, the list's permission and a video the viewer does
        // not own.
        dialog.setActionVisible(R.id.not_like, isHome && hasNotLike && !own);
        dialog.setActionVisible(R.id.relation_user, !own && !isFollowing(channel.relation));
        dialog.setActionVisible(R.id.report_video, !own);
        // The list position rides on the not_like view's tag so the listener can find the item to
        // drop.
        dialog.setActionTag(R.id.not_like, position);
        // The menu itself only shares; not_like, follow and report clicks reach only listener.
        dialog.setClickListener(shareListener(videoContent(channel), listener));
        // Without a listener the dialog's own dismiss handling is kept.
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.showAt(Gravity.BOTTOM, false);
    }

    /**
     * The menu of a video in a user's page: the share targets and, for the viewer's own video,
     * "delete" (its view carries the list position as tag). Delete clicks go to deleteListener.
     *
     * @param scidCallback the list's callback for the shared video's id; not used by the menu
     */
    public void showMyPageListShareMenuDialog(Context context, String suid, POChannel channel, Object scidCallback,
                                              int position, DialogInterface.OnDismissListener dismissListener,
                                              final View.OnClickListener deleteListener) {
        if (channel == null) {
            return;
        }
        // Ownership comes from the signed-in user, and the suid argument is not consulted.
        boolean own = isOwn(VideoApplication.getCurrentSuid(), channel.suid);
        VideoMenuDialog dialog = new VideoMenuDialog(context, true);
        dialog.setActionVisible(R.id.video_delete, own);
        dialog.setActionVisible(R.id.report_video, !own);
        // The delete view's tag is the list position, so deleteListener knows which item to
        // remove.
        dialog.setActionTag(R.id.video_delete, position);
        final POChannel target = channel;
        // The inner listener handles delete and report; shareListener calls it for every click.
        dialog.setClickListener(shareListener(videoContent(channel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.video_delete) {
                    // Delete clicks are ignored when no deleteListener is given.
                    if (deleteListener != null) {
                        deleteListener.onClick(v);
                    }
                } else if (v.getId() == R.id.report_video) {
                    // The report is sent with the current token, and the success toast appears at
                    // once without waiting for the answer.
                    reportVideo(target.scid, VideoApplication.getToken());
                    ToastUtil.showShort(R.string.report_video_success);
                }
            }
        }));
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.showAt(Gravity.BOTTOM, false);
    }

    /**
     * The share menu of a video made for a reward: it links to the video and its text names the
     * reward it joins.
     *
     * @param scidCallback the list's callback for the shared video's id; not used by the menu
     */
    public void showShareRewardVideoDialog(String suid, POChannel channel, Object scidCallback, int position,
                                           DialogInterface.OnDismissListener dismissListener, PORewardUpload reward,
                                           View.OnClickListener listener) {
        if (channel == null) {
            return;
        }
        // Starts from the video's content, then takes the reward's text and statistics when a
        // reward is given.
        ShareContent content = videoContent(channel);
        if (reward != null) {
            // A missing reward description is formatted as "".
            String rewardDesc = reward.rewardDesc == null ? "" : reward.rewardDesc;
            content.desc = context.getString(R.string.share_reward_video_desc, rewardDesc);
            content.weiboText = clip(context.getString(R.string.share_reward_video_weibo, rewardDesc));
            // Statistics count the share as the reward's (type 4) instead of the video's.
            content.conId = reward.rewardId;
            content.conType = "4";
        }
        // The false flag is passed to VideoMenuDialog as given.
        VideoMenuDialog dialog = new VideoMenuDialog(context, false);
        // Every click also goes to listener.
        dialog.setClickListener(shareListener(content, listener));
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.showAt(Gravity.BOTTOM, false);
    }

    /** After an upload: offers to share the new video (thumb: its local cover). */
    public void showUploadSucDialog(String suid, POChannel channel, String thumb) {
        // No reward id, so the plain upload text and title are used.
        showUploadSucDialog(suid, channel, thumb, null);
    }

    /**
     * After an upload: offers to share the new video (thumb: its local cover); with a reward id the
     * text names the reward the video was made for.
     */
    public void showUploadSucDialog(String suid, POChannel channel, String thumb, String rewardId) {
        // A dialog cannot be shown on a finishing activity, so nothing happens then.
        if (channel == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        ShareContent content = videoContent(channel);
        // The local cover is used only when the channel has no picture yet, and loadThumb reads
        // such a path as a file.
        if (StringUtils.isNotEmpty(thumb) && StringUtils.isEmpty(channel.getPic())) {
            content.image = thumb;
        }
        VideoMenuDialog dialog = new VideoMenuDialog(context, false);
        // With a reward id, the Weibo text and statistics refer to the reward (type 4), and the
        // menu gets the reward title.
        if (StringUtils.isNotEmpty(rewardId)) {
            content.weiboText = clip(context.getString(R.string.share_upload_reward_weibo));
            content.conId = rewardId;
            content.conType = "4";
            dialog.setMenuTitle(context.getString(R.string.upload_success_share_reward));
        } else {
            dialog.setMenuTitle(context.getString(R.string.upload_success_share));
        }
        // There is no extra listener, so only the share targets react.
        dialog.setClickListener(shareListener(content, null));
        dialog.showAt(Gravity.BOTTOM, false);
    }

    /** The share menu of a user's page (share.link_url, share.img, share.title, share.desc). */
    public void showShareMyPageMenuDialog(Activity activity, POShare share, POUser user) {
        // Without an activity or share data, no menu is shown.
        if (activity == null || share == null) {
            return;
        }
        ShareContent content = new ShareContent();
        content.url = share.link_url;
        content.title = share.title;
        content.desc = share.desc;
        content.image = share.img;
        // Only the title goes into the Weibo text; the link is sent separately.
        content.weiboText = clip(share.title);
        // Type 2 with the user's suid, or "" without a user.
        content.conId = user != null ? user.suid : "";
        content.conType = "2";
        ShareDialog dialog = new ShareDialog(activity);
        dialog.setClickListener(shareListener(content, null));
        dialog.showWithGravity(Gravity.BOTTOM);
    }

    /**
     * The share menu of a topic. Its Weibo text names the topic and, when SHARE_WEIBO_TYPE is 1,
     * links to the first videos given with setWeiboShareShortUrl and tells how many there are.
     */
    public void showTopicShareMenuDialog(Activity activity, POTopic topic, String headIcon,
                                         DialogInterface.OnDismissListener dismissListener) {
        if (activity == null || topic == null) {
            return;
        }
        // The topic field is preferred over the title; if both are null, the name is "".
        String name = StringUtils.isNotEmpty(topic.topic) ? topic.topic : topic.title;
        ShareContent content = new ShareContent();
        content.url = TOPIC_SHARE_URL + topic.stpid + ".htm";
        content.title = activity.getString(R.string.share_topic_title, name == null ? "" : name);
        // Without topic info, the description repeats the title.
        content.desc = StringUtils.isNotEmpty(topic.info) ? topic.info : content.title;
        // A given head icon replaces the topic's picture.
        content.image = StringUtils.isNotEmpty(headIcon) ? headIcon : topic.pic;
        StringBuilder weibo = new StringBuilder(content.title);
        // Videos are linked only when the type is 1 and the stored videos belong to this topic.
        if (SHARE_WEIBO_TYPE == 1 && topic.stpid != null && topic.stpid.equals(shareTopicId)) {
            // A total of zero or less is left out.
            if (videoTotal > 0) {
                weibo.append(' ').append(activity.getString(R.string.share_topic_video_total, videoTotal));
            }
            for (POChannel channel : sharePoChannel) {
                String link = " " + VIDEO_SHARE_URL + channel.scid + ".htm";
                // Each link must leave room for the topic link and a separator. With a
                // 30-character text, a 40-character topic link and 30-character video links, the
                // first gives 101 and the second 131, but the third would give 161 and stops the
                // loop even if later links are shorter.
                if (weibo.length() + link.length() + content.url.length() + 1 > WEIBO_MAX) {
                    break;
                }
                weibo.append(link);
            }
        }
        // The title part is not clipped here, unlike the other menus.
        content.weiboText = weibo.toString();
        content.conId = topic.stpid;
        // Type 3 with the topic's stpid.
        content.conType = "3";
        ShareDialog dialog = new ShareDialog(activity);
        // Topic menus pass no extra listener, so only share targets react.
        dialog.setClickListener(shareListener(content, null));
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.showWithGravity(Gravity.BOTTOM);
    }
}
