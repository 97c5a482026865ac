/*
 * Runs GET, form POST and file-download requests on a fixed pool of daemon threads using
 * HttpURLConnection. Each public method wraps its arguments in an XHttpRequest and queues it. A
 * worker then calls onStart and opens the connection with the shared headers, a Range header for
 * resumed downloads and any body. It reads a 2xx answer into its file or drains it, and reports
 * one final outcome. Only IOExceptions are retried, immediately and up to the given count; a
 * non-2xx status is reported at once.
 */
package com.yixia.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends requests on background threads and reports each to its {@link XHttpHandler}.
 */
public class XHttpClient {

    /**
     * Applied to every connection: 10 seconds to connect, and 30 seconds of silence while reading
     * before an IOException.
     */
    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;
    private static final int READ_TIMEOUT_MS = 30 * 1000;

    private final ExecutorService executor;
    /**
     * Concurrent because headers may change on a caller's thread while workers copy them. It
     * refuses null values, which is why putHeader removes a header instead.
     */
    private final Map<String, String> headers = new ConcurrentHashMap<>();

    XHttpClient(int threads) {
        final AtomicInteger count = new AtomicInteger();
        // A count below 1 becomes one thread. Daemon threads do not keep the process alive, and
        // the names run XHttp-1, XHttp-2 and so on.
        executor = Executors.newFixedThreadPool(Math.max(1, threads), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "XHttp-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void setUserAgent(String userAgent) {
        putHeader("User-Agent", userAgent);
    }

    /** A header sent with every later request; a null value removes it. */
    public void putHeader(String name, String value) {
        if (value == null) {
            headers.remove(name);
        } else {
            headers.put(name, value);
        }
    }

    /** GET without retries. */
    public void get(String url, XHttpHandler handler) {
        enqueue(new XHttpRequest(url, "GET", null, null, false), 0, handler);
    }

    /** POSTs the parameters as a form; a network failure is retried up to retries times. */
    public void post(String url, XHttpParams params, int retries, XHttpHandler handler) {
        // A null params still sends a POST, with an empty form body.
        String body = params == null ? "" : params.encode();
        enqueue(new XHttpRequest(url, "POST", body, null, false), retries, handler);
    }

    /**
     * Downloads url into the file fileName in dir. With resume, a file already there is continued
     * where it ends (when the server answers the range), otherwise it is written anew.
     */
    public void get(String url, String dir, String fileName, boolean resume, XHttpHandler handler) {
        enqueue(new XHttpRequest(url, "GET", null, new File(dir, fileName), resume), 0, handler);
    }

    private void enqueue(final XHttpRequest request, final int retries, final XHttpHandler handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(request, retries, handler);
            }
        });
    }

    private void execute(XHttpRequest request, int retries, XHttpHandler handler) {
        if (handler != null) {
            // Called once per request, before the first attempt, on the worker thread.
            handler.onStart(request);
        }
        long start = System.currentTimeMillis();
        // With retries = 2 the request is sent up to three times: failures of attempts 0 and 1 go
        // to onRetry, and a failure of attempt 2 goes to onError.
        for (int attempt = 0; ; attempt++) {
            int code;
            String msg;
            try {
                HttpURLConnection conn = open(request);
                try {
                    code = conn.getResponseCode();
                    msg = code + " " + conn.getResponseMessage();
                    if (code >= 200 && code < 300) {
                        // A failure while writing the file is an IOException too, so it takes the
                        // retry or onError path like a network failure.
                        receive(request, conn, code);
                    }
                } finally {
                    // Runs even when receive throws, so no connection is left open.
                    conn.disconnect();
                }
            } catch (IOException e) {
                String error = e.getClass().getSimpleName() + ": " + e.getMessage();
                if (attempt < retries) {
                    if (handler != null) {
                        handler.onRetry(request, error);
                    }
                    continue;
                }
                if (handler != null) {
                    handler.onError(request, error);
                }
                return;
            }
            if (handler != null) {
                long timeUsed = System.currentTimeMillis() - start;
                if (code >= 200 && code < 300) {
                    String localFile = request.file == null ? null : request.file.getAbsolutePath();
                    handler.onSuccess(request, new XHttpResponse(msg, localFile, timeUsed));
                } else {
                    handler.onFailed(request, new XHttpResponse(msg, null, timeUsed));
                }
            }
            return;
        }
    }

    private HttpURLConnection open(XHttpRequest request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        conn.setRequestMethod(request.method);
        // Set before any body is written, since request properties cannot be changed once the
        // connection is open.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        if (request.file != null && request.resume && request.file.length() > 0) {
            // Asks for the bytes after what is already on disk, so a 4096-byte file sends
            // "bytes=4096-". A missing or empty file sends no Range, and the download starts
            // fresh.
            conn.setRequestProperty("Range", "bytes=" + request.file.length() + "-");
        }
        if (request.body != null) {
            byte[] body = request.body.getBytes("UTF-8");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length mode sends Content-Length and streams the body without buffering it; it
            // must be set before getOutputStream.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        return conn;
    }

    /** Writes a download into its file; other bodies are read to the end and dropped. */
    private void receive(XHttpRequest request, HttpURLConnection conn, int code) throws IOException {
        InputStream in = conn.getInputStream();
        try {
            byte[] buffer = new byte[8192];
            int read;
            if (request.file == null) {
                while (in.read(buffer) != -1) {
                }
                return;
            }
            File parent = request.file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Only a 206 answer to the Range request appends. A 200 means the server sent the
            // whole file, which then replaces the old bytes from the start.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            OutputStream out = new FileOutputStream(request.file, append);
            try {
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
