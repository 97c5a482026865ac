/*
 * Plain data holder with public fields and no parsing, database mapping or behaviour of its own.
 */
package com.yixia.videoeditor.po;

/**
 * A user suggested while typing a search (search_hint.json "data" entries).
 */
public class POSearchHint {

    public String nick;
    public String suid;
    public String icon;
    /** Verified badge kind, as for users. */
    public int talent_v;
    public int fans;
    public boolean specialShow;
}
