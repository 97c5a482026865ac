/*
 * Loads one page of the home channel feed over HTTP and parses it into a FeedResult. loadFeed
 * builds the request parameters (token, page size 20, paging, and the first-start and channel
 * flags), sends them, and rejects any reply without status 200. It stores a channel expiry time
 * the first time the server supplies one, and on refresh it caches the raw JSON. The state shared
 * between calls lives in preferences under "appstartfirst", "homepage_channel_recommend" and
 * "cache_homepage".
 */
package com.yixia.videoeditor.home.feed;

import android.content.Context;

import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.result.FeedResult;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 首页频道数据加载类
 *
 */
public class HomeFeedLoader {

    /**
     * 逻辑：
     * appstartfirst：表示第一次启动，首页传first=1&channel_show=1
     * 非第一次启动时：如果没有达到过期时间，首页传first=0&channel_show=1
     * 非第一次启动时：如果已经达到过期时间，首页传first=0&channel_show=0
     */
    public FeedResult loadFeed(Context context, String userId, long lastTime,
                               int refresh, int page) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // An empty string is sent when there is no token, so the key is always present.
        params.put("token", StringUtils.isNotEmpty(VideoApplication.getToken()) ? VideoApplication.getToken() : "");
        params.put("per", 20);
        params.put("refresh", refresh);

        // lastid is only sent after the first page.
        if (StringUtils.isNotEmpty(userId) && page > 1)
            params.put("lastid", userId);

        if (page == 1) {
            params.put("sinaad", 1);
            params.put("pname", "com.yixia.videoeditor");
        }

        if (lastTime != 0) {
            params.put("lasttime", lastTime);
        }

        params.put("page", page);
        params.put("unique_id", DeviceUtils.getAndroidId(VideoApplication.getAppContext()));

        // Expiry in milliseconds; 0 when none is stored, which later selects channel_show=0.
        long expire = PreferenceUtils.getLong("homepage_channel_recommend", 0L);
        if (PreferenceUtils.getBoolean("appstartfirst", true)) {
            // Cleared before the request is made, so the first start is used up even if the
            // request then fails.
            PreferenceUtils.putBoolean("appstartfirst", false);
            //第一次启动
            params.put("first", 1);
            params.put("channel_show", 1);
        } else {
            if (expire >= System.currentTimeMillis()) {
                //没有达到过期时间，首页传first=0&channel_show=1
                params.put("first", 0);
                params.put("channel_show", 1);
            } else if (expire < System.currentTimeMillis()) {
                //已经达到过期时间，首页传first=0&channel_show=0
                params.put("first", 0);
                params.put("channel_show", 0);
            }
        }

        String url = "https://c.feedserver.example/m/v7_hot_channel.json";

        String json = HttpUtils.request(url, params);

        FeedResult result = null;
        if (StringUtils.isNotEmpty(json)) {
            JSONObject response = new JSONObject(json);

            if (!response.has("status")
                    || response.optInt("status") != 200) {
                // A missing or non-200 status throws, before any expiry or cache is written.
                throw new Exception("ignore");
            }

            //获取到过期时间
            try {
                if (response.has("channel_extend")) {
                    JSONObject jsonObject = response.optJSONObject("channel_extend");
                    if (jsonObject.has("expire_time")) {
                        long deadTime = jsonObject.optLong("expire_time");
                        long had = PreferenceUtils.getLong("homepage_channel_recommend", 0L);
                        // Written only if no expiry is stored yet; expire_time is treated as
                        // seconds, so 3600 stores now plus 3,600,000 ms.
                        if (had == 0) {
                            PreferenceUtils.putLong("homepage_channel_recommend", deadTime * 1000 + System.currentTimeMillis());
                        }
                    }
                }
            } catch (Exception e) {

            }

            result = new FeedResult();
            result.parse(response);
            // Only a refresh replaces the cached JSON; an empty reply skips all this and returns
            // null.
            if (refresh == 1) {
                PreferenceUtils.remove(new String[]{"cache_homepage"});
                PreferenceUtils.putString("cache_homepage", json);
            }
        }
        return result;
    }

}
