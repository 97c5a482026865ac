// Stand-in for the app's servers (not the real service): the endpoints the app calls at start.
package stubs.server;

import static stubs.server.ApiRoutes.intParam;
import static stubs.server.ApiRoutes.md5;
import static stubs.server.ApiRoutes.num;
import static stubs.server.ApiRoutes.objects;
import static stubs.server.ApiRoutes.str;
import static stubs.server.Reply.obj;
import static stubs.server.StandInServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Device activation, the first start's H5 check, update check and the update's APK, global config,
 * session statistics, remind settings, ad stats, the push channel and push statistics, the plug-in list and
 * the web pages of the store's "pages". Each handler names the app code that calls it and reads the
 * answer. Parameters are read whether they come in the query or in a form body.
 */
final class CoreRoutes {

    /** The app's API (HttpUtils.getBaseUrl()). */
    static final String API = "c.videoapp.example";
    /** The API's "1/..." paths (DetailApi, the global config). */
    static final String API_V1 = "api.video.example";
    /** Session statistics (com.q.config.ConfigProvider.HOST). */
    static final String SESSIONS = "qs.milevio.example";
    /** Ad statistics (HttpUtils.reportStats). */
    static final String AD_STATS = "md.videoapp.example";
    /** Push channel (PushSDKService). */
    static final String PUSH = "sdk.pushhost.example";
    /** The app's APK (the update's location, DownloadApkService). */
    static final String DOWNLOAD = "www.download.example";
    /** Plug-in list and packages (PluginServiceProvider.buildCheckUrl). */
    static final String PLUGINS = "plugins.example";

    private static final Set<String> REMIND_TYPES = Set.of("fans", "comment", "like");

    private final Store store;

    CoreRoutes(Store store) {
        this.store = store;
    }

    void register() {
        route(API, "/activate.json", this::activate);
        route(API, "/ver.json", this::version);
        route(API_V1, "/1/config/global.json", this::globalConfig);
        route(API, "/appChackH5.json", this::h5Check);
        route(API, "/m/remind_set.json", this::remindSet);
        route(API, "/m/v6_theme.json", this::filterThemes);
        route(AD_STATS, "/stats", this::adStats);
        route(PUSH, "/qm.php", this::pushChannel);
        route(API, "/push_stat.json", this::pushStat);
        route(DOWNLOAD, "/download", this::apk);
        route(SESSIONS, "/config", this::sessionConfig);
        route(SESSIONS, "/milevio", this::sessionReport);
        route(SESSIONS, "/furl", this::sessionFailure);
        route(PLUGINS, "/m/plugin.json", this::pluginList);
        route(PLUGINS, "/m/plugin.apk", this::pluginPackage);
        for (JsonObject page : objects(store.list("pages"))) {
            route(str(page, "host"), str(page, "path"), call -> page(page));
        }
    }

