/*
 * Immutable description of one request, read directly by XHttpClient through its package-private
 * fields.
 */
package com.yixia.http;

import java.io.File;

/**
 * One request of an {@link XHttpClient}: what is sent, and where a download is written.
 */
public class XHttpRequest {

    final String url;
    final String method;
    final String body;
    /**
     * Null unless the request downloads into a file; resume only matters when it is set.
     */
    final File file;
    final boolean resume;

    XHttpRequest(String url, String method, String body, File file, boolean resume) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.file = file;
        this.resume = resume;
    }

    public String getUrlString() {
        return url;
    }
}
