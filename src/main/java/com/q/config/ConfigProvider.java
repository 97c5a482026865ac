/*
 * Keeps the report urls in a private preferences file, where the presence of the milevio key marks
 * that a fetched config was stored. Until then getConfig falls back to the defaults on HOST.
 * saveConfig writes all three keys in one edit.
 */
package com.q.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.q.bean.FMC;

/**
 * The report config of the session module: the one last fetched from the statistics host and
 * stored ({@link #saveConfig}), or, before any was fetched, the defaults on that host.
 */
public final class ConfigProvider {

    /** Host of the session statistics. */
    public static final String HOST = "http://qs.milevio.example";
    /** Where the current config is fetched from (JSON with "milevio", "milevio2", "furl"). */
    public static final String CONFIG_URL = HOST + "/config";
    /** Default session report url. */
    public static final String DEFAULT_MILEVIO = HOST + "/milevio";
    /** Default url for notices of failed reports. */
    public static final String DEFAULT_FURL = HOST + "/furl";

    private static final String PREFS_NAME = "com.q.config";
    private static final String KEY_MILEVIO = "milevio";
    private static final String KEY_MILEVIO2 = "milevio2";
    private static final String KEY_FURL = "furl";

    private ConfigProvider() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static FMC getConfig(Context context) {
        SharedPreferences prefs = prefs(context);
        // The milevio key is the marker: saveConfig never stores an empty milevio, so its absence
        // means nothing was fetched yet and both default urls apply, while milevio2 has no
        // default.
        if (!prefs.contains(KEY_MILEVIO)) {
            return new FMC(DEFAULT_MILEVIO, "", DEFAULT_FURL);
        }
        // Once a config is stored, its own furl is used even when it is empty; DEFAULT_FURL is
        // only the fallback before the first fetch.
        return new FMC(prefs.getString(KEY_MILEVIO, DEFAULT_MILEVIO), prefs.getString(KEY_MILEVIO2, ""),
                prefs.getString(KEY_FURL, ""));
    }

    /** Stores config as the current one; a config without a report url is ignored. */
    public static void saveConfig(Context context, FMC config) {
        // Rejecting a config without a report url keeps the stored or default one, e.g. when the
        // fetched answer is {}.
        if (config == null || config.getMilevio().length() == 0) {
            return;
        }
        // commit writes synchronously, so the new urls are persisted before InitTask goes on to
        // start a session.
        prefs(context).edit()
                .putString(KEY_MILEVIO, config.getMilevio())
                .putString(KEY_MILEVIO2, config.getMilevio2())
                .putString(KEY_FURL, config.getFurl())
                .commit();
    }
}
