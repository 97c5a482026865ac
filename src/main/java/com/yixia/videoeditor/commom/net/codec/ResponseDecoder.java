/*
 * Single place where a raw API body becomes text: the bytes go to TinyEncode.DecodeResult, and its
 * string is returned unchanged.
 */
package com.yixia.videoeditor.commom.net.codec;

import com.yixia.utils.TinyEncode;

/**
 * Turns the body bytes of an API response into the JSON text the callers parse.
 */
public final class ResponseDecoder {

    private ResponseDecoder() {
    }

    /**
     * Hands the body to the native decoder; a body it leaves as it is comes back as plain text.
     */
    public static String decode(byte[] body) {
        return TinyEncode.DecodeResult(body);
    }
}
