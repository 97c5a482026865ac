package com.yixia.upload.strategy;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The headers of the next request an uploader sends through HttpURLConnection. An empty value
 * means the header is not sent.
 */
public class RequestConfig {

    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void clearHeaders() {
        headers.clear();
    }

    /** Back to a new configuration: no headers. */
    public void reset() {
        clearHeaders();
    }

    /**
     * Sets the headers on conn. Content-Length becomes the connection's fixed streaming length,
     * since HttpURLConnection does not send that header as a request property.
     */
    public void applyTo(HttpURLConnection conn) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            String value = header.getValue();
            if (value == null || value.length() == 0) {
                continue;
            }
            if ("Content-Length".equalsIgnoreCase(header.getKey())) {
                try {
                    conn.setFixedLengthStreamingMode(Long.parseLong(value));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                conn.setRequestProperty(header.getKey(), value);
            }
        }
    }
}
