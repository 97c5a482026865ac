/*
 * Declares a client that returns an instance of a requested service type and can be reset.
 */
package com.yixia.videoeditor.commom.net.api;

public interface ApiClient {

    <T> T getService(Class<T> serviceClass);

    void reset();

}
