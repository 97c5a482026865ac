/*
 * Reads restart, uploadId, url and host from a parsed 200 reply with errorCode 0, keeping the
 * server's url as url2; missing keys give 0 or empty strings.
 */
package com.yixia.upload.model;

import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;

/**
 * Response carrying the resume state of an upload.
 */
public class ResumeResponse extends BaseResponse {

    public String uploadId;
    public String resumeKey;
    public int restart;
    public String host;
    public String url2;

    public ResumeResponse(HttpRequest response, String url, String method, long startTime, HashMap<String, Object> params, String resumeKey) {
        super(response, url, method, startTime, params);

        if (this.responseJson != null && httpCode == 200 && errorCode == 0) {
            this.restart = responseJson.optInt("restart");
            this.uploadId = responseJson.optString("uploadId");
            this.url2 = responseJson.optString("url");
            this.host = responseJson.optString("host");
        }
        // resumeKey is stored whatever the reply was, unlike the fields above.
        this.resumeKey = resumeKey;

    }
}
