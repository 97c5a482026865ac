/*
 * Describes the reply to an upload request whose body is read later by parseResponse, on top of
 * the request data kept by the three-argument BaseResponse constructor. A ret field in the body
 * makes its flag decide success and restart. Without it, success on HTTP 200 rests on etag.
 * httpCode and etag are public and not assigned here, so they must be set before the checks are
 * asked.
 */
package com.yixia.upload.model;

import com.yixia.upload.UploadLogger;
import com.yixia.upload.util.StringSanitizer;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse extends BaseResponse {

    public String etag;

    /**
     * Set once a parsed body had a ret field; nothing here clears it, so it stays true across
     * later parseResponse calls.
     */
    private boolean hasRet;

    private boolean retSuccess;


    public ApiResponse(String url, String method, long startTime) {
        super(url, method, startTime);
    }

    /**
     * @param httpResponseBody http 响应体
     */
    public void parseResponse(String httpResponseBody) {
        this.responseBody = httpResponseBody;
        try {
            if (StringSanitizer.isNotEmpty(this.responseBody)) {
                this.responseJson = new JSONObject(responseBody);
                if (responseJson != null) {
                    if (responseJson.has("error_code")) {
                        this.errorCode = responseJson.optInt("error_code");
                        this.errorText = responseJson.optString("error");
                    } else {
                        this.status = responseJson.optInt("status");
                        this.message = responseJson.optString("msg");
                    }

                    if (responseJson.has("ret")){
                        hasRet = true;
                        retSuccess = responseJson.optBoolean("ret");
                        // An error object under ret replaces any errorText taken from the
                        // top-level error field above.
                        if (responseJson.has("error")){
                            JSONObject errorJson = responseJson.optJSONObject("error");
                            if (errorJson != null)
                                this.errorText = errorJson.optString("message");
                        }
                    }


                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSuccess() {
        boolean isSuccess = false;
        if (httpCode == 200) {
            if (hasRet)
                isSuccess = retSuccess;
            else {
                isSuccess = !StringSanitizer.isEmpty(etag);
            }
        }
        return isSuccess;
    }

    public boolean matchesEtag(String localEtag) {
        // Without ret, both etags must be non-empty and equal: "abc" and "abc" give true, a null
        // local etag gives false.
        if (httpCode == 200) {
            if (hasRet)
                return retSuccess;
            else return StringSanitizer.isNotEmpty(localEtag) && StringSanitizer.isNotEmpty(etag) && etag.equals(localEtag);
        }

        return false;
    }

    @Override
    public boolean isRestartRequired() {
        boolean restart = true;
        if (hasRet)
            restart = retSuccess;
        else if (httpCode != 408 && httpCode >= 400 && httpCode < 500) {
            restart = false;
        }
        return restart;
    }

    @Override
    public UploadLogger.LogEntry toRecord() {
        UploadLogger.LogEntry record = super.toRecord();
        if (record != null && record.message != null) {
            record.message += "&etag=" + etag;
        }
        return record;
    }
}
