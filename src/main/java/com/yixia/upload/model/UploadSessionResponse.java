/*
 * Reads an upload session reply: storage id, server, a token and key for media and for image,
 * creation and expiry times and, with parameters given, the upload id, base storage and chunk
 * size. Both constructors fill fields only from a parsed 200 body with errorCode 0. Missing keys
 * give empty strings or 0, as org.json's opt methods do.
 */
package com.yixia.upload.model;

import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;

public class UploadSessionResponse extends BaseResponse {

    public String server;
    public String baseStorage;
    public String uploadId;
    public String storageId;
    public int chunkSize;
    public long expiresAt;// expire time
    public long createdAt;//createTime
    public String mediaToken;
    public String imageToken;
    public String imageKey;
    public String mediaKey;
    /**
     * Leaves every field at its default; getChunkSize then returns 131072.
     */
    public UploadSessionResponse()
    {

    }
    public UploadSessionResponse(HttpRequest response, String url, String method, long startTime, HashMap<String, Object> params) {
        super(response, url, method, startTime, params);

        if (this.responseJson != null && httpCode == 200 && errorCode == 0) {
            this.storageId = responseJson.optString("scid");
            this.server = responseJson.optString("server");
            this.createdAt = responseJson.optLong("createTime");
            this.expiresAt = responseJson.optLong("expireTime");
            this.uploadId = responseJson.optString("uploadId");
            this.baseStorage = responseJson.optString("base_storage");
            this.chunkSize = responseJson.optInt("chunkSize");
            this.mediaToken = responseJson.optString("media_token");
            this.imageToken = responseJson.optString("image_token");
            this.imageKey = responseJson.optString("image_key");
            this.mediaKey = responseJson.optString("media_key");
        }
    }
    public UploadSessionResponse(HttpRequest response, String url, String method, long startTime)
    {

        // Passing null params makes appendParams set params to the empty string. uploadId,
        // baseStorage and chunkSize are not read here, so chunkSize stays 0.
        super(response, url, method, startTime, null);

        if (this.responseJson != null && httpCode == 200 && errorCode == 0) {
            this.storageId = responseJson.optString("scid");
            this.server = responseJson.optString("server");
            this.createdAt = responseJson.optLong("createTime");
            this.expiresAt = responseJson.optLong("expireTime");
            this.mediaToken = responseJson.optString("media_token");
            this.imageToken = responseJson.optString("image_token");
            this.imageKey = responseJson.optString("image_key");
            this.mediaKey = responseJson.optString("media_key");
        }
    }
    public int getChunkSize(){
        // Sizes up to 1024, including 0 from a missing chunkSize, become 131072 bytes; 262144 is
        // returned as is.
        return chunkSize>1024?chunkSize:1024*128;//单位为byte
    }
}
