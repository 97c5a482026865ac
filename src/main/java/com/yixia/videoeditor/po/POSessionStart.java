/*
 * Gson sets the private fields by their names, so status, msg, result and ssid must match the
 * reply's keys; renaming one leaves it unset. result stays null when the reply has no result
 * object.
 */
package com.yixia.videoeditor.po;

/**
 * Reply of message_session_start.json, read with Gson:
 * {"status": 200, "msg": "...", "result": {"ssid": "..."}}. The ssid names the conversation for
 * sending, polling and deleting it.
 */
public class POSessionStart {

    private int status;
    private String msg;
    private ResultBean result;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * May return null when the reply had no result, so check it before calling getSsid.
     */
    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String ssid;

        public String getSsid() {
            return ssid;
        }
    }

    @Override
    public String toString() {
        // Guards against a missing result, so a failed reply still prints with ssid=null instead
        // of throwing.
        return "POSessionStart{status=" + status + ", msg=" + msg + ", ssid="
                + (result == null ? null : result.ssid) + "}";
    }
}
