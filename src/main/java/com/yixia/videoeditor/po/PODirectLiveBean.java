/*
 * Holds the live list reply in the form Gson fills it: the outer data object wraps the list.
 */
package com.yixia.videoeditor.po;

import java.util.List;

import tv.xiaoka.base.bean.YZBLiveBean;

/**
 * Gson form of the live_list.json reply: {"data":{"list":[live, ...]}}.
 */
public class PODirectLiveBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * This is null, not empty, when the reply has no "list" key, so check it before iterating.
         */
        private List<YZBLiveBean> list;

        public List<YZBLiveBean> getList() {
            return list;
        }
    }
}
