/*
 * Client calls for the bonus feature: listing rewards and their videos, loading one reward's
 * detail, acting on a video within a reward, and creating and checking payment orders. Reads go
 * through request on paths under getApiBaseUrl() and are parsed field by field with org.json into
 * the PO reward classes. Any exception is logged, and the method returns null or whatever it had
 * built up to that point. Payment calls go to fixed HTTPS endpoints through requestWithOption, and
 * requestSafely turns an offline device or a request exception into a JSON string resource instead
 * of a throw.
 */
package com.yixia.videoeditor.api;

import android.content.Context;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.Reward.POReward;
import com.yixia.videoeditor.po.Reward.PORewardDetail;
import com.yixia.videoeditor.po.Reward.PORewardList;
import com.yixia.videoeditor.po.Reward.PORewardRasisrInfo;
import com.yixia.videoeditor.po.Reward.PORewardUpload;
import com.yixia.videoeditor.po.Reward.PORewardVideo;
import com.yixia.videoeditor.po.Reward.PORewardVideos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardApi extends HttpUtils {

    private static Map<String, String> paramCache = new HashMap<String, String>();

    /**
     * 获取奖金列表
     *
     * @param isJoined    是否参加的奖金
     * @param isPublished 是否发起的奖金
     * @param getAll      排序类型
     * @param pageIndex   当前页
     * @param pageSize    每页条数
     */
    public static PORewardList getRewardList(Context context,
                                             String token,
                                             boolean isJoined,
                                             boolean isPublished,
                                             String getAll,
                                             int pageIndex,
                                             int pageSize) {
        // Null on an empty reply, on a reply without a result object, or when an exception hits
        // before po is set; an exception later on returns the partly filled po.
        PORewardList po = null;
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            if (StringUtils.isNotEmpty(token)) {
                params.put("token", token);
            }
            // The flags are checked in order: isJoined wins over isPublished, and getAll is sent
            // as orderType only when both are false.
            if (isJoined) {
                params.put("joinerUid", true);
            } else if (isPublished) {
                params.put("raiserUid", true);
            } else {
                params.put("orderType", getAll);
            }
            params.put("pageIndex", pageIndex);
            params.put("pageSize", pageSize);
            String json = request(getApiBaseUrl() + "getRewardList.json", params);
            if (StringUtils.isNotEmpty(json)) {
                po = new PORewardList();
                JSONObject jsonObject = new JSONObject(json);
                JSONObject jsonResult = jsonObject.optJSONObject("result");
                // total, listSize and totalBonus are set only when present, so absent keys keep
                // the PORewardList defaults.
                if (jsonResult != null) {
                    //设置总数
                    if (jsonResult.has("total")) {
                        po.total = jsonResult.optInt("total");
                    }
                    //此次获取接口返回的列表大小
                    if (jsonResult.has("listSize")) {
                        po.listSize = jsonResult.optInt("listSize");
                    }
                    //总共奖金金额
                    if (jsonResult.has("totalBonus")) {
                        po.totalBonus = jsonResult.optString("totalBonus");
                    }
                    JSONArray jsonArray = jsonResult.optJSONArray("list");
                    // rewardList stays unset when list is missing, but becomes an empty list when
                    // list is an empty array.
                    if (jsonArray != null) {
                        po.rewardList = new ArrayList<POReward>();
                        int len = jsonArray.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject jsonItem = jsonArray.optJSONObject(i);
                            // Entries that are not objects are skipped, so one bad entry does not
                            // end the page.
                            if (jsonItem != null) {
                                POReward item = new POReward();
                                item.srwid = jsonItem.optString("srwid");
                                item.desc = jsonItem.optString("desc");
                                item.totalBonus = jsonItem.optString("totalBonus");
                                item.timeRemain = jsonItem.optLong("timeRemain");
                                item.endTime = jsonItem.optString("endTime");
                                item.startTime = jsonItem.optString("startTime");
                                if (jsonItem.has("displayStatus")) {
                                    item.displayStatus = jsonItem.optInt("displayStatus");
                                }
                                //视频列表
                                if (jsonItem.has("videoList")) {
                                    item.videoThumbnailList = new ArrayList<String>();
                                    JSONArray videoListArray = jsonItem.optJSONArray("videoList");
                                    if (videoListArray != null && videoListArray.length() > 0) {
                                        int itemLen = videoListArray.length();
                                        for (int j = 0; j < itemLen; j++) {
                                            JSONObject videoJson = videoListArray.optJSONObject(j);
                                            JSONObject videoPictureJson = videoJson.optJSONObject("pic");
                                            if (videoPictureJson != null) {
                                                String thumbnailBase = videoPictureJson.optString("base");
                                                String thumbnailPath = videoPictureJson.optString("m");
                                                // The thumbnail path is base and m joined with no
                                                // separator, e.g. base "img/" and m "a.jpg" give
                                                // "img/a.jpg"; a missing part adds an empty string.
                                                String fullThumbnailPath = thumbnailBase + thumbnailPath;
                                                item.videoThumbnailList.add(fullThumbnailPath);
                                            }
                                        }
                                    }
                                }
                                //视频数
                                item.videoSum = jsonItem.optString("videoSum");
                                //我的奖金
                                item.myBonus = jsonItem.optString("myBonus");
                                //排名
                                item.rank = jsonItem.optString("rank");
                                // raiserInfo is filled only when the key exists, and missing
                                // fields take the optString, optInt and optBoolean defaults; the
                                // same mapping is repeated in getRewardDetail, so a new raiser
                                // field must be added in both places.
                                if (jsonItem.has("raiserInfo")) {
                                    JSONObject raiserJson = jsonItem.optJSONObject("raiserInfo");
                                    item.raiserInfo = new PORewardRasisrInfo();
                                    item.raiserInfo.suid = raiserJson.optString("suid");
                                    item.raiserInfo.loginName = raiserJson.optString("loginName");
                                    item.raiserInfo.nick = raiserJson.optString("nick");
                                    item.raiserInfo.icon = raiserJson.optString("icon");
                                    item.raiserInfo.oldIcon = raiserJson.optString("oldIcon");
                                    item.raiserInfo.v = raiserJson.optBoolean("v");
                                    item.raiserInfo.org_v = raiserJson.optInt("org_v");
                                    item.raiserInfo.topNum = raiserJson.optString("topNum");
                                    item.raiserInfo.info = raiserJson.optString("info");
                                    item.raiserInfo.status = raiserJson.optString("status");
                                    item.raiserInfo.gold = raiserJson.optString("gold");
                                    item.raiserInfo.talentV = raiserJson.optString("talentV");
                                    item.raiserInfo.talentName = raiserJson.optString("talentName");
                                }
                                po.rewardList.add(item);
                            }
                        }
                    }
                } else {
                    // A reply without a result object gives null rather than an empty
                    // PORewardList.
                    po = null;
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return po;
    }

    /**
     * 获取奖金视频列表
     *
     * @param getAll    过滤条件
     * @param pageIndex 当前页
     * @param pageSize  每页条数
     */
    public static PORewardVideos getRewardVideos(Context context,
                                                 String token,
                                                 String srwid,
                                                 String getAll,
                                                 int pageIndex,
                                                 int pageSize) {
        // Same request with no upload record, so rewardUpload is null on every returned video.
        return getRewardVideosWithUpload(context, token, srwid, getAll, pageIndex, pageSize, null);
    }

    /**
     * 获取奖金视频列表
     *
     * @param uploadRecord 上传记录
     */
    public static PORewardVideos getRewardVideosWithUpload(Context context,
                                                           String token,
                                                           String srwid,
                                                           String getAll,
                                                           int pageIndex,
                                                           int pageSize,
                                                           PORewardUpload uploadRecord) {
        // Null on an empty reply, on a reply without a result object, or when an exception hits
        // before po is set.
        PORewardVideos po = null;
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            if (StringUtils.isNotEmpty(token)) {
                params.put("token", token);
            }
            params.put("srwid", srwid);
            params.put("filter", getAll);
            params.put("pageIndex", pageIndex);
            params.put("pageSize", pageSize);
            String json = request(getApiBaseUrl() + "getRewardVideos.json", params);
            if (StringUtils.isNotEmpty(json)) {
                po = new PORewardVideos();
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject != null) {
                    JSONObject jObjResult = jsonObject.optJSONObject("result");
                    if (jObjResult != null) {
                        JSONArray jsonArray = jObjResult.optJSONArray("list");
                        if (jObjResult.has("listSize")) {
                            po.listSize = jObjResult.optInt("listSize");
                        }
                        List<PORewardVideo> poListOuter = new ArrayList<PORewardVideo>();
                        //解析POVideo
                        if (jsonArray != null) {
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject jsonItem = jsonArray.optJSONObject(i);
                                if (jsonItem != null) {
                                    PORewardVideo poItem = null;
                                    // Only entries that have a channel key become a PORewardVideo;
                                    // the rest are dropped without notice.
                                    if (jsonItem.has("channel")) {
                                        poItem = new PORewardVideo(jsonItem);
                                    }
                                    if (poItem != null) {
                                        //设置赏金
                                        poItem.bonus = jsonItem.optString("bonus");
                                        //设置上传记录
                                        poItem.rewardUpload = uploadRecord;
                                        //取视频的排名
                                        poItem.rank = jsonItem.optString("rank");
                                        // exp and favourite are set only when present, so
                                        // PORewardVideo keeps its defaults otherwise.
                                        if (jsonItem.has("exp")) {
                                            poItem.exp = jsonItem.optBoolean("exp");
                                        }
                                        //是否收藏
                                        if (jsonItem.has("favourite")) {
                                            poItem.favourite = jsonItem.optBoolean("favourite");
                                        }
                                    }
                                    if (poItem != null) {
                                        poListOuter.add(poItem);
                                    }
                                }
                            }
                        }
                        if (poListOuter != null) {
                            // list is assigned whenever result exists, so it is an empty list
                            // rather than null when no entry qualified.
                            po.list = poListOuter;
                        }
                    } else {
                        // As in getRewardList, a reply without a result object gives null.
                        po = null;
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return po;
    }

    /**
     * 获取奖金详情
     */
    public static PORewardDetail getRewardDetail(Context context,
                                                 String token,
                                                 String srwid) {
        // Null on an empty reply or when the reply has no result key.
        PORewardDetail detail = null;
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            if (StringUtils.isNotEmpty(token)) {
                params.put("token", token);
            }
            params.put("srwid", srwid);
            String json = request(getApiBaseUrl() + "getRewardDetail.json", params);
            if (StringUtils.isNotEmpty(json)) {
                JSONObject jObj = new JSONObject(json);
                if (jObj != null) {
                    if (jObj.has("result")) {
                        JSONObject jsonResult = jObj.optJSONObject("result");
                        if (jObj != null) {
                            detail = new PORewardDetail();
                            // srwid is copied from the argument, not read from the reply.
                            detail.srwid = srwid;
                            detail.startTime = jsonResult.optString("startTime");
                            detail.endTime = jsonResult.optString("endTime");
                            detail.timeRemains = jsonResult.optLong("timeRemains");
                            detail.desc = jsonResult.optString("desc");
                            detail.totalBonus = jsonResult.optString("totalBonus");
                            if (jsonResult.has("displayStatus")) {
                                detail.displayStatus = jsonResult.optInt("displayStatus");
                            }
                            detail.myVideoCnt = jsonResult.optInt("myVideoCnt");
                            detail.totalVideoCnt = jsonResult.optInt("totalVideoCnt");
                            if (jsonResult.has("coverMedium")) {
                                detail.coverMedium = jsonResult.optString("coverMedium");
                            }
                            // Each topic is wrapped in hash marks, e.g. "cats" becomes "#cats#";
                            // topicinfo stays null when the array is missing or empty.
                            if (jsonResult.has("topicinfo")) {
                                JSONArray topicInfoArray = jsonResult.optJSONArray("topicinfo");
                                if (topicInfoArray != null && topicInfoArray.length() > 0) {
                                    detail.topicinfo = new ArrayList<String>();
                                    for (int i = 0; i < topicInfoArray.length(); i++) {
                                        String topText = topicInfoArray.getString(i);
                                        if (topText != null) {
                                            detail.topicinfo.add("#" + topText + "#");
                                        }
                                    }
                                }
                            }
                            // type and data are copied from href only when each key is present.
                            if (jsonResult.has("href")) {
                                JSONObject hrefJson = jsonResult.optJSONObject("href");
                                if (hrefJson.has("type")) {
                                    detail.type = hrefJson.optString("type");
                                }
                                if (hrefJson.has("data")) {
                                    detail.data = hrefJson.optString("data");
                                }
                            }
                            // Same raiser field mapping as in getRewardList; keep both in step.
                            if (jsonResult.has("raiserInfo")) {
                                JSONObject raiserJson = jsonResult.optJSONObject("raiserInfo");
                                detail.raiserInfo = new PORewardRasisrInfo();
                                detail.raiserInfo.suid = raiserJson.optString("suid");
                                detail.raiserInfo.loginName = raiserJson.optString("loginName");
                                detail.raiserInfo.nick = raiserJson.optString("nick");
                                detail.raiserInfo.icon = raiserJson.optString("icon");
                                detail.raiserInfo.oldIcon = raiserJson.optString("oldIcon");
                                detail.raiserInfo.v = raiserJson.optBoolean("v");
                                detail.raiserInfo.org_v = raiserJson.optInt("org_v");
                                detail.raiserInfo.topNum = raiserJson.optString("topNum");
                                detail.raiserInfo.info = raiserJson.optString("info");
                                detail.raiserInfo.status = raiserJson.optString("status");
                                detail.raiserInfo.gold = raiserJson.optString("gold");
                                detail.raiserInfo.talentV = raiserJson.optString("talentV");
                                detail.raiserInfo.talentName = raiserJson.optString("talentName");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return detail;
    }

    /**
     * 生成订单
     */
    public static String createPayOrder(HashMap<String, Object> params, int payType) {
        String result = null;
        // payType 10 and 11 choose between the two order endpoints; any other value returns null
        // without a request.
        if (payType == 10) {
            // 微信支付
            result = createWeixinOrder(params);
        } else if (payType == 11) {
            // 支付宝
            result = createAlipayOrder(params);
        }
        return result;
    }

    /**
     * 请求服务器，统一下单
     */
    private static String createWeixinOrder(HashMap<String, Object> params) {
        String url = "https://pay.miaopai.com/m/weixin_unified_order.json";
        return requestWithOption(url, params, true);
    }

    /**
     * 请求服务器 支付宝支付
     */
    private static String createAlipayOrder(HashMap<String, Object> params) {
        String url = "https://pay.miaopai.com/m/alipay_unified_order.json";
        return requestWithOption(url, params, true);
    }

    /**
     * 确认是否订单支付成功
     */
    public static String queryOrder(HashMap<String, Object> params) {
        // Goes through requestSafely, so a failed check yields one of the fallback JSON strings
        // instead of an exception.
        return requestSafely("https://pay.miaopai.com/m/query_order.json", params);
    }

    /**
     * 安全请求，捕获请求时的异常做相应返回
     */
    public static String requestSafely(String url, HashMap<String, Object> params) {
        // Returns "" when VideoApplication has no instance; offline returns the
        // network_error_msg_json resource, and a request exception returns
        // checkorder_timeout_msg_json, so callers parse a string instead of catching.
        String result = "";
        if (null != VideoApplication.getInstance()) {
            if (NetworkUtils.isNetworkAvailable(VideoApplication.getInstance())) {
                HashMap<String, Object> tmp = params;
                // A null params map is replaced with an empty one before the request is made.
                if (tmp == null)
                    tmp = new HashMap<String, Object>();
                try {
                    result = requestWithOption(url, tmp, true);
                } catch (Exception e) {
                    if (Logger2.isDebugEnabled())
                        Logger2.logStackTrace(e);
                    result = VideoApplication.getInstance() == null ? ""
                            : VideoApplication.getInstance().getString(R.string.checkorder_timeout_msg_json);
                }

            } else {
                result = VideoApplication.getInstance() == null ? ""
                        : VideoApplication.getInstance().getString(R.string.network_error_msg_json);
            }
        }
        return result;
    }

    /**
     * 赏金视频操作
     *
     * @param op 0 收藏，1 取消收藏，2 淘汰
     */
    public static String operateRewardChannel(String token,
                                              String srwid,
                                              String scid,
                                              int op) {
        // Returns "" if building the parameters or posting throws.
        String json = "";
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            if (StringUtils.isNotEmpty(token)) {
                params.put("token", token);
            }
            params.put("srwid", srwid);
            params.put("scid", scid);
            // op values other than 0, 1 and 2 send the request with no action parameter.
            switch (op) {
                //收藏
                case 0:
                    params.put("action", "post_favor");
                    break;

                //取消收藏
                case 1:
                    params.put("action", "delete_favor");
                    break;

                //淘汰
                case 2:
                    params.put("action", "eliminate");
                    break;
            }
            String urlRequest = getApiBaseUrl() + "reward_channel_operation.json";
            // Unlike the reads in this class, this call goes through post rather than request.
            json = post(urlRequest, params);
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return json;
    }
}
