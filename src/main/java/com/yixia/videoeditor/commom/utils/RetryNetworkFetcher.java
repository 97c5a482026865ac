/*
 * Fresco network fetcher that downloads each image with HttpURLConnection on its own thread pool,
 * following redirects and retrying after IOExceptions. fetch submits one task per request, marks
 * the URI in ImageCounterUtils, and then runs fetchWithRetry. That method opens the connection,
 * passes its stream to Fresco's callback, and calls itself with one fewer try on failure until the
 * count reaches zero. Cancelling from the producer context cancels the submitted task.
 */
package com.yixia.videoeditor.commom.utils;

import android.net.Uri;
import android.util.Log;

import com.facebook.common.internal.VisibleForTesting;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.ProducerContext;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class RetryNetworkFetcher extends BaseNetworkFetcher<FetchState> {
    /**
     * Shared by all instances and mutable. It sets the number of attempts and also marks which
     * call counts as the first one.
     */
    public static int maxRetryCount = 3;
    private final ExecutorService executor;

    public RetryNetworkFetcher() {
        // Up to three downloads run at once; more requests queue in the pool.
        this(Executors.newFixedThreadPool(3));
    }

    @VisibleForTesting
    RetryNetworkFetcher(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext producerContext) {
        return new FetchState(consumer, producerContext);
    }

    @Override
    public void fetch(final FetchState fetchState, final Callback callback) {
        // The counter is marked once per request, before any attempt.
        final Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {
                ImageCounterUtils.getInstance().markLoaded(fetchState.getUri().toString());
                fetchWithRetry(fetchState, callback, maxRetryCount);
            }
        });
        fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                // onCancellation is reported only when cancel succeeds, meaning the task had not
                // already completed or been cancelled.
                if (future.cancel(false)) {
                    callback.onCancellation();
                }
            }
        });
    }


    @VisibleForTesting
    void fetchWithRetry(final FetchState fetchState, final Callback callback, int retryCount) {
        // Only retries are counted. With maxRetryCount 3, attempts run with 3, 2 and 1, and the
        // counter gets 2, 1 and finally 0.
        if (retryCount != maxRetryCount) { //首次请求,不记录
            ImageCounterUtils.getInstance().incrementRetry(fetchState.getUri().toString(), retryCount);
        }
        HttpURLConnection urlConnection = null;

        // Reached after every attempt has failed. For example, three IOExceptions bring the count
        // from 3 to 0, and the failure is reported once.
        if (retryCount <= 0) {
            Log.e("RetryNetworkFetcher", "callback.onFailure(new IOException());");
            callback.onFailure(new IOException());
        } else {

            try {
                urlConnection = openConnectionFollowRedirects(fetchState.getUri(), 5);

                if (urlConnection != null) {
                    // The stream is consumed inside onResponse, before the finally block
                    // disconnects. The length is given as -1, meaning unknown.
                    callback.onResponse(urlConnection.getInputStream(), -1);
                }
            } catch (IOException ioe) {

                // An IOException from opening the connection or from onResponse triggers another
                // attempt right away, with no delay, by recursion.
                retryCount = retryCount - 1;
                Log.e("RetryNetworkFetcher", "retryCount =  " + retryCount);
                fetchWithRetry(fetchState, callback, retryCount);

            } finally {

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

    }


    /**
     * Returns an open connection for a 2xx code. A redirect disconnects and opens the next
     * location, allowing up to redirects more hops. Any other code disconnects and throws.
     */
    private HttpURLConnection openConnectionFollowRedirects(Uri uri, int redirects) throws IOException {
        HttpURLConnection urlConnection = openConnection2(uri);
        int responseCode = urlConnection.getResponseCode();
        if (isSuccessCode(responseCode)) {
            return urlConnection;
        }
        if (isRedirectCode(responseCode)) {
            String redirectLocation = urlConnection.getHeaderField("Location");
            urlConnection.disconnect();
            Uri nextUri = redirectLocation == null ? null : Uri.parse(redirectLocation);
            String originalScheme = uri.getScheme();
            if (redirects <= 0 || nextUri == null || nextUri.getScheme().equals(originalScheme)) {
                // The message says "too many redirects" only when the hop count is exactly 0.
                // Otherwise it reports the code without a valid redirect.
                throw new IOException(
                        redirects == 0 ?
                                formatMessage("URL %s follows too many redirects", uri.toString()) :
                                formatMessage(
                                        "URL %s returned %d without a valid redirect",
                                        uri.toString(),
                                        responseCode));
            }
            return openConnectionFollowRedirects(nextUri, redirects - 1);
        }
        urlConnection.disconnect();
        throw new IOException(
                String.format("Image URL %s returned HTTP code %d", uri.toString(), responseCode));
    }

    @VisibleForTesting
    static HttpURLConnection openConnection2(Uri uri) throws IOException {
        // Only opens the connection object. Network I/O starts with getResponseCode.
        URL url = new URL(uri.toString());
        return (HttpURLConnection) url.openConnection();
    }

    private static boolean isSuccessCode(int responseCode) {
        return responseCode >= 200 && responseCode < 300;
    }

    private static boolean isRedirectCode(int responseCode) {
        // 300, 301, 302, 303, 307 and 308 are treated as redirects. Any other non-2xx code fails
        // the attempt.
        switch (responseCode) {
            case HttpURLConnection.HTTP_MULT_CHOICE:
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
            case 307:
            case 308:
                return true;
            default:
                return false;
        }
    }

    private static String formatMessage(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }
}
