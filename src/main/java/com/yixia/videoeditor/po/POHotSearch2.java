/*
 * Holds the hot search keywords in the form Gson fills them. Each entry exposes title, type and
 * data read-only through getters.
 */
package com.yixia.videoeditor.po;

import java.util.List;

/**
 * Gson form of the hot search keywords (keywords_recommend.json "result"):
 * {"list":[{"title":"...","type":"topic","data":"stpid"}, ...]}.
 */
public class POHotSearch2 {

    /**
     * This is null rather than empty when the reply has no "list" key.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One hot keyword. A "topic" entry opens the topic whose id is data; any other type searches
     * for title.
     */
    public static class ListBean {
        private String title;
        private String type;
        private String data;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getData() {
            return data;
        }
    }
}
