/*
 * Both public calls go through request. It opens an HttpURLConnection, writes a form body for
 * posts, then reads the status and body via readAnswer into a fresh ReportResult. A 2xx status
 * puts the body in message; any other status gives "HTTP <code>" plus the error body; an exception
 * gives its text. The connection is always disconnected, and each request is logged with its
 * status code.
 */
package com.q.util;

import com.q.net.ReportResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The session module's HTTP requests: form posts of string parameters and plain gets. Never
 * throws: every failure ends up in the returned {@link ReportResult}.
 */
public final class HttpUtil {

    /**
     * Applied to the connect and to each read separately, so a slowly streamed answer can take
     * longer than this in total.
     */
    private static final int TIMEOUT_MS = 15000;

    private HttpUtil() {
    }

    /** Posts params as an application/x-www-form-urlencoded body to url. */
    public static ReportResult post(String url, Map<String, String> params) {
        return request(url, true, params);
    }

    /** Gets url. */
    public static ReportResult get(String url) {
        return request(url, false, null);
    }

    /** Posts params to url (post), or gets url. */
    private static ReportResult request(String url, boolean post, Map<String, String> params) {
        ReportResult result = new ReportResult();
        // A null or empty url fails without opening a connection and leaves code at 0.
        if (url == null || url.length() == 0) {
            result.setMessage("no url");
            return result;
        }
        HttpURLConnection connection = null;
        try {
            // The body is built before connecting so that its exact byte length is known for
            // setFixedLengthStreamingMode.
            byte[] body = post ? formBody(params).getBytes("UTF-8") : null;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The body is streamed with a Content-Length of body.length instead of being
                // buffered; writing a different number of bytes fails the request.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    // Closing the stream completes the request body before the status is read.
                    out.close();
                }
            }
            // For a GET, nothing has been sent before this; getResponseCode inside readAnswer
            // sends the request.
            readAnswer(connection, result);
        } catch (Exception e) {
            // Any failure, such as an unreachable host or a timeout, ends here; code keeps its
            // earlier value, which is 0 unless readAnswer had already read the status.
            result.setSuccess(false);
            result.setMessage(e.toString());
        } finally {
            if (connection != null) {
                // Runs for every outcome, after the answer has been read in full or has failed.
                connection.disconnect();
            }
        }
        Logger2.log((post ? "post " : "get ") + url + " -> " + result.getCode());
        return result;
    }

    private static String formBody(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Pairs are joined with '&' in the map's iteration order; e.g. a=1 and b="x y"
                // give a=1&b=x+y.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Null keys and values become empty strings, so a null value is sent as "k=".
                sb.append(URLEncoder.encode(entry.getKey() == null ? "" : entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static void readAnswer(HttpURLConnection connection, ReportResult result) throws IOException {
        int code = connection.getResponseCode();
        result.setCode(code);
        result.setSuccess(code >= 200 && code < 300);
        // For an error status the body is on getErrorStream, which can be null; a missing body
        // reads as "".
        InputStream in = result.isSuccess() ? connection.getInputStream() : connection.getErrorStream();
        String body = in == null ? "" : readAll(in);
        // e.g. 404 with the body "nf" gives "HTTP 404: nf"; without a body it gives just "HTTP
        // 404".
        result.setMessage(result.isSuccess() ? body : "HTTP " + code + (body.length() > 0 ? ": " + body : ""));
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            // The whole answer is decoded as UTF-8 in one go, so a multi-byte character split
            // across two chunks stays intact.
            return buffer.toString("UTF-8");
        } finally {
            // The stream is closed both after a full read and after a failed one.
            in.close();
        }
    }
}
