/*
 * Static factories for XHttpClient; each call makes a new client with its own thread pool.
 */
package com.yixia.http;

/**
 * Entry point of the ad SDK's small HTTP client.
 */
public final class XHttp {

    private XHttp() {
    }

    /** A client that runs its requests one after another on one background thread. */
    public static XHttpClient newHttpClient() {
        return new XHttpClient(1);
    }

    /** A client that runs up to threads requests at the same time. */
    public static XHttpClient newHttpClient(int threads) {
        // A threads value below 1 is raised to 1 by the client.
        return new XHttpClient(threads);
    }
}
