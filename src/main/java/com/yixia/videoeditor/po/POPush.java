/*
 * Holds today's push list in the form Gson fills it. The entry class declares no fields, so Gson
 * skips every key in each entry and only the number of entries carries information.
 */
package com.yixia.videoeditor.po;

import java.util.List;

/**
 * Reply of push_list_today.json, read with Gson: {"status": 200, "result": {"list": [...]}},
 * the announcements pushed today.
 */
public class POPush {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<PushListBean> list;

        public List<PushListBean> getList() {
            return list;
        }

        /** One announcement; no caller reads its fields yet. */
        public static class PushListBean {
        }
    }
}
