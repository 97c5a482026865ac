/*
 * An empty target for Gson: keys in the reply are dropped, since the class has no fields to fill.
 */
package com.yixia.videoeditor.po.detail;

import java.io.Serializable;

/**
 * Result type of the sent comment (m/newComment.json) call of DetailApi, which the API client builds with Gson from the
 * reply's "result" field. Nothing in this tree calls that method or reads the result, so the type
 * declares no fields yet.
 */
public class SendComment implements Serializable {
    private static final long serialVersionUID = 1L;
}
