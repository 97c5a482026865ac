/*
 * Checked exception for a reply whose status is not 200, keeping that status alongside the
 * message.
 */
package com.yixia.videoeditor.commom.net.exception;

/**
 * The API answered, but with a status other than 200; carries that status and the server's message.
 */
public class ApiException extends Exception {

    private final int status;

    public ApiException(int status, String message) {
        super(message);
        this.status = status;
    }

    @Override
    public String toString() {
        // Puts the status next to the message so logs show both.
        return "ApiException[status=" + status + ", msg=" + getMessage() + "]";
    }
}
