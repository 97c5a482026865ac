/*
 * Checked exception with a fixed message and no cause, so every instance reads the same.
 */
package com.yixia.videoeditor.commom.net.exception;

/**
 * A request was not sent because the device has no usable network.
 */
public class NetWorkInvalidException extends Exception {

    public NetWorkInvalidException() {
        super("network is not available");
    }
}
