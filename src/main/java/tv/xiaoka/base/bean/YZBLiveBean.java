/*
 * Bean for one live or replay that Gson both reads from the live service's JSON and writes back
 * out for the live plug-in, so every field name doubles as a JSON key. Callers read status to
 * choose between online and views, and read covers for the picture. Renaming or retyping a field
 * changes the JSON on both paths. The class holds no logic of its own.
 */
package tv.xiaoka.base.bean;

import java.io.Serializable;

/**
 * A live broadcast (or its replay) from the live service. Read with Gson from live_list.json or
 * filled from a "0" (live) feed, and handed to the live plug-in as Gson JSON, so the field names
 * are the JSON keys.
 * <p>
 * status 10 means on air (online is the current audience), anything else a replay (views is the
 * play count). ytypevt is the host's verified badge kind; bgm is the background picture URL;
 * width and height are the cover size.
 */
public class YZBLiveBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies of this bean readable while the field set
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String scid;
    private String nickname;
    private String avatar;
    private String title;
    private String bgm;
    /**
     * praise_count and views are long, so large counters from the JSON fit, while online is an
     * int.
     */
    private long praise_count;
    private long views;
    private int online;
    /**
     * Stays 0 when the JSON has no status, and 0 counts as "anything but 10", so such an entry is
     * treated as a replay.
     */
    private int status;
    private int ytypevt;
    private int width;
    private int height;
    /**
     * Nested object that Gson builds from the JSON's covers object; it stays null when the key is
     * absent, so callers must check it before calling getM().
     */
    private CoverBean covers;

    public String getScid() {
        return scid;
    }

    public void setScid(String scid) {
        this.scid = scid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBgm() {
        return bgm;
    }

    public void setBgm(String bgm) {
        this.bgm = bgm;
    }

    public long getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(long praise_count) {
        this.praise_count = praise_count;
    }

    public long getViews() {
        return views;
    }

    public void setViews(long views) {
        this.views = views;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * ytypevt, width and height have getters but no setters; Gson writes fields directly, so
     * reading JSON still fills them, while a bean built from a feed keeps 0 in each unless
     * something sets the field itself.
     */
    public int getYtypevt() {
        return ytypevt;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public CoverBean getCovers() {
        return covers;
    }

    public void setCovers(CoverBean covers) {
        this.covers = covers;
    }
}
