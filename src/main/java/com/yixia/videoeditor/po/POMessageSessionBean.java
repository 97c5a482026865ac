/*
 * Mirrors the conversation list reply as nested Gson holders with private fields and getters only.
 * The field names fix the shape, so contact_user, talent_v and create_time must match the JSON
 * keys exactly. Any level missing from the reply stays null, so a caller must check each step from
 * result down to the unread messages.
 */
package com.yixia.videoeditor.po;

import java.util.List;

/**
 * Reply of message_session_list.json, read with Gson:
 * <pre>
 * {"status": 200, "result": {"list": [
 *   {"session": {"contact_user": {"suid": "...", "nick": "...", "icon": "...",
 *                                                "v": false, "talent_v": 0}},
 *    "unread": {"list": [{"content": "...", "create_time": "1500000000"}]}}]}}
 * </pre>
 * Each entry is one conversation with its other party and its unread messages, newest first.
 */
public class POMessageSessionBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    /**
     * One entry per conversation, in the order of the reply.
     */
    public static class ResultBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }
    }

    /**
     * Pairs one conversation's contact with its unread messages. Either part is null when its key
     * is missing.
     */
    public static class ListBean {
        private SessionBean session;
        private UnreadBean unread;

        public SessionBean getSession() {
            return session;
        }

        public UnreadBean getUnread() {
            return unread;
        }
    }

    public static class SessionBean {
        private ContactUserBean contact_user;

        public ContactUserBean getContact_user() {
            return contact_user;
        }
    }

    /**
     * v and talent_v are read as a boolean and an int under their JSON names.
     */
    public static class ContactUserBean {
        private String suid;
        private String nick;
        private String icon;
        private boolean v;
        private int talent_v;

        public String getSuid() {
            return suid;
        }

        public String getNick() {
            return nick;
        }

        public String getIcon() {
            return icon;
        }

        public boolean isV() {
            return v;
        }

        public int getTalent_v() {
            return talent_v;
        }
    }

    public static class UnreadBean {
        private List<MessageBean> list;

        public List<MessageBean> getList() {
            return list;
        }
    }

    /**
     * The time stays text, so the reader decides its unit. For example, "1500000000" has ten
     * digits and is seconds, so it becomes 1500000000000 in milliseconds.
     */
    public static class MessageBean {
        private String content;
        /** Seconds or milliseconds as text. */
        private String create_time;

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
