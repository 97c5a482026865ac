/*
 * Holds a push payload that Gson fills, after which init settles action and notifyId before use.
 * toString prints every field on one line.
 */
package com.yixia.videoeditor.po;

/**
 * The custom payload of a server push, read with Gson from the push message's "custom" text:
 * {"type": 12, "action": "...", "taskid": "...", "notifyId": "1", "media_attachment": "..."}.
 * type picks the screen the notification opens and action is its target (a video scid, a user
 * suid, a url ...); notifyId is "1" when the app should handle the push inside the running feed
 * and doubles as the notification id; media_attachment is the picture of a large-image push.
 */
public class POPushObject {

    /**
     * This stays -1 when the payload has no "type" key, because Gson builds through the default
     * constructor and so the initializer runs.
     */
    public int type = -1;
    public String action;
    public String taskid;
    public String notifyId;
    public String media_attachment;

    /**
     * Settles the fields before they are used: the given action becomes the target (an absent one
     * becomes empty), and an absent or non-numeric notifyId becomes "0", so it can serve as a
     * notification id and reads as "not in the foreground".
     */
    public void init(String action) {
        // This replaces whatever Gson read for action with the caller's value, trimmed.
        this.action = action == null ? "" : action.trim();
        // For example, " 12 " trims to "12" and is kept, while "abc" or "99999999999" (past the
        // int range) fails parseInt and becomes "0". A null or blank value also becomes "0".
        boolean numeric = notifyId != null && notifyId.trim().length() > 0;
        if (numeric) {
            try {
                Integer.parseInt(notifyId.trim());
                notifyId = notifyId.trim();
            } catch (NumberFormatException e) {
                numeric = false;
            }
        }
        if (!numeric) {
            notifyId = "0";
        }
    }

    @Override
    public String toString() {
        return "POPushObject{type=" + type + ", action=" + action + ", taskid=" + taskid
                + ", notifyId=" + notifyId + ", media_attachment=" + media_attachment + "}";
    }
}
