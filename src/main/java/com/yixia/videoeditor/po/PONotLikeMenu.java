/*
 * Holds one reason's id, label and selected flag as public fields. isSelected starts false.
 */
package com.yixia.videoeditor.po;

/**
 * A reason offered in the "not interested" dialog; the ids of the selected reasons are sent to the
 * server.
 */
public class PONotLikeMenu {

    public String id;
    public String name;
    public boolean isSelected;
}
