/*
 * Holds the paged-back private message reply in the form Gson fills it. It reuses POMessageLast's
 * result type, so older pages and the latest page yield the same type. result is null when the
 * reply has no "result" key.
 */
package com.yixia.videoeditor.po;

import com.yixia.videoeditor.po.PrivateMessage.POMessageLast;

/**
 * Reply of message_latest.json when paging back with max_smid, read with Gson. It has the same
 * shape as {@link POMessageLast}: the conversation's other party under result.session and the
 * older messages under result.list.
 */
public class POMessageOldMessage {

    private POMessageLast.ResultBean result;

    public POMessageLast.ResultBean getResult() {
        return result;
    }
}
