/*
 * Downloads a video over HTTP into a file and reports progress and outcome to a DownloadListener2.
 * download first resolves a play URL in an AsyncTask. It then enqueues an OkHttp call whose
 * network interceptor wraps the response body in ProgressResponseBody. writeToFile drains that
 * body into the file, and each read through the wrapped source updates a byte count; that count
 * produces percent callbacks and, at 100, onSuccess. A missing URL, an HTTP failure or a read
 * error ends in onCancel, while cancel() aborts the current call and reports onError. The call and
 * listener fields hold the latest download, so starting another download replaces them.
 */
package com.yixia.videoeditor.ui.home.downloadVideo;

import android.os.AsyncTask;

import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.FeedApi;
import com.yixia.videoeditor.base.common.helper.DeepLinkHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class HttpVideoDownloader implements VideoDownloader {

    /**
     * The call of the most recent download; cancel and the read error handlers check it.
     */
    private Call call;
    /**
     * Built on the first resolved URL and reused for later downloads.
     */
    private OkHttpClient httpClient;
    /**
     * The enqueue callbacks use download's parameter, but ProgressResponseBody reads this field,
     * so progress goes to whichever listener was set last.
     */
    private DownloadListener2 listener;

    private Call createCall(String url) {
        Headers.Builder builder = new Headers.Builder();
        // One extra header is added only when DeepLinkHandler.shouldPromptBind is true for the
        // application; otherwise the request has no custom headers.
        if (DeepLinkHandler.shouldPromptBind(VideoApplication.getInstance())) {
            builder.add("Miaopai_Free_Tag", "unicom");
        }
        Headers headers = builder.build();
        Request request = new Request.Builder()
                .headers(headers)
                .url(url)
                .build();

        return httpClient.newCall(request);
    }

    public OkHttpClient createHttpClient() {
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                // Only the body is replaced; the status and headers pass through unchanged.
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body()))
                        .build();
            }
        };
        // A connection may take up to 10 seconds and each read up to 5 seconds, so a stall longer
        // than 5 seconds during the transfer fails the read.
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .addNetworkInterceptor(interceptor)
                .build();
    }

    @Override
    public void download(final String videoId, final String quality, final File file, final DownloadListener2 listener) {
        this.listener = listener;
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The lookup runs in doInBackground, off the main thread, and its result, which
                // may be null, is handed to onPostExecute on the main thread.
                return resolveUrl(params);
            }

            @Override
            protected void onPostExecute(String url) {
                onUrlResolved(url);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }


            protected String resolveUrl(Void... params) {
                return FeedApi.getVideoPlayUrl(videoId, quality);
            }

            protected void onUrlResolved(String url) {
                super.onPostExecute(url);
                // A null URL ends the download at once with onCancel, and no request is made.
                if (url != null) {
                    if (httpClient == null) {
                        httpClient = createHttpClient();
                    }
                    call = createCall(url);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Connection failures, timeouts before a response, and a call
                            // cancelled before its response all arrive here and are reported as
                            // onCancel.
                            listener.onCancel();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // A status outside 200 to 299 closes the response, releasing the
                            // connection, and is reported as onCancel with nothing written.
                            if (!response.isSuccessful()) {
                                response.close();
                                listener.onCancel();
                                return;
                            }
                            // Runs on OkHttp's callback thread, so the file writing and every
                            // listener call it triggers happen off the main thread.
                            writeToFile(response, file);
                        }
                    });
                } else {
                    listener.onCancel();
                }
            }
        };
        asyncTask.execute();
    }


    /**
     * Copies the body in 2048-byte chunks until read returns -1; an exception is printed and, unless
     * the call was cancelled, reported to the listener through onCancel.
     */
    private void writeToFile(Response response, File file) {
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            byte[] buf = new byte[2048];
            int len = 0;
            // Fetching byteStream on every pass still continues one stream, and each read pulls
            // bytes through the counting source that the interceptor installed.
            while ((len = response.body().byteStream().read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            if (call == null || !call.isCanceled()) {
                listener.onCancel();
            }
        }
    }

    @Override
    public void cancel() {
        // Cancelling makes any pending read fail; the read-side handlers check isCanceled and then
        // skip onCancel.
        if (call != null) {
            call.cancel();
        }
        if (listener != null) {
            listener.onError();
        }

    }


    /**
     * A response body that passes through the content type and length, and counts bytes as its
     * source is read so it can report percent callbacks.
     */
    class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private BufferedSource bufferedSource;
        private long contentLength;

        public ProgressResponseBody(ResponseBody responseBody) {
            this.responseBody = responseBody;
            // Cached once; the percent math divides by this value only when it is positive.
            this.contentLength = contentLength();
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Wrapped once and cached, so every caller of source or byteStream shares one buffer
            // and one running total.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {

                long totalRead = 0L;

                // Starts at -1 so the first read always reports, even at 0 percent; after that
                // only changes are reported.
                int lastPercent = -1;

                @Override
                public long read(Buffer sink, long byteCount) {
                    long bytesRead = 0;
                    try {
                        bytesRead = super.read(sink, byteCount);
                    } catch (IOException e) {
                        // A failed read is reported as onCancel unless the call was cancelled, and
                        // it then counts as 0 bytes.
                        if (!call.isCanceled()) {
                            listener.onCancel();
                        }
                    }
                    totalRead += bytesRead != -1 ? bytesRead : 0;
                    // With a known length, percent is the bytes read so far times 100 divided by
                    // the length. For example, 250 of 1000 bytes gives 25. With a length of 0 or
                    // -1 it stays at 0 until end of stream and then becomes 100.
                    int percent = contentLength > 0 ? (int) (totalRead * 100 / contentLength)
                            : (bytesRead == -1 ? 100 : 0);
                    if (lastPercent != percent) {
                        lastPercent = percent;
                        listener.onProgress(lastPercent);
                        // Success is reported here, when the percent first reaches 100, so
                        // onSuccess fires before writeToFile has written and flushed the last
                        // chunk.
                        if (lastPercent == 100) {
                            listener.onSuccess();
                        }
                    }
                    return bytesRead;
                }


            };
        }
    }
}
