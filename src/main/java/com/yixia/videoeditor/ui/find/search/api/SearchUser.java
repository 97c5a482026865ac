/*
 * A read-only Gson model: Gson sets the fields by reflection from JSON keys of the same names,
 * which is why talent_v keeps its underscore, and the getters return them unchanged. Absent
 * numbers read as 0, which for talent_v means no badge, and absent strings stay null.
 */
package com.yixia.videoeditor.ui.find.search.api;

/**
 * One user found by a search (Gson form of an entry of v3Search.json's result.user.list, or of its
 * result.user.specialUser). The parts of the nickname that matched the keyword come marked as
 * {@code <<<part>>>}.
 */
public class SearchUser {

    private String suid;
    private String nickname;
    private String icon;
    private int videoCount;
    private int fansCount;
    /** 1 for a yellow (personal) verified badge, 2 for a blue (organisation) one, else none. */
    private int talent_v;

    public String getSuid() {
        return suid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIcon() {
        return icon;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getTalent_v() {
        return talent_v;
    }
}
