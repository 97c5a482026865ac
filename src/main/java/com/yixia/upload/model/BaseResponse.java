/*
 * Captures one HTTP exchange for logging and for the response subclasses: status code, body,
 * content length, server address, request parameters and timing. It also keeps the app-level
 * error_code/error or status/msg pair read from a JSON body. The HttpRequest constructor reads the
 * response, resolves the IP and parses JSON only on HTTP 200, and subclasses then read
 * responseJson for their own fields. Failures are not thrown but collected in errorLog, which
 * toRecord appends to the parameter string.
 */
package com.yixia.upload.model;

import com.yixia.upload.UploadLogger;
import com.yixia.upload.VUpload;
import com.github.kevinsawicki.http.HttpRequest;
import com.yixia.upload.util.StringSanitizer;

import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {
    /**
     * HTTP status code
     */
    public int httpCode;
    public String responseBody;
    public String params;
    public int contentLength;
    public String ip;
    /**
     * Collects exception messages as &name=value pieces for toRecord; empty means nothing failed.
     */
    private String errorLog = "";

    public String url;
    public String method;
    public long startTime;

    /**
     * Application error code
     */
    public int errorCode = 0;
    public String errorText;
    public String message;
    public int status;
    protected JSONObject responseJson;
    public BaseResponse() {
    }

    public BaseResponse(HttpRequest response, String url, String method, long startTime, HashMap<String,
            Object> params) {
        // If reading the body throws, httpCode stays 0, so isSuccess is false and no JSON is
        // parsed below.
        try {
            this.responseBody = response.body();
            this.contentLength = response.getConnection().getContentLength();
            this.httpCode = response.code();
        } catch (Exception e) {
            e.printStackTrace();
            errorLog = e != null ? "&httpError=" + e.getMessage() : "";
        }

        this.startTime = startTime;
        this.url = url;
        this.method = method;

        try {
            // A non-null VUpload.getIp() is used as is; otherwise the URL's host is resolved by
            // DNS, which can block and throws on a malformed URL or unknown host.
            ip = VUpload.getIp() != null ? VUpload.getIp() : InetAddress.getByName(new URL(url).getHost()).getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
            errorLog += e != null ? "&requestIP=" + e.getMessage() : "";
        }

        appendParams(params);

        // Bodies of non-200 replies are kept but not parsed, so responseJson stays null and
        // subclasses skip their fields.
        if (this.httpCode == 200) {
            if (StringSanitizer.isNotEmpty(responseBody)) {
                try {
                    this.responseJson = new JSONObject(responseBody);
                    if (this.responseJson.has("error_code")) {
                        this.errorCode = responseJson.optInt("error_code");
                        this.errorText = responseJson.optString("error");
                    } else {
                        this.status = responseJson.optInt("status");
                        this.message = responseJson.optString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Records only the request side; body and status are left for the caller, and params stays
     * null until appendParams is called.
     */
    public BaseResponse(String url, String method, long startTime)
    {
        this.url = url;
        this.startTime= startTime;
        this.method = method;

        try {
            ip = VUpload.getIp() != null ? VUpload.getIp() : InetAddress.getByName(new URL(url).getHost()).getHostAddress();
        } catch (Exception e) {
            this.errorLog = e != null ? "&requestIP=" + e.getMessage() : "";
        }
    }
    public <T> void appendParams(HashMap<String, T> data) {
        if (data != null && data.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (String key : data.keySet()) {
                sb.append("&").append(key).append("=").append(data.get(key));
            }
            // Each entry gets a leading &, and substring(1) drops the first: {a=1, b=2} gives
            // a=1&b=2, in HashMap order, which is unspecified.
            this.params = sb.substring(1);
        }
        else
            this.params = "";

    }

    public boolean isSuccess() {
        return httpCode == 200 && errorCode == 0;
    }

    public boolean isRestartRequired() {
        final int CODE_CLIENT_TOO_OLD = 26910;
        return errorCode == CODE_CLIENT_TOO_OLD ;
    }

    public UploadLogger.LogEntry toRecord() {
        UploadLogger.LogEntry record = new UploadLogger.LogEntry();
        record.uploadId = ip;
        record.requestName = method + " " + url;
        record.statusCode = httpCode;
        record.host = responseBody;
        record.startTime = startTime;
        // The end time is taken when the record is built, and the milliseconds since startTime are
        // stored in fileSize.
        record.endTime = System.currentTimeMillis();
        record.fileSize = record.endTime - record.startTime;
        if (StringSanitizer.isNotEmpty(errorLog))
            record.message = params + errorLog;
        else
            record.message = params;
        record.receivedBytes = contentLength;
        return record;
    }

}
