/*
 * Keeps the ad SDK's server addresses and the id and version of its server configuration, and
 * tells observers when they change. getString builds addresses from a domain key and a path key,
 * with defaults set in the constructor. initialize binds the preferences, restores the stored id
 * and version, then starts a daemon thread that fetches the current ones. update saves them and
 * notifies observers only on a change. Observers added by register are told at once when an id is
 * known.
 */
package com.yixia.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.yixia.util.FileUtil;
import com.yixia.util.Logger;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The ad SDK's server addresses and its server-side configuration (config id and version).
 * <p>
 * Addresses are looked up by a domain key and a path key of {@link ReqPre}. The configuration is
 * read from the ad server once per {@link #initialize(Context)} on a background thread and kept in
 * preferences; when a new one arrives, observers registered with {@link #register(Observer)} are
 * notified with Boolean.TRUE (so the reporters can send its id and version as headers).
 */
public class Config extends Observable {

    /** Keys of the server addresses. */
    public static final class ReqPre {
        /** The ad server (scheme and host). */
        public static final String ReqDOMAIN = "domain";
        /** Path of the ad request. */
        public static final String ReqAds = "ads";
        /** Path of the show/click report. */
        public static final String ReqReport = "report";
        /** Path of the SDK configuration. */
        public static final String ReqConfig = "config";
        /** Path of the app's ad positions (AdConfig). */
        public static final String ReqAdConfig = "adconfig";

        private ReqPre() {
        }
    }

    private static final String PREFS = "com_yixia_ad_config";
    private static final String KEY_ID = "config_id";
    private static final String KEY_VERSION = "config_ver";

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile Config instance;

    private final Map<String, String> values = new HashMap<>();
    /**
     * volatile since the fetch thread writes it and callers on other threads read it; null until
     * an id is stored or fetched.
     */
    private volatile Pair<String, String> idVersion;
    private SharedPreferences preferences;

    private Config() {
        values.put(ReqPre.ReqDOMAIN, "http://ad.videoapp.example");
        values.put(ReqPre.ReqAds, "/ads");
        values.put(ReqPre.ReqReport, "/report");
        values.put(ReqPre.ReqConfig, "/config");
        values.put(ReqPre.ReqAdConfig, "/adconfig");
    }

    public static Config getInstance() {
        if (instance == null) {
            synchronized (Config.class) {
                if (instance == null) {
                    instance = new Config();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the configuration kept from an earlier run, then asks the ad server for the current
     * one in the background.
     */
    public static void initialize(Context context) {
        final Config config = getInstance();
        // Set before the fetch thread starts so update can save what it fetches; if update runs
        // with no preferences, it only skips saving.
        config.preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = config.preferences.getString(KEY_ID, null);
        String version = config.preferences.getString(KEY_VERSION, null);
        // A stored empty id counts as none, so idVersion stays null and the first fetched id
        // notifies observers.
        if (!TextUtils.isEmpty(id)) {
            config.idVersion = Pair.create(id, version);
        }
        // Every call of initialize starts another fetch thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                config.fetch();
            }
        }, "YXConfig");
        thread.setDaemon(true);
        thread.start();
    }

    private void fetch() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(getString(ReqPre.ReqDOMAIN, ReqPre.ReqConfig)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.e("Config", "config answered " + conn.getResponseCode());
                return;
            }
            JSONObject json = new JSONObject(new String(FileUtil.toByteArray(conn.getInputStream()), "UTF-8"));
            String id = json.optString("id");
            String version = json.optString("ver");
            // A reply without an id keeps the current configuration; the version may be empty.
            if (!TextUtils.isEmpty(id)) {
                update(id, version);
            }
        } catch (Exception e) {
            Logger.e("Config.fetch", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void update(String id, String version) {
        Pair<String, String> old = idVersion;
        // Saved and set even when unchanged; only the notification depends on a change. For
        // example, a fetch returning the stored id and version notifies nobody.
        idVersion = Pair.create(id, version);
        if (preferences != null) {
            preferences.edit().putString(KEY_ID, id).putString(KEY_VERSION, version).apply();
        }
        if (old == null || !TextUtils.equals(old.first, id) || !TextUtils.equals(old.second, version)) {
            // Observable notifies only after setChanged; observers are called on the fetch thread.
            setChanged();
            notifyObservers(Boolean.TRUE);
        }
    }

    /**
     * Adds the observer once; when a configuration is known already it is told at once, with
     * Boolean.TRUE.
     */
    public void register(Observer observer) {
        if (observer == null) {
            return;
        }
        // Observable ignores an observer already added, but the immediate update below runs on
        // every call.
        addObserver(observer);
        if (idVersion != null) {
            observer.update(this, Boolean.TRUE);
        }
    }

    /** The address made of the domain and the path of the two keys, e.g. the report URL. */
    public String getString(String domainKey, String pathKey) {
        String domain = values.get(domainKey);
        String path = values.get(pathKey);
        // A missing key adds nothing; for example, an unknown path key gives just the domain.
        return (domain == null ? "" : domain) + (path == null ? "" : path);
    }

    /** (config id, config version) of the current configuration, or null while none is known. */
    public Pair<String, String> getIdVersion() {
        return idVersion;
    }
}
