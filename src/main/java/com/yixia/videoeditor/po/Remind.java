/*
 * Gathers the remind reply into ten counters, two unread totals and a set of switches and limits,
 * all public fields that a parser sets. Every counter is an Item, and the fans counter extends
 * Item to name the newest fan as well. All counters are created with the object, so a fresh Remind
 * reads as all zeros rather than nulls. Each nested class carries its own serialization id because
 * the whole object is Serializable.
 */
package com.yixia.videoeditor.po;

import java.io.Serializable;

/**
 * The reminder counts and switches of the remind reply (v4_remind.json), filled by
 * ResponseParser.parseRemind. Each counter object is always present, so callers can read its cnt
 * without a null check; counters the reply leaves out stay at 0. The application keeps the current
 * Remind and saves it as JSON in the preferences.
 */
public class Remind implements Serializable {
    private static final long serialVersionUID = 1L;

    /** One counter of the reply: {"cnt": 3, "text": "...", "action": "...", "data": "..."}. */
    public static class Item implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Stays 0 for a counter the parser leaves untouched.
         */
        public int cnt;
        public String text;
        public String action;
        public String data;
    }

    /** The fans counter, which also names the newest fan ("fan" object). */
    public static class Fans extends Item {
        private static final long serialVersionUID = 1L;

        public String suid;
        public String loginName;
        public String nick;
        public String icon;
        public String v;
    }

    /**
     * Declared as Fans so that the newest fan's details sit beside the count; the other nine
     * counters are plain Item.
     */
    public Fans fans = new Fans();
    public Item sysMessage = new Item();
    public Item like = new Item();
    public Item atMessage = new Item();
    public Item newFriend = new Item();
    public Item feed = new Item();
    public Item comment = new Item();
    public Item talent = new Item();
    public Item weiboFriend = new Item();
    public Item forward = new Item();

    /** Total of the message badges; the message screen lowers it as badges are cleared. */
    public int messageCnt;
    /** Unread private messages ("unread_msg_cnt"). */
    public int unreadMsgCnt;

    /** The client's address as the server sees it ("uip"). */
    public String ip;
    public long retry;
    /** Recording time limit in seconds ("time_limit"). */
    public int timeLimit;
    public int userGroup;
    /** ABTesting.ascent_channel. */
    public String abTestRebang;
    /** "open_live_list". */
    public boolean live;
    public int pushAmount;
    public boolean tranferSwitch;
    /** "shotShow". */
    public String mainTypes;
    public boolean face660;
    /** Polling interval of the private chat in seconds ("listen_interval"). */
    public int listenInterval;
    /**
     * The red-packet switches are read separately for each place they apply to, and each stays
     * false until the parser sets it.
     */
    public boolean homepageRedpacketSwitch;
    public boolean bannerRedpacketSwitch;
    public boolean receiveRedPacket;
    public boolean channelRedpacketSwitch;
    public boolean joincastRedpacketSwitch;
    public boolean p2p;
    public boolean xiaomi_getui;
    public boolean userEncourageIcon;
    public boolean userEncourageMenu;
}
