/*
 * Keeps installed plug-ins in line with a remotely supplied configuration. The host loader fetches
 * the configuration into onConfigReceived, which uninstalls plug-ins or asks the loader to
 * download those newer than the installed version. Each finished download returns through
 * onDownloaded and is MD5-checked and installed on the PluginExecutor thread. Large plug-ins seen
 * without Wi-Fi are saved in the "plugin_config" preferences until downloadFromConfig fetches
 * them. A listener must be set before any request, since it is used without a null check.
 */
package com.yixia.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.util.Log;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;
import com.qihoo360.replugin.utils.FileUtils;
import com.yixia.plugin.cache.PluginDataHolder;
import com.yixia.plugin.live.FakeYZBLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginManager2 implements PluginLoader.ConfigCallback, PluginLoader.DownloadCallback {
    private PluginLoader listener;
    private String pluginDirName = "ZZZZ_Plugin";
    /**
     * Downloads are written to files/ZZZZ_Plugin/<name>.plugin, and pluginFile keeps every path
     * inside this directory.
     */
    private File pluginDir;
    private final Context context;

    /**
     * Holds the saved JSON of large plug-ins, keyed by plug-in name. processPlugins writes entries
     * and installPlugin removes them after any install attempt.
     */
    private final SharedPreferences prefs;


    public PluginManager2(PluginLoader listener, Context context) {
        this.listener = listener;
        pluginDir = new File(context.getFilesDir(), pluginDirName);
        this.context = context;
        prefs = context.getSharedPreferences("plugin_config", 0);
    }

    private AtomicBoolean downloading = new AtomicBoolean(false);

    public void requestConfig() {
        listener.requestConfig(null, null, this);
    }

    public void setListener(PluginLoader listener) {
        this.listener = listener;
    }

    @Override
    public void onConfigReceived(JSONObject config, Map extra) {
        try {
            JSONObject pluginConfig = config.getJSONObject("pluginConfig");
            if (pluginConfig.getBoolean("clearAllPlugin")) {
                Log.e("plugin", "clearAllPlugin");
                removeAllPlugins();
            } else {
                JSONArray jsonArray = pluginConfig.optJSONArray("removePlugins");
                if (jsonArray != null && jsonArray.length() > 0) {
                    Log.e("plugin", "clearPlugin " + jsonArray);
                    removePlugins(jsonArray);
                }
                JSONArray plugins = config.getJSONArray("plugins");
                if (plugins != null && plugins.length() > 0) {
                    processPlugins(plugins);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or non-boolean "isLarge" counts as false. "md5", "name", "version" and
     * "downloadURL" are required, and a missing one throws out of the loop and skips the remaining
     * entries. An entry is handled only if its version is above the installed one: with 3
     * installed, version 4 is handled and version 3 is skipped. Small plug-ins download at once
     * and large ones only on Wi-Fi; otherwise their JSON is saved.
     */
    private void processPlugins(JSONArray plugins) throws JSONException {
        if (plugins != null) {
            boolean isLarge;
            for (int i = 0; i < plugins.length(); i++) {
                JSONObject plugin = plugins.getJSONObject(i);
                try {
                    isLarge = plugin.getBoolean("isLarge");
                } catch (Exception e) {
                    isLarge = false;
                }
                // verifyAndInstall reads these keys when the loader hands the map back to
                // onDownloaded.
                Map extra = new HashMap();
                extra.put("md5", plugin.getString("md5"));
                extra.put("name", plugin.getString("name"));
                extra.put("version", plugin.getInt("version"));
                int version = plugin.getInt("version");
                if (RePlugin.getPluginVersion(plugin.getString("name")) < version) {
                    File destFile = pluginFile(plugin.getString("name"));
                    if (destFile == null) {
                        Log.e("PluginManager", "invalid plugin name " + plugin.getString("name"));
                        continue;
                    }
                    Log.e("PluginManager", "准备下载插件 large = " + isLarge);
                    if (!isLarge) {
                        listener.downloadPlugin(plugin.getString("downloadURL"), destFile.getPath(), extra, this);
                    } else if (isWifiConnected(context)) {
                        Log.e("PluginManager", "wifi自动下载 " + plugin.getString("name"));
                        // The flag marks a download started because Wi-Fi was up, so the state
                        // events report it as a Wi-Fi download.
                        extra.put("isWifiAvailable", true);
                        listener.downloadPlugin(plugin.getString("downloadURL"), destFile.getPath(), extra, this);
                    } else {
                        Log.e("PluginManager", "保存本地大插件 " + plugin.getString("name"));
                        saveConfig(plugin.getString("name"), plugin);
                    }
                }
            }
        }
    }

    @Nullable
    private File pluginFile(String name) {
        File file = new File(pluginDir, name + ".plugin");
        try {
            String base = pluginDir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void verifyAndInstall(final String path, final Map extra) {
        // Runs on the shared plug-in thread, so hashing and installing happen off the caller's
        // thread and never overlap with uninstall jobs.
        PluginExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                Object md5 = extra.get("md5");
                final String name = String.valueOf(extra.get("name"));
                // Converting through String.valueOf accepts the version whether the map holds an
                // Integer or its text.
                final int version = Integer.valueOf(String.valueOf(extra.get("version")));
                boolean isWifi = false;
                if (extra.containsKey("isWifiAvailable") && Boolean.TRUE.equals(extra.get("isWifiAvailable"))) {
                    isWifi = true;
                }
                // State 1 is posted before hashing. State 3 follows any failure, and state 4
                // follows a successful install.
                notifyPluginState(name, 1, isWifi);


                if (md5 != null && md5 instanceof String) {
                    String fileMD5 = fileMd5(new File(path));
                    // fileMd5 yields lower-case hex padded to 32 characters, or "" if reading
                    // fails. The configured value must therefore use the same form, and an
                    // unreadable file always fails the check.
                    if (fileMD5.equals(md5)) {
                        Log.e("plugin", "check md5 success");
                        installPlugin(path, name, version, isWifi);
                    } else {
                        notifyPluginState(name, 3, isWifi);
                        Log.e("plugin", "check md5 fail fileMD5 = " + fileMD5 + "...api md5 = " + md5);
                        try {
                            FileUtils.forceDelete(new File(path));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    notifyPluginState(name, 3, isWifi);
                    Log.e("plugin", "check md5 fail");
                    try {
                        FileUtils.forceDelete(new File(path));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    // Posts the load state of the live plugin as an event
    private void notifyPluginState(String name, int pluginStatus, boolean isDownloadByWifi) {
        // Only this one plug-in name produces events. The event's loaded flag is true only for
        // state 4, and the Wi-Fi flag is also copied into a static field on FakeYZBLoader.
        if ("com.yixia.livepluginnew".equals(name)) {
            PluginDataHolder.LoadOptions loadOptions = new PluginDataHolder.LoadOptions(90, pluginStatus == 4, pluginStatus);
            loadOptions.setDownloadByWifi(isDownloadByWifi);
            FakeYZBLoader.IS_YZB_DOWNLOAD_BY_WIFI = isDownloadByWifi;
            org.greenrobot.eventbus.EventBus.getDefault().post(loadOptions);
        }
    }

    /**
     * A null result from RePlugin.install counts as failure. On success the loader gets the
     * installed name and version; on failure it gets the configured ones with false, and the file
     * is deleted. removeConfig runs on both paths, so a saved large-plug-in entry is dropped even
     * after a failed install.
     */
    private void installPlugin(String path, String name, int version, boolean isWifi) {
        PluginInfo install = RePlugin.install(path);
        if (install != null) {
            notifyPluginState(name, 4, isWifi);
            listener.onPluginState(install.getName(), install.getVersion(), true);
        } else {
            try {
                notifyPluginState(name, 3, isWifi);
                listener.onPluginState(name, version, false);
                FileUtils.forceDelete(new File(path));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        removeConfig(name);
    }

    private void removePlugins(final JSONArray plugins) {
        // Each name is uninstalled separately, so an entry that can't be read as a string is
        // printed and the rest still run.
        PluginExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (plugins != null && plugins.length() > 0) {
                    for (int i = 0; i < plugins.length(); i++) {
                        try {
                            RePlugin.uninstall(plugins.getString(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void removeAllPlugins() {
        // The installed list is read when the task runs, not when it is queued.
        PluginExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                List<PluginInfo> pluginInfoList = RePlugin.getPluginInfoList();
                for (PluginInfo info : pluginInfoList) {
                    RePlugin.uninstall(info.getName());
                }
            }
        });
    }

    @Override
    public void onDownloaded(String destPath, Map extra) {
        verifyAndInstall(destPath, extra);
    }

    /**
     * Streams the file into an MD5 digest in 1 KB blocks and formats it as unsigned hex.
     * BigInteger drops leading zeros, so the loop pads them back: a digest starting with byte 0x0a
     * gives 31 characters, and one "0" is prepended. Any exception leaves the result as "".
     */
    public static String fileMd5(File file) {
        FileInputStream inputStream = null;
        String value = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            inputStream = new FileInputStream(file);
            value = "";
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = inputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
            value = new BigInteger(1, digest.digest()).toString(16);
            while (value.length() < 32) {
                value = "0" + value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
        return value;
    }

    /**
     * A null context gives false. Any exception, such as a missing Wi-Fi NetworkInfo, also gives
     * false.
     */
    public static boolean isWifiConnected(Context context) {
        boolean isWifi = false;
        try {
            if (context != null) {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                isWifi = wifiInfo.isConnected();
            }
        } catch (Exception ex) {
            isWifi = false;
        }
        return isWifi;
    }

    private void saveConfig(String name, JSONObject jsonObject) {
        // apply writes asynchronously, and a later save under the same name replaces the earlier
        // entry.
        prefs.edit().putString(name, jsonObject.toString()).apply();
    }

    private void removeConfig(String name) {
        if (prefs.contains(name)) {
            prefs.edit().remove(name).apply();
        }
    }

    @Nullable
    private JSONObject loadConfig(String name) {
        JSONObject result = null;
        String config = prefs.getString(name, null);
        if (config != null) {
            try {
                result = new JSONObject(config) ;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Starts the download of a large plug-in saved earlier and flags it with the current Wi-Fi
     * state. It then always asks the loader for a fresh configuration with extra {"handle": true},
     * which arrives again in onConfigReceived. The finally block sends that request even when the
     * saved entry lacks a key or has an invalid name. Example: with nothing saved under the name,
     * there is no download, only the configuration request.
     */
    public void downloadFromConfig(String name) {
        JSONObject config = loadConfig(name);
        if (config != null) {
            try {
                Map extra = new HashMap();
                extra.put("md5", config.getString("md5"));
                extra.put("name", config.getString("name"));
                extra.put("version", config.getInt("version"));
                extra.put("isWifiAvailable", isWifiConnected(context));
                File destFile = pluginFile(config.getString("name"));
                if (destFile == null) {
                    throw new IOException("invalid plugin name " + config.getString("name"));
                }
                listener.downloadPlugin(config.getString("downloadURL"), destFile.getPath(), extra, this);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Map params = new HashMap();
                params.put("handle", true);
                listener.requestConfig(null, params, this);
            }
        } else {
            Map params = new HashMap();
            params.put("handle", true);
            listener.requestConfig(null, params, this);
        }
    }
}
