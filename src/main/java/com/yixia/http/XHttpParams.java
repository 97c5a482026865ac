/*
 * Collects form fields in put order for XHttpClient.post, which sends encode() as the body. Every
 * method locks the instance, so one set can be filled from several threads.
 */
package com.yixia.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, kept in the order they were put.
 */
public class XHttpParams {

    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public static XHttpParams newParams() {
        return new XHttpParams();
    }

    public synchronized XHttpParams put(String name, String value) {
        // Putting a name again replaces its value but keeps its first position.
        params.put(name, value);
        return this;
    }

    public synchronized boolean isEmpty() {
        return params.isEmpty();
    }

    /** Appends the other parameters after these; a name already present keeps its value here. */
    public XHttpParams mergeToEnd(XHttpParams other) {
        // The other set is copied under its own lock and merged under this one, never holding
        // both, so two sets merging into each other cannot deadlock. For example, {a=1} merged
        // with {a=9, b=2} gives {a=1, b=2}.
        if (other != null && other != this) {
            Map<String, String> copy;
            synchronized (other) {
                copy = new LinkedHashMap<>(other.params);
            }
            synchronized (this) {
                for (Map.Entry<String, String> entry : copy.entrySet()) {
                    if (!params.containsKey(entry.getKey())) {
                        params.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        return this;
    }

    /** The parameters as an application/x-www-form-urlencoded string. */
    synchronized String encode() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder turns a space into +, so put("q", "a b") encodes as q=a+b; a null
                // value leaves just "name=".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
