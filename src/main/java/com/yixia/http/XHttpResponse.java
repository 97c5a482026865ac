/*
 * Holds what XHttpClient reports at the end of a request: the status text, the download path and
 * the elapsed time.
 */
package com.yixia.http;

/**
 * The outcome of an {@link XHttpRequest} as its handler sees it.
 */
public class XHttpResponse {

    private final String msg;
    private final String localFile;
    private final long timeUsed;

    /**
     * Built inside the package; XHttpClient gives onFailed responses a null local file.
     */
    XHttpResponse(String msg, String localFile, long timeUsed) {
        this.msg = msg;
        this.localFile = localFile;
        this.timeUsed = timeUsed;
    }

    /** The HTTP status code and message, e.g. "404 Not Found". */
    public String getMsg() {
        return msg;
    }

    /** Milliseconds from the start of the request to its answer, retries included. */
    public long getTimeUsed() {
        return timeUsed;
    }

    /** The absolute path of the downloaded file, or null when the request was no download. */
    public String getLocalFile() {
        return localFile;
    }
}
