// Stand-in for the app's servers (not the real service): the ad server of the ad SDK.
package stubs.server;

import static stubs.server.ApiRoutes.str;
import static stubs.server.Reply.obj;
import static stubs.server.StandInServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The ad server the SDK calls (com.yixia.sdk.config.Config: domain, "/ads", "/report", "/config"):
 * ad requests are answered with the ads of the seed's "ads" list (one entry per position, cid),
 * show/click reports and third-party track calls are kept ("adReports", "adTracks"), the SDK's
 * configuration is the store's "adSdkConfig", and the
 * material the seed's ads name is made here: a tiny PNG and a tiny two-frame GIF.
 */
final class AdRoutes {

    /** The ad server (Config.ReqPre.ReqDOMAIN). */
    static final String ADS = "ad.videoapp.example";

    private final Store store;

    AdRoutes(Store store) {
        this.store = store;
    }

    void register() {
        route(ADS, "/ads", this::ads);
        route(ADS, "/report", this::report);
        route(ADS, "/config", this::config);
        route(ADS, "/track", this::track);
        route(ADS, "/material/splash.png", call -> Reply.binary("image/png", png(0xFF0000)));
        route(ADS, "/material/feed.gif", call -> Reply.binary("image/gif", gif()));
    }

    /**
     * AdsLoader: form with appid and "ads", a JSON array of {cid, size, type, ...}; answers
     * {"code":0,"msg":"","data":[{cid, adType, ideaList}]} with the seed's position of each cid
     * (positions without ads are left out).
     */
    private Reply ads(Call call) {
        if (call.param("appid").isEmpty()) {
            return Reply.json(obj("code", 400, "msg", "appid missing"));
        }
        JsonArray asked;
        try {
            asked = JsonParser.parseString(call.param("ads")).getAsJsonArray();
        } catch (RuntimeException e) {
            return Reply.json(obj("code", 400, "msg", "ads missing"));
        }
        JsonArray data = new JsonArray();
        for (JsonElement ad : asked) {
            String cid = ad.getAsJsonObject().get("cid").getAsString();
            JsonObject position = store.find("ads", "cid", cid);
            if (position != null) {
                data.add(position.deepCopy());
            }
        }
        return Reply.json(obj("code", 0, "msg", "", "data", data));
    }

    /** ReportCache.report: one show/click/skip report, kept with the config headers it came with. */
    private Reply report(Call call) {
        if (call.param("idea_id").isEmpty() || call.param("act_type").isEmpty()) {
            return Reply.error(400, "idea_id and act_type required");
        }
        store.add("adReports", obj("report_id", call.param("report_id"), "idea_id", call.param("idea_id"),
                "act_type", call.param("act_type"), "from", call.param("from"), "os", call.param("os"),
                "yxt_id", call.headers.getOrDefault("yxt_id", "")));
        return Reply.json(obj("code", 0, "msg", ""));
    }

    /** Config.initialize: the id and version of the store's SDK configuration ("adSdkConfig"). */
    private Reply config(Call call) {
        JsonObject config = store.object("adSdkConfig");
        return Reply.json(obj("code", 0, "id", str(config, "id"), "ver", str(config, "ver")));
    }

    /** ReportCache.reportUrl: a third-party track URL of an idea (impression, click, skip). */
    private Reply track(Call call) {
        store.add("adTracks", obj("event", call.param("event"), "idea", call.param("idea"), "t", call.param("t")));
        return Reply.json(obj("code", 0));
    }

    /** A 2x2 PNG of one colour (0xRRGGBB): the ad material and the stand-in's other pictures. */
    static byte[] png(int rgb) {
        int size = 2;
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            rows.write(0); // filter: none
            for (int x = 0; x < size; x++) {
                rows.write(rgb >>> 16);
                rows.write(rgb >>> 8);
                rows.write(rgb);
            }
        }
        return Reply.png(size, size, 2, rows.toByteArray()); // 8-bit RGB
    }

    /**
     * A 2x2 GIF89a of two frames (all red, then a blue/green checker), 100 ms each, looping
     * forever: global table black, red, green, blue; each frame's image data is LZW with a clear
     * code before every pixel, so every code stays 3 bits wide.
     */
    static byte[] gif() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("GIF89a".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(new byte[]{2, 0, 2, 0, (byte) 0x81, 0, 0}); // 2x2, global table of 4
        out.writeBytes(new byte[]{0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255});
        out.writeBytes(new byte[]{0x21, (byte) 0xFF, 11});
        out.writeBytes("NETSCAPE2.0".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(new byte[]{3, 1, 0, 0, 0}); // loop forever
        frame(out, new int[]{1, 1, 1, 1});
        frame(out, new int[]{3, 2, 2, 3});
        out.write(0x3B);
        return out.toByteArray();
    }

    private static void frame(ByteArrayOutputStream out, int[] pixels) {
        out.writeBytes(new byte[]{0x21, (byte) 0xF9, 4, 0x04, 10, 0, 0, 0}); // keep, 10/100 s
        out.writeBytes(new byte[]{0x2C, 0, 0, 0, 0, 2, 0, 2, 0, 0}); // whole image, no local table
        out.write(2); // LZW minimum code size: clear 4, end 5
        int bits = 0;
        int bitCount = 0;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int[] codes = new int[pixels.length * 2 + 1];
        for (int i = 0; i < pixels.length; i++) {
            codes[2 * i] = 4;
            codes[2 * i + 1] = pixels[i];
        }
        codes[codes.length - 1] = 5;
        for (int code : codes) {
            bits |= code << bitCount;
            bitCount += 3;
            while (bitCount >= 8) {
                data.write(bits & 0xFF);
                bits >>>= 8;
                bitCount -= 8;
            }
        }
        if (bitCount > 0) {
            data.write(bits & 0xFF);
        }
        out.write(data.size());
        out.writeBytes(data.toByteArray());
        out.write(0); // block terminator
    }
}