    /**
     * The web pages the app opens in its browser screens (the feed ad's landing page, the publish
     * page's "How to get on the home page", the rank screens' "How to get on the list", the my tab's
     * "Get verified", the terms of use that sign-in links to): a "pages" entry, its title and
     * paragraphs, as an HTML page.
     */
    private static Reply page(JsonObject page) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(str(page, "title")).append("</title></head><body><h1>").append(str(page, "title")).append("</h1>");
        for (String paragraph : ApiRoutes.strings(page.getAsJsonArray("paragraphs"))) {
            html.append("<p>").append(paragraph).append("</p>");
        }
        return Reply.binary("text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * PluginServiceProvider.requestConfig, PluginManager2.onConfigReceived: the store's plug-ins newer
     * than the version that "plugininfo" (the installed plug-ins) names, each with the address and
     * md5 of its package; nothing is to be removed.
     */
    private Reply pluginList(Call call) {
        JsonObject installed = new JsonObject();
        for (JsonObject info : objects(JsonParser.parseString(call.param("plugininfo")).getAsJsonArray())) {
            installed.add(str(info, "name"), info.get("version"));
        }
        JsonArray plugins = new JsonArray();
        for (JsonObject plugin : objects(store.list("plugins"))) {
            String name = str(plugin, "name");
            long version = num(plugin, "version");
            if (!installed.has(name) || num(installed, name) < version) {
                plugins.add(obj("name", name, "version", version, "md5", md5(pluginPackage(plugin)),
                        "downloadURL", "https://" + PLUGINS + "/m/plugin.apk?name=" + name));
            }
        }
        return Reply.ok(obj("pluginConfig", obj("clearAllPlugin", false, "removePlugins", new JsonArray()),
                "plugins", plugins));
    }

    /** PluginServiceProvider.downloadPlugin: the package of the store's plug-in "name". */
    private Reply pluginPackage(Call call) {
        JsonObject plugin = store.find("plugins", "name", call.param("name"));
        if (plugin == null) {
            return Reply.error(404, "no plug-in " + call.param("name"));
        }
        return Reply.binary("application/vnd.android.package-archive", pluginPackage(plugin));
    }

    /** A plug-in's package: its name and version as text, not an installable APK. */
    private static byte[] pluginPackage(JsonObject plugin) {
        return ("stand-in plug-in " + str(plugin, "name") + " " + num(plugin, "version")).getBytes(StandardCharsets.UTF_8);
    }

    /** ThemeApi.fetchFilterThemes (through ApiClient2 / RxApiCall): a page of the filter themes. */
    private Reply filterThemes(Call call) {
        int per = Math.max(1, intParam(call, "per", 20));
        int page = Math.max(1, intParam(call, "page", 1));
        JsonArray all = store.list("filterThemes");
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * per; i < Math.min(all.size(), page * per); i++) {
            result.add(all.get(i).deepCopy());
        }
        return Reply.ok(result);
    }

    /**
     * SplashManager.requestH5Check (SplashActivity, until one check has answered): success, with
     * "code" (a link the app then opens, SplashActivity.deepLinkUrl) when the store's "h5Codes" holds
     * one for the device model sent (deepos).
     */
    private Reply h5Check(Call call) {
        JsonObject entry = store.find("h5Codes", "deepos", call.param("deepos"));
        JsonObject body = obj("status", 200, "msg", "");
        if (entry != null) {
            body.addProperty("code", str(entry, "code"));
        }
        return Reply.json(body);
    }

    /**
     * DeviceActivateTask: records the device (by imei) once; UploadedVideoReportTask (type 4): the
     * signed-in user's first uploaded video (scid). Success is status 200.
     */
    private Reply activate(Call call) {
        if ("4".equals(call.param("type"))) {
            return uploadReport(call);
        }
        // the Android id; a device without one is known by its install id
        String imei = call.param("imei").isEmpty() ? call.param("unique_id") : call.param("imei");
        if (imei.isEmpty()) {
            return Reply.fail(400, "imei missing");
        }
        JsonObject device = store.find("devices", "imei", imei);
        boolean first = device == null;
        if (first) {
            device = store.add("devices", obj("imei", imei, "type", call.param("type"),
                    "channel", call.param("channel"), "source", call.param("source"),
                    "unique_id", call.param("unique_id")));
        }
        device.addProperty("data", call.param("data"));
        return Reply.ok(obj("first", first));
    }

    /** The report of an uploaded video: the video must be the user's (token); kept in uploadReports. */
    private Reply uploadReport(Call call) {
        JsonObject user = store.user(call.param("token"));
        JsonObject video = store.find("videos", "scid", call.param("scid"));
        if (user == null || video == null || !str(video, "suid").equals(str(user, "suid"))) {
            return Reply.fail(400, "no video of this user");
        }
        store.add("uploadReports", obj("suid", str(user, "suid"), "scid", str(video, "scid"),
                "channel", call.param("channel")));
        return Reply.ok(obj("scid", str(video, "scid")));
    }

    /** UpdateCheckTask, ResponseParser.parseVersion: the latest version, fields at the top level. */
    private Reply version(Call call) {
        JsonObject version = store.object("version").deepCopy();
        version.addProperty("status", 200);
        return Reply.json(version);
    }

