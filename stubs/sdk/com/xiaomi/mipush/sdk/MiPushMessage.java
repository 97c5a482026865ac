/*
 * Plain stand-in for the Xiaomi push SDK class com.xiaomi.mipush.sdk.MiPushMessage (the Xiaomi push
 * SDK is not served by any registry). The SDK hands a clicked message to the app as a Serializable
 * intent extra; only its extra key/value pairs are read.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only the extra map is kept here; the SDK's message also carries content, title, description
     * and a message id.
     */
    private HashMap<String, String> extra = new HashMap<String, String>();

    /** The custom key/value pairs the sender attached to the message. */
    public Map<String, String> getExtra() {
        return extra;
    }
}
