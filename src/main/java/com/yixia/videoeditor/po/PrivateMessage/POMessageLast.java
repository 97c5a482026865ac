package com.yixia.videoeditor.po.PrivateMessage;

import java.util.List;

/**
 * Reply of message_latest.json, read with Gson:
 * <pre>
 * {"status": 200, "result": {
 *   "session": {"contact_user": {"suid": "...", "icon": "...", "talent_v": 0}},
 *   "list": [{"smid": "...", "suid": "...", "content": "...", "create_time": 1500000000}]}}
 * </pre>
 * The list holds the conversation's messages; suid is the sender of each, create_time is in
 * seconds (10 digits) or milliseconds (13 digits).
 */
public class POMessageLast {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private SessionBean session;
        private List<MessageBean> list;

        public SessionBean getSession() {
            return session;
        }

        public List<MessageBean> getList() {
            return list;
        }
    }

    public static class SessionBean {
        private ContactUserBean contact_user;

        public ContactUserBean getContact_user() {
            return contact_user;
        }
    }

    public static class ContactUserBean {
        private String suid;
        private String icon;
        private int talent_v;

        public String getSuid() {
            return suid;
        }

        public String getIcon() {
            return icon;
        }

        public int getTalent_v() {
            return talent_v;
        }
    }

    public static class MessageBean {
        private String smid;
        private String suid;
        private String content;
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