    /**
     * DownloadApkService (the update's "Update now", UpdateCheckTask): the latest version's APK, a
     * zip that holds the version as the store has it.
     */
    private Reply apk(Call call) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.json"));
            zip.write(store.object("version").toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Reply.binary("application/vnd.android.package-archive", bytes.toByteArray());
    }

    /** SplashManager.loadGlobalConfig: POGlobal under "result", with a new session id each time. */
    private Reply globalConfig(Call call) {
        JsonObject global = store.object("global").deepCopy();
        global.addProperty("sessionId", store.newId("session-"));
        return Reply.ok(global);
    }

    /** HttpUtils.setRemindOption: turns the user's fans, comment or like reminders on (op 1) or off (0). */
    private Reply remindSet(Call call) {
        JsonObject user = store.user(call.param("token"));
        if (user == null) {
            return Reply.fail(401, "not signed in");
        }
        String type = call.param("type");
        String op = call.param("op");
        if (!REMIND_TYPES.contains(type) || !(op.equals("0") || op.equals("1"))) {
            return Reply.fail(400, "type must be fans, comment or like and op 0 or 1");
        }
        if (!user.has("remind_set")) {
            user.add("remind_set", new JsonObject());
        }
        user.getAsJsonObject("remind_set").addProperty(type, Integer.parseInt(op));
        return Reply.ok(obj("remind_set", user.get("remind_set")));
    }

    /** HttpUtils.reportStats: keeps the ad event; result.count is the number kept of its type. */
    private Reply adStats(Call call) {
        String type = call.param("type");
        store.add("adStats", obj("type", type, "imei", call.param("imei"), "android_id", call.param("android_id"),
                "mac", call.param("mac"), "ip", call.param("ip"), "ad_id", call.param("ad_id")));
        return Reply.ok(obj("count", store.findAll("adStats", "type", type).size()));
    }

    /**
     * PushStatReporter: keeps the push statistic (act 1 a message, 2 a click, 3 a receipt, with msg,
     * taskid, network and imei as sent) in "pushStats"; result.count is the number kept of its act.
     */
    private Reply pushStat(Call call) {
        String act = call.param("act");
        if (!Set.of("1", "2", "3").contains(act)) {
            return Reply.fail(400, "act must be 1, 2 or 3");
        }
        store.add("pushStats", obj("act", act, "msg", call.param("msg"), "taskid", call.param("taskid"),
                "network", call.param("network"), "imei", call.param("imei")));
        return Reply.ok(obj("count", store.findAll("pushStats", "act", act).size()));
    }

    /** PushSDKService: result.chan is the channel the store maps the sent channel to, absent when none. */
    private Reply pushChannel(Call call) {
        JsonElement chan = store.object("pushChannels").get(call.param("channel"));
        return Reply.ok(chan == null ? new JsonObject() : obj("chan", chan));
    }

    /** InitTask, FMC.fromJson: the report urls "milevio", "milevio2" and "furl". */
    private Reply sessionConfig(Call call) {
        return Reply.json(store.object("milevio").deepCopy());
    }

    /**
     * SessionManager.reportSession (session start and stop): keeps the report with its values as
     * sent (AppUtils.encode); any 2xx answer counts. "count" is the number of reports of this uuid.
     */
    private Reply sessionReport(Call call) {
        String uuid = call.param("uuid");
        store.add("sessions", obj("uuid", uuid, "did", call.param("did"), "nuid", call.param("nuid"),
                "appkey", call.param("appkey"), "channel", call.param("channel"), "dtype", call.param("dtype")));
        return Reply.json(obj("status", 200, "count", store.findAll("sessions", "uuid", uuid).size()));
    }

    /** SessionManager.reportSession, after a failed report: keeps the failure notice. */
    private Reply sessionFailure(Call call) {
        store.add("sessionFailures", obj("uid", call.param("uid"), "did", call.param("did"),
                "channel", call.param("channel"), "msg", call.param("msg")));
        return Reply.json(obj("status", 200));
    }
}
