/*
 * Holds a version-check reply as public fields that a parser sets. It also keeps one static vendor
 * name that every instance shares.
 */
package com.yixia.videoeditor.po;

import java.io.Serializable;

/**
 * The reply of the version check (ver.json), filled by ResponseParser.parseVersion: the newest
 * version number, where to download it, whether the update is forced and the texts shown for it.
 */
public class Version implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Vendor (channel) name sent with the version check; matches the update_oem string. */
    public static String oem = "default";

    public int status;
    public String msg;
    /** Version code of the newest release. */
    public int ver;
    /** Download address of the newest package. */
    public String location;
    /** Whether the user must update; the dialog then has no close button. */
    public boolean force;
    /** Update notes shown in the dialog and notification. */
    public String text;
    public String message;
    public boolean debug;
    /** From the "info" object: picture, description and type of the update prompt. */
    public String pic;
    public String desc;
    public int type;
}
