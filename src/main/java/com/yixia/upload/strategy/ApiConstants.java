package com.yixia.upload.strategy;

/**
 * Addresses of the upload API.
 */
public class ApiConstants {

    /** The upload API: its calls are BASE_URL + "/video/create.json" and so on. */
    public static final String BASE_URL = "https://api.example/open";
}
