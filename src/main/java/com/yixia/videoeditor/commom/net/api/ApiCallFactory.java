/*
 * Returns a new ApiClient2 as the ApiClient on every call.
 */
package com.yixia.videoeditor.commom.net.api;

public class ApiCallFactory {

    public static ApiClient create(){
        return new ApiClient2();
    }

}
