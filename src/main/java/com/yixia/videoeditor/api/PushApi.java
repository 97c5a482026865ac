/*
 * Fetches today's push list. A token is added only when the user token is non-empty, the reply is
 * mapped with Gson onto POPush, and the inner result list is returned. An empty reply leaves the
 * result null, and any exception, such as a reply without a result object, is printed and also
 * yields null.
 */
package com.yixia.videoeditor.api;

import com.google.gson.Gson;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POPush;

import java.util.HashMap;
import java.util.List;

/**
 * 获取公告的api
 */

public class PushApi extends HttpUtils {

    public static List<POPush.ResultBean.PushListBean> getPushList() {
        List<POPush.ResultBean.PushListBean> pushList = null;
        HashMap<String, Object> params = new HashMap<String, Object>();
        try {
            if (StringUtils.isNotEmpty(VideoApplication.getUserToken())) {
                params.put("token", VideoApplication.getUserToken());
            }
            String json = request(getApiBaseUrl() + "push_list_today.json", params);
            if (StringUtils.isNotEmpty(json)) {
                pushList = new Gson().fromJson(json.toString(), POPush.class).getResult().getList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pushList;
    }

}
