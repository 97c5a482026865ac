/*
 * Builds a URL-encoded form from one or more AdsModel positions and POSTs it to the ad server on a
 * single daemon background thread. The reply is parsed with JsonParse and the outcome is posted to
 * the main thread. init must run first: it stores the application context, app id and user agent
 * and starts the thread. release stops that thread and raises a generation counter, so answers
 * already on their way are dropped. The single-position loadAds wraps the multi-position one and
 * turns a reply without creatives into ERROR_NO_AD. Mutable settings are read and written under
 * the instance lock.
 */
package com.yixia.sdk.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yixia.sdk.config.Config;
import com.yixia.sdk.config.UserIdProvider;
import com.yixia.sdk.model.AdSize;
import com.yixia.sdk.model.AdsModel;
import com.yixia.sdk.model.AdsTuple;
import com.yixia.sdk.model.XResponseEntity;
import com.yixia.util.AdvertisingId;
import com.yixia.util.FileUtil;
import com.yixia.util.Logger;
import com.yixia.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Requests ads from the ad server ({@link Config.ReqPre#ReqAds}): one form POST per request, for
 * one or several positions, on a background thread; the answer is parsed with {@link JsonParse}
 * and handed to the caller on the main thread. Error codes: 1000101 network, 1000102 HTTP status,
 * 1000103 unreadable reply, 1000104 refused by the server, 1000106 no ad for the position.
 */
public class AdsLoader {

    public static final int ERROR_NETWORK = 1000101;
    public static final int ERROR_HTTP = 1000102;
    public static final int ERROR_PARSE = 1000103;
    public static final int ERROR_REFUSED = 1000104;
    public static final int ERROR_NO_AD = 1000106;

    /** The answer to a request for several positions. */
    public interface MultipleResponseHandler {
        void onSuccess(AdsTuple adsTuple);

        void onFailure(int errorCode);
    }

    /**
     * Eagerly created singleton; every caller shares its executor, settings and generation
     * counter.
     */
    private static final AdsLoader INSTANCE = new AdsLoader();

    /**
     * Bound to the main looper, so every handler callback runs on the UI thread, whichever thread
     * started the load.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null before init and after release, and loadAds throws while it is null. It has one thread,
     * so requests run one at a time in submission order.
     */
    private ExecutorService executor;
    private Context context;
    private String appId;
    private String userAgent;
    private String channel = "0";
    /**
     * Set only by setEnvOnline; from then on every form carries debug=1.
     */
    private boolean debugRequests;
    /** Raised by release(), so answers of requests made before it are dropped. */
    private int generation;

    private AdsLoader() {
    }

    public static AdsLoader getInstance() {
        return INSTANCE;
    }

    /**
     * May be called again: settings are replaced, but a running executor is kept rather than
     * restarted. Only the application context is stored, so the static instance holds no Activity.
     */
    public synchronized void init(Context context, String appId, String userAgent) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.userAgent = userAgent;
        if (executor == null) {
            // A daemon thread does not keep the process alive. A single thread serializes
            // requests, so a slow request delays those queued behind it.
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "YXAdsLoader");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    /** Stops the request thread; answers still on their way are dropped. init starts it again. */
    public synchronized void release() {
        // Bumped before the shutdown. Any result a worker posts afterwards then meets a newer
        // generation on the main thread and is skipped, even when the post raced the shutdown.
        generation++;
        if (executor != null) {
            // Interrupts a request in progress and discards queued ones; their handlers are never
            // called.
            executor.shutdownNow();
            executor = null;
        }
    }

    public synchronized void setChannel(String channel) {
        // An empty or null channel falls back to "0", the same value the field starts with.
        this.channel = TextUtils.isEmpty(channel) ? "0" : channel;
    }

    /**
     * Debug mode: requests still go to the online ad server, marked "debug=1" so that it answers
     * them without counting them.
     */
    public synchronized void setEnvOnline() {
        debugRequests = true;
    }

    /**
     * Requests the ads of one position.
     *
     * @param type      the request type (the slot index of a native ad, 100 for interactive ads)
     * @param vid       id of the video the ad shows with, or null
     * @param keywords  keywords (topic) of the content, or null
     * @param targeting targeting text (star) of the content, or null
     * @param ext       extra JSON text (extend parameters, video info) or an address, or null
     * @throws IllegalStateException before {@link #init}
     */
    public void loadAds(final SingleCidResponseHandler handler, final String cid, AdSize adSize, int type,
                        String vid, String keywords, String targeting, String ext) {
        // Wraps the one position in a list, so the single-position request shares the
        // multi-position path and its error mapping.
        List<AdsModel> models = new ArrayList<>();
        models.add(new AdsModel(cid, adSize, type, vid, keywords, targeting));
        loadAds(models, ext, new MultipleResponseHandler() {
            @Override
            public void onSuccess(AdsTuple adsTuple) {
                XResponseEntity response = adsTuple.getResponseEntity(cid);
                // For example, a successful reply whose data lists only another cid, or this cid
                // with "ideaList":[], ends in onFailure with ERROR_NO_AD rather than in onSuccess
                // with nothing to show.
                if (response == null || Util.isEmpty(response.getIdeaList())) {
                    handler.onFailure(cid, ERROR_NO_AD);
                } else {
                    handler.onSuccess(cid, response);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                handler.onFailure(cid, errorCode);
            }
        });
    }

    /**
     * Requests the ads of several positions in one request.
     *
     * @throws IllegalStateException before {@link #init}
     */
    public void loadAds(List<AdsModel> models, String ext, final MultipleResponseHandler handler) {
        final String url;
        final String body;
        final ExecutorService runner;
        final int requestGeneration;
        // Everything the worker needs is read under the lock and captured in finals. A concurrent
        // init, setChannel or release therefore cannot change a request that is already queued.
        synchronized (this) {
            if (context == null || executor == null) {
                throw new IllegalStateException("AdsLoader.init has not been called");
            }
            url = Config.getInstance().getString(Config.ReqPre.ReqDOMAIN, Config.ReqPre.ReqAds);
            // The form is built on the calling thread, including the user id and advertising id
            // lookups.
            body = form(models, ext);
            runner = executor;
            requestGeneration = generation;
        }
        runner.execute(new Runnable() {
            @Override
            public void run() {
                // Exactly one of error and tuple ends up set, because parseReply either returns a
                // tuple or throws.
                int error = 0;
                AdsTuple tuple = null;
                try {
                    tuple = JsonParse.parseReply(post(url, body));
                } catch (HttpStatusException e) {
                    Logger.e("AdsLoader", "ad request answered " + e.getMessage());
                    error = ERROR_HTTP;
                } catch (IOException e) {
                    Logger.e("AdsLoader", e);
                    error = ERROR_NETWORK;
                } catch (JSONException e) {
                    Logger.e("AdsLoader", e);
                    error = ERROR_PARSE;
                } catch (JsonParse.RefusedException e) {
                    Logger.e("AdsLoader", "ad request refused: " + e.code + " " + e.getMessage());
                    error = ERROR_REFUSED;
                }
                final int errorCode = error;
                final AdsTuple result = tuple;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread under the same lock as release, so a release
                        // that ran while the request was in flight suppresses both callbacks.
                        synchronized (AdsLoader.this) {
                            if (requestGeneration != generation) {
                                return;
                            }
                        }
                        if (result != null) {
                            handler.onSuccess(result);
                        } else {
                            handler.onFailure(errorCode);
                        }
                    }
                });
            }
        });
    }

    /** The form: who asks (app, channel, user, device) and the positions as a JSON array "ads". */
    private String form(List<AdsModel> models, String ext) {
        // Each position becomes one JSON object, and null optional values are sent as empty
        // strings; e.g. a model with vid null gives "vid":"".
        JSONArray ads = new JSONArray();
        try {
            for (AdsModel model : models) {
                JSONObject ad = new JSONObject();
                ad.put("cid", model.cid);
                ad.put("size", model.adSize == null ? "" : model.adSize.build());
                ad.put("type", model.type);
                ad.put("vid", model.vid == null ? "" : model.vid);
                ad.put("keywords", model.keywords == null ? "" : model.keywords);
                ad.put("targeting", model.targeting == null ? "" : model.targeting);
                ads.put(ad);
            }
        } catch (JSONException e) {
            // Turned into an unchecked exception so that form declares none.
            throw new IllegalArgumentException(e);
        }
        // Insertion order is kept, so the body lists appid, channel, uid, adid, os, the optional
        // debug, ads and the optional ext in that order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appid", appId);
        params.put("channel", channel);
        params.put("uid", UserIdProvider.getInstance().getUserId());
        String adId = AdvertisingId.initialize(context);
        params.put("adid", adId == null ? "" : adId);
        params.put("os", "3");
        if (debugRequests) {
            params.put("debug", "1");
        }
        params.put("ads", ads.toString());
        // ext is left out entirely when null or empty, rather than sent empty.
        if (!TextUtils.isEmpty(ext)) {
            params.put("ext", ext);
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are URL-encoded as UTF-8, so the JSON text of ads survives the
                // form: {"cid":"a b"} is sent as %7B%22cid%22%3A%22a+b%22%7D. A null value becomes
                // an empty one.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always supported, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Marks a non-200 answer, so the worker can tell it apart from a network failure while both
     * remain IOExceptions for post's signature.
     */
    private static class HttpStatusException extends IOException {
        HttpStatusException(String message) {
            super(message);
        }
    }

    private String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect and read each get 10 s; a timeout surfaces as an IOException and therefore
            // as ERROR_NETWORK.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            if (!TextUtils.isEmpty(userAgent)) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] bytes = body.getBytes("UTF-8");
            conn.setDoOutput(true);
            // The body length is known up front, so the body is streamed with a fixed
            // Content-Length instead of being buffered.
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, is a failure. For example, a
            // 503 answer logs "503" with the server's reason text and ends as ERROR_HTTP.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(code + " " + conn.getResponseMessage());
            }
            return new String(FileUtil.toByteArray(conn.getInputStream()), "UTF-8");
        } finally {
            // Runs on every path, including thrown exceptions, releasing the connection.
            conn.disconnect();
        }
    }
}
