/*
 * Pairs a numeric reply status with a list of play addresses; the getter and setter hand over the
 * list reference as given, without copying it or checking it for null.
 */
package com.yixia.videoeditor.po;

import java.util.List;

/**
 * Result of a play address request: the response status (1000 when the body was not valid JSON)
 * and the play addresses, best first. The list is null when the server returned none.
 */
public class POVideoPlayList {

    public int status;

    private List<POVideoPlay> list;

    public List<POVideoPlay> getList() {
        return list;
    }

    public void setList(List<POVideoPlay> list) {
        this.list = list;
    }
}
