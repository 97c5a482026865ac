/*
 * Reads the img, media_url and scid fields of an image upload reply; they are filled only when
 * BaseResponse parsed a 200 body with errorCode 0, else they stay null.
 */
package com.yixia.upload.model;

import com.github.kevinsawicki.http.HttpRequest;

import java.util.HashMap;

/**
 * Response carrying the image, the media URL and the scid.
 */
public class ImageUploadResponse extends BaseResponse {

    public String image;
    public String storageId;//scid
    public String mediaUrl;

    public ImageUploadResponse(HttpRequest response, String url, String method, long startTime, HashMap<String, Object> params) {
        super(response, url, method, startTime, params);

        if (this.responseJson != null && httpCode == 200 && errorCode == 0) {
            this.image = responseJson.optString("img");
            this.mediaUrl = responseJson.optString("media_url");
            this.storageId = responseJson.optString("scid");
        }
    }
}
