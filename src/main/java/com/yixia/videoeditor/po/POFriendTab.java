/*
 * Holds one tab's id and label exactly as passed to the constructor, and checks neither.
 */
package com.yixia.videoeditor.po;

/**
 * A tab of the find-people page; id selects the list the tab shows ("" for the home tab).
 */
public class POFriendTab {

    public String id;
    public String name;

    public POFriendTab(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
