/*
 * A read-only Gson model of one video hit: Gson sets the private fields from JSON keys of the same
 * names, and the getters only return them. playTime and playCount are long, so a missing value
 * reads as 0, while missing strings stay null.
 */
package com.yixia.videoeditor.ui.find.search.api;

/**
 * One video found by a search (Gson form of an entry of v3Search.json's result.channel.list). The
 * parts of the title that matched the keyword come marked as {@code <<<part>>>}.
 */
public class SearchVideo {

    private String scid;
    private String title;
    /** Cover address. */
    private String icon;
    /** Length of the video in seconds. */
    private long playTime;
    private long playCount;
    /** Nickname of the author. */
    private String nickname;

    public String getScid() {
        return scid;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public long getPlayTime() {
        return playTime;
    }

    public long getPlayCount() {
        return playCount;
    }

    public String getNickname() {
        return nickname;
    }
}
