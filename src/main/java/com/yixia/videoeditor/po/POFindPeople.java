/*
 * Groups the user lists of the find-people home page into one object that callers fill field by
 * field. Nothing here builds, copies or checks the lists.
 */
package com.yixia.videoeditor.po;

import java.util.List;

/**
 * The sections of the find-people home page; a section without users stays null.
 */
public class POFindPeople {

    public List<POUser> poSpecialList;
    public List<POUser> poHotList;
    public List<POUser> poNearbyList;
    public List<POUser> poGuessList;
    public List<POUser> poFriendsList;

    public POFindPeople() {
    }
}
