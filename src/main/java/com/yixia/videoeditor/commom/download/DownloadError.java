/*
 * Holds a numeric code and message for a failed download; code 4 with message "x" prints as
 * "[4_x]".
 */
package com.yixia.videoeditor.commom.download;

public class DownloadError {

    private int code;

    private String message;

    public DownloadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "[" + code + "_" + message + "]";
    }

}
