/*
 * Gives read-only access to a latest-messages reply that Gson builds. The outer object holds a
 * result, and the result holds the session and the message list; each message exposes four values
 * through getters. Gson sets the private fields by reflection, so the classes need no setters or
 * constructors. Any key missing from the reply leaves null or 0.
 */
package com.yixia.videoeditor.po.PrivateMessage;

import com.yixia.videoeditor.po.POMessageSessionBean;

import java.util.List;

/**
 * Reply of message_latest.json, read with Gson:
 * <pre>
 * {"status": 200, "result": {
 *   "session": {"contact_user": {"suid": "...", "icon": "...", "talent_v": 0}},
 *   "list": [{"smid": "...", "suid": "...", "content": "...", "create_time": 1500000000}]}}
 * </pre>
 * The session has the same form as in {@link POMessageSessionBean}, so it reuses that bean.
 * The list holds the conversation's messages; suid is the sender of each, create_time is in
 * seconds (10 digits) or milliseconds (13 digits).
 */
public class POMessageLast {

    /**
     * Null when the reply has no result object, so callers must check it before they ask for the
     * session or the list.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private POMessageSessionBean.SessionBean session;
        private List<MessageBean> list;

        public POMessageSessionBean.SessionBean getSession() {
            return session;
        }

        public List<MessageBean> getList() {
            return list;
        }
    }

    public static class MessageBean {
        private String smid;
        private String suid;
        private String content;
        /**
         * Read as a long, so a 13-digit millisecond value such as 1500000000000 fits without
         * overflow.
         */
        private long create_time;

        public String getSmid() {
            return smid;
        }

        public String getSuid() {
            return suid;
        }

        public String getContent() {
            return content;
        }

        public long getCreate_time() {
            return create_time;
        }
    }
}
