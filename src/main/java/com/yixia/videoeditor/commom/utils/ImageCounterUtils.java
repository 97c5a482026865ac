/*
 * Tracks each image load by its uri in three concurrent maps. startRecord stamps the start time
 * and clears leftovers, and markLoaded and incrementRetry note the network path and count retries.
 * reportSuccess or reportFailure then removes all three entries and passes the elapsed time, the
 * method constant and a "retry=N" message to every registered listener. The single instance from
 * getInstance holds this state, and the copy-on-write listener list lets listeners be added while
 * a report iterates.
 */
package com.yixia.videoeditor.commom.utils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Measures image loads for ImageLoader's listeners: the time from the request to its result,
 * whether the image came over the network (RetryNetworkFetcher) and how many retries it took.
 */
public class ImageCounterUtils {

    /** Values of the listener's method argument. */
    public static final int METHOD_CACHE = 0;
    public static final int METHOD_NETWORK = 1;

    private static final ImageCounterUtils instance = new ImageCounterUtils();

    private final List<ImageLoader.LoadStateListener> listeners = new CopyOnWriteArrayList<ImageLoader.LoadStateListener>();
    private final Map<String, Long> startTimes = new ConcurrentHashMap<String, Long>();
    private final Map<String, Integer> retries = new ConcurrentHashMap<String, Integer>();
    private final Map<String, Boolean> fromNetwork = new ConcurrentHashMap<String, Boolean>();

    public static ImageCounterUtils getInstance() {
        return instance;
    }

    public void addListener(ImageLoader.LoadStateListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void startRecord(String uri) {
        startTimes.put(uri, System.currentTimeMillis());
        // Drops counts left from an earlier load of the same uri that was never reported, so a
        // restart begins at zero retries and the cache method.
        retries.remove(uri);
        fromNetwork.remove(uri);
    }

    /** The image is being fetched over the network rather than from a cache. */
    public void markLoaded(String uri) {
        fromNetwork.put(uri, Boolean.TRUE);
    }

    public void incrementRetry(String uri, int retriesLeft) {
        Integer count = retries.get(uri);
        // Starts at 1 when the uri has no count yet, so three calls give "retry=3" in the report.
        retries.put(uri, count == null ? 1 : count + 1);
    }

    public void reportSuccess(String uri) {
        report(true, uri);
    }

    public void reportFailure(String uri) {
        report(false, uri);
    }

    private void report(boolean success, String uri) {
        Long start = startTimes.remove(uri);
        // No start time (startRecord never called, or already reported) gives a cost of 0; started
        // at 1000 ms and reported at 1250 ms gives 250.
        long cost = start == null ? 0 : System.currentTimeMillis() - start;
        // Any markLoaded since startRecord makes it METHOD_NETWORK; removing the flag here keeps
        // it out of the next load of the same uri.
        int method = fromNetwork.remove(uri) != null ? METHOD_NETWORK : METHOD_CACHE;
        Integer retryCount = retries.remove(uri);
        String message = "retry=" + (retryCount == null ? 0 : retryCount);
        for (ImageLoader.LoadStateListener listener : listeners) {
            listener.onStateChanged(success, uri, cost, method, message);
        }
    }
}
