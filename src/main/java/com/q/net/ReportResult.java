/*
 * Mutable result filled in by HttpUtil. success and code start as false and 0, so a result
 * returned before any answer arrives reads as a failure with no status. The setter maps null to an
 * empty string, so message is never null.
 */
package com.q.net;

/**
 * Outcome of one HTTP request of the session module: whether the server accepted it (a 2xx answer)
 * and a message: the answer's body on success, otherwise what went wrong.
 */
public class ReportResult {

    private boolean success;
    private int code;
    private String message = "";

    public ReportResult() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** The HTTP status code, 0 when no answer came. */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message == null ? "" : message;
    }

    @Override
    public String toString() {
        return "ReportResult[success=" + success + ", code=" + code + ", message=" + message + "]";
    }
}
