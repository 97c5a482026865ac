// Stand-in for the app's servers (not the real service): the upload API and the upload hosts.
package stubs.server;

import static stubs.server.ApiRoutes.intParam;
import static stubs.server.ApiRoutes.md5;
import static stubs.server.Reply.obj;
import static stubs.server.StandInServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The upload SDK's server side (com.yixia.upload): the session API under
 * {@link #API}/open/video/ (create, block_url, refresh_uploadid, refresh_token, finish_upload, modify,
 * qiniu_callback) and the upload host {@link #UPLOAD}, which takes the chunks of the "weibo" storage
 * (/video/chunk) and the form uploads of the "qiniu" storage (/), as do the store's default hosts
 * {@link #DEFAULT_STORE}. The files really arrive: the bytes are kept in memory per upload id (chunks
 * by part number) and per store key, and a finished upload holds the assembled file
 * ({@link #storedFile}), which ApiRoutes serves at the video's stream address, and cover
 * ({@link #storedCover}); the cover shows at the video's picture address.
 * <p>
 * State in the store: "uploadConfig" (storage "weibo" or "qiniu" that create.json hands out, and the
 * chunkSize) and "uploads" (one session per scid: uploadId, suid, srwid, title, status, storage,
 * keys, the MD5 each part was announced with, done, the topics of the publish). A finished upload
 * adds the video to "videos" as the user's.
 */
public final class UploadRoutes {

    /** The upload API (com.yixia.upload.strategy.ApiConstants.BASE_URL). */
    static final String API = "api.example";
    /** The upload host: chunks (host of block_url.json) and the store's form uploads (UploadTask's zone). */
    static final String UPLOAD = "upload.example";
    /** The store SDK's default zone (its host and backup host), which a publish without the card setting takes. */
    static final String[] DEFAULT_STORE = {"upload.qiniu.com", "up.qiniu.com"};
    private static final String BASE = "/open/video/";
    private static final String UPLOAD_URL = "http://" + UPLOAD;

    /** Chunks received, per upload id: part number (0 the cover) to bytes. */
    private static final Map<String, TreeMap<Integer, byte[]>> CHUNKS = new ConcurrentHashMap<>();
    /** Files stored under a store key (the "qiniu" storage's form uploads). */
    private static final Map<String, byte[]> KEYED = new ConcurrentHashMap<>();
    /** Finished uploads, per scid: the assembled video and the cover. */
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> COVERS = new ConcurrentHashMap<>();

    private final Store store;

    UploadRoutes(Store store) {
        this.store = store;
    }

    void register() {
        route(API, BASE + "create.json", this::create);
        route(API, BASE + "block_url.json", this::blockUrl);
        route(API, BASE + "refresh_uploadid.json", this::refreshUploadId);
        route(API, BASE + "refresh_token.json", this::refreshToken);
        route(API, BASE + "finish_upload.json", this::finish);
        route(API, BASE + "modify.json", this::modify);
        route(API, BASE + "qiniu_callback.json", this::qiniuCallback);
        route(UPLOAD, "/video/chunk", this::chunk);
        route(UPLOAD, "/", this::formUpload);
        for (String host : DEFAULT_STORE) {
            route(host, "/", this::formUpload);
        }
        route(FeedRoutes.PICTURES, "/pic/*", this::cover);
    }

    /** The assembled video of the finished upload scid, or null. */
    public static byte[] storedFile(String scid) {
        return FILES.get(scid);
    }

    /** The cover of the upload scid as received, or null. */
    public static byte[] storedCover(String scid) {
        return COVERS.get(scid);
    }

    /** The cover of the upload scid at the video's picture address ({@link #picUrl}), once it has arrived. */
    private Reply cover(Call call) {
        String scid = call.path.replaceFirst("^/pic/(.*)\\.jpg$", "$1");
        byte[] cover = store.find("uploads", "scid", scid) == null ? null : COVERS.get(scid);
        return cover == null ? Reply.error(404, "the cover has not arrived") : Reply.binary("image/jpeg", cover);
    }

    // ----- the session API -----

    /** UploadApi.createVideo: a new session (UploadSessionResponse) for the signed-in user. */
    private Reply create(Call call) {
        JsonObject user = store.user(call.param("token"));
        if (user == null) {
            return refuse(26901, "sign in first");
        }
        JsonObject config = store.object("uploadConfig");
        String storage = config.has("storage") ? config.get("storage").getAsString() : "weibo";
        int chunkSize = config.has("chunkSize") ? config.get("chunkSize").getAsInt() : 131072;
        String scid = store.newId("up");
        JsonObject session = obj("scid", scid, "uploadId", store.newId("uid-" + scid + "-"), "suid",
                user.get("suid").getAsString(), "srwid", call.param("srwid"), "title", call.param("title"),
                "status", call.param("status"), "length", intParam(call, "video_len", 0), "w", intParam(call, "width", 0),
                "h", intParam(call, "height", 0), "fileSize", call.param("file_size"), "fileMd5", call.param("file_md5"),
                "storage", storage, "chunkSize", chunkSize, "parts", new JsonObject(), "done", false);
        if ("qiniu".equals(storage)) {
            session.addProperty("imageKey", scid + ".jpg");
            session.addProperty("mediaKey", scid + ".mp4");
        }
        store.add("uploads", session);
        CHUNKS.remove(session.get("uploadId").getAsString());
        FILES.remove(scid);
        COVERS.remove(scid);
        return Reply.json(sessionJson(session));
    }

    /** The fields UploadSessionResponse reads, with fresh store tokens for a "qiniu" session. */
    private JsonObject sessionJson(JsonObject session) {
        long now = System.currentTimeMillis();
        JsonObject o = obj("status", 200, "msg", "", "scid", session.get("scid").getAsString(), "uploadId",
                session.get("uploadId").getAsString(), "server", UPLOAD_URL, "base_storage",
                session.get("storage").getAsString(), "chunkSize", session.get("chunkSize").getAsInt(), "createTime",
                now, "expireTime", now + 86400000L);
        if (session.has("imageKey")) {
            String imageKey = session.get("imageKey").getAsString();
            String mediaKey = session.get("mediaKey").getAsString();
            o.addProperty("image_key", imageKey);
            o.addProperty("image_token", token(imageKey));
            o.addProperty("media_key", mediaKey);
            o.addProperty("media_token", token(mediaKey));
        }
        return o;
    }

    /** UploadApi.fetchBlockUrl: where part "number" goes; its announced MD5 is kept to check it. */
    private Reply blockUrl(Call call) {
        JsonObject session = session(call);
        if (session == null) {
            return refuse(26902, "no such upload");
        }
        session.getAsJsonObject("parts").addProperty(call.param("number"), call.param("part_md5"));
        return Reply.json(obj("status", 200, "msg", "", "uploadId", session.get("uploadId").getAsString(), "host",
                UPLOAD_URL, "url", "/video/chunk", "restart", 0));
    }

    /** UploadApi.refreshUploadId: the session starts over under a new upload id. */
    private Reply refreshUploadId(Call call) {
        JsonObject session = session(call);
        if (session == null) {
            return refuse(26902, "no such upload");
        }
        CHUNKS.remove(session.get("uploadId").getAsString());
        session.addProperty("uploadId", store.newId("uid-" + session.get("scid").getAsString() + "-"));
        session.add("parts", new JsonObject());
        return Reply.json(sessionJson(session));
    }

    /** UploadApi.refreshToken: new store tokens for the session's keys. */
    private Reply refreshToken(Call call) {
        JsonObject session = session(call);
        if (session == null) {
            return refuse(26902, "no such upload");
        }
        return Reply.json(sessionJson(session));
    }

    /**
     * UploadApi.finishUpload: joins parts 1..n; they must follow each other and give the announced
     * size and MD5 (ImageUploadResponse: img, media_url, scid).
     */
    private Reply finish(Call call) {
        JsonObject session = session(call);
        if (session == null) {
            return refuse(26902, "no such upload");
        }
        TreeMap<Integer, byte[]> parts = CHUNKS.getOrDefault(session.get("uploadId").getAsString(), new TreeMap<>());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        int expected = 1;
        for (Map.Entry<Integer, byte[]> part : parts.tailMap(1).entrySet()) {
            if (part.getKey() != expected++) {
                return refuse(26905, "part " + (expected - 1) + " missing");
            }
            file.write(part.getValue(), 0, part.getValue().length);
        }
        byte[] bytes = file.toByteArray();
        if (!String.valueOf(bytes.length).equals(call.param("file_size")) || !md5(bytes).equals(call.param("file_md5"))) {
            return refuse(26905, "the file did not arrive whole");
        }
        byte[] cover = parts.get(0);
        complete(session, bytes, cover);
        return Reply.json(done(session));
    }

    /**
     * UploadApi.modifyVideo: publishes the video with its title, text, place and topics ("topic", the
     * names joined by '#', see {@link #topics}) (MissionResponse).
     */
    private Reply modify(Call call) {
        JsonObject session = session(call);
        if (session == null) {
            return refuse(26902, "no such upload");
        }
        session.addProperty("title", call.param("title"));
        session.addProperty("desc", call.param("desc"));
        session.add("topics", topics(call.param("topic")));
        session.addProperty("published", true);
        JsonObject video = store.find("videos", "scid", session.get("scid").getAsString());
        if (video != null) {
            video.addProperty("title", call.param("title"));
            video.addProperty("desc", call.param("desc"));
            video.addProperty("location", call.param("locationText"));
            video.add("topics", session.get("topics").deepCopy());
        }
        return Reply.json(obj("status", 200, "msg", "", "channel", session.get("scid").getAsString()));
    }

    /** UploadTask.sendQiniuCallback: the upload is done once both store keys hold their file. */
    private Reply qiniuCallback(Call call) {
        JsonObject session = session(call);
        if (session == null || !session.has("mediaKey")) {
            return refuse(26902, "no such upload");
        }
        byte[] media = KEYED.get(session.get("mediaKey").getAsString());
        if (media == null) {
            return refuse(26904, "the video has not arrived");
        }
        complete(session, media, KEYED.get(session.get("imageKey").getAsString()));
        return Reply.json(done(session));
    }

    // ----- the upload host -----

    /**
     * DefaultUploader/SinaUploader.uploadPart (partNumber, partSize) and uploadWholeFile (the cover,
     * no partNumber): the body is the chunk. Answers {"ret":true} (ApiResponse) when it has the
     * announced size and MD5.
     */
    private Reply chunk(Call call) {
        String uploadId = call.param("uploadId");
        JsonObject session = store.find("uploads", "uploadId", uploadId);
        if (session == null) {
            return Reply.json(obj("ret", false, "error", obj("message", "no such upload id")));
        }
        byte[] body = call.raw;
        int number;
        String announced;
        if (call.param("partNumber").isEmpty()) {
            number = 0;
            announced = call.headers.getOrDefault("content-md5", "");
        } else {
            number = intParam(call, "partNumber", 0);
            JsonElement md5 = session.getAsJsonObject("parts").get(String.valueOf(number));
            announced = md5 == null ? "" : md5.getAsString();
            if (body.length != intParam(call, "partSize", 0)) {
                return Reply.json(obj("ret", false, "error", obj("message", "part " + number + " is not partSize long")));
            }
        }
        if (!md5(body).equalsIgnoreCase(announced)) {
            return Reply.json(obj("ret", false, "error", obj("message", "part " + number + " does not match its MD5")));
        }
        CHUNKS.computeIfAbsent(uploadId, id -> new TreeMap<>()).put(number, body);
        if (number == 0) {
            COVERS.put(session.get("scid").getAsString(), body);
        }
        return Reply.json(obj("ret", true, "partNumber", number));
    }

    /**
     * The store's form upload (qiniu FormUploader, multipart: token, key, file, x:...): the token must
     * be for the key. The store then calls the app back, as the real one does, and answers with the
     * callback's reply: the cover's address, or for the video the finished upload.
     */
    private Reply formUpload(Call call) {
        Map<String, byte[]> form = multipart(call);
        String key = text(form.get("key"));
        byte[] file = form.get("file");
        if (file == null || key.isEmpty() || !key.equals(tokenKey(text(form.get("token"))))) {
            return new ReplyError(401, "bad token").reply;
        }
        KEYED.put(key, file);
        JsonObject session = store.find("uploads", "imageKey", key);
        if (session != null) {
            COVERS.put(session.get("scid").getAsString(), file);
            return Reply.json(obj("status", 200, "msg", "", "img", picUrl(session)));
        }
        session = store.find("uploads", "mediaKey", key);
        if (session == null) {
            return Reply.json(obj("status", 200, "msg", "", "key", key));
        }
        complete(session, file, KEYED.get(session.get("imageKey").getAsString()));
        return Reply.json(done(session));
    }

    /**
     * The store's SDK (qiniu, through happy-dns) does not resolve names with the JVM but asks the
     * device's DNS server (system property net.dns1) itself: this answers such queries on the loopback
     * address, port 53, with the loopback address for every name of the hosts file and "no such name"
     * for others. A test that uploads to the store sets net.dns1 to the loopback address.
     * Started and stopped with the server ({@link StandInServer#ensureStarted()}): when port 53 cannot
     * be bound, the start fails, so that the SDK never falls back to its other resolvers.
     */
    static final class NameServer {
        private static DatagramSocket socket;

        static synchronized void start() throws IOException {
            if (socket != null) {
                return;
            }
            final Set<String> names = new HashSet<>();
            for (String line : Files.readAllLines(StandInServer.DIR.resolve("hosts"))) {
                String[] words = line.replaceFirst("#.*", "").trim().split("\\s+");
                for (int i = 1; i < words.length; i++) {
                    names.add(words[i].toLowerCase(Locale.ROOT));
                }
            }
            final DatagramSocket bound = new DatagramSocket(53, InetAddress.getLoopbackAddress());
            socket = bound;
            Thread thread = new Thread(() -> serve(bound, names), "stand-in-dns");
            thread.setDaemon(true);
            thread.start();
        }

        /** Frees port 53 for the next start. */
        static synchronized void stop() {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        }

        private static void serve(DatagramSocket socket, Set<String> names) {
            byte[] buffer = new byte[512];
            while (true) {
                try {
                    DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                    socket.receive(query);
                    byte[] answer = answer(Arrays.copyOf(query.getData(), query.getLength()), names);
                    if (answer != null) {
                        socket.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
                    }
                } catch (IOException | RuntimeException e) {
                    if (socket.isClosed()) {
                        return;
                    }
                }
            }
        }

        /** The reply to one query: an A record (loopback, TTL 60) for a known name. */
        static byte[] answer(byte[] q, Set<String> names) {
            if (q.length < 12) {
                return null;
            }
            int pos = 12;
            StringBuilder name = new StringBuilder();
            while (pos < q.length && q[pos] != 0) {
                int len = q[pos] & 0xff;
                if (name.length() > 0) {
                    name.append('.');
                }
                name.append(new String(q, pos + 1, len, StandardCharsets.US_ASCII));
                pos += len + 1;
            }
            int questionEnd = pos + 5; // the 0 byte, QTYPE, QCLASS
            if (questionEnd > q.length) {
                return null;
            }
            int qtype = ((q[pos + 1] & 0xff) << 8) | (q[pos + 2] & 0xff);
            boolean known = names.contains(name.toString().toLowerCase(Locale.ROOT));
            boolean withAnswer = known && qtype == 1;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(q[0]);
            out.write(q[1]);
            out.write(0x81 | (q[2] & 0x01)); // response, recursion desired as asked
            out.write(known ? 0x80 : 0x83); // recursion available; NXDOMAIN for unknown names
            out.write(0);
            out.write(1); // one question
            out.write(0);
            out.write(withAnswer ? 1 : 0);
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(q, 12, questionEnd - 12);
            if (withAnswer) {
                byte[] address = InetAddress.getLoopbackAddress().getAddress();
                byte[] record = {(byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, (byte) address.length};
                out.write(record, 0, record.length);
                out.write(address, 0, address.length);
            }
            return out.toByteArray();
        }
    }

    // ----- helpers -----

    /** HTTP error answer (qiniu reads the status code). */
    private static final class ReplyError {
        final Reply reply;

        ReplyError(int status, String msg) {
            reply = Reply.error(status, msg);
        }
    }

    /** The upload finished: keeps its bytes and adds the video to "videos" as the user's. */
    private void complete(JsonObject session, byte[] file, byte[] cover) {
        String scid = session.get("scid").getAsString();
        FILES.put(scid, file);
        if (cover != null) {
            COVERS.put(scid, cover);
        }
        session.addProperty("done", true);
        if (store.find("videos", "scid", scid) == null) {
            JsonObject video = obj("scid", scid, "suid", session.get("suid").getAsString(), "title",
                    session.get("title").getAsString(), "length", session.get("length").getAsInt(), "createTime",
                    System.currentTimeMillis(), "topics", session.has("topics") ? session.get("topics").deepCopy()
                    : new JsonArray(), "pic", picUrl(session), "stream",
                    streamUrl(session), "w", session.get("w").getAsInt(), "h", session.get("h").getAsInt());
            store.add("videos", video);
        }
    }

    /**
     * The stpids of the topics named in text (names joined by '#' as UploaderHelper sends them, e.g.
     * "kite#hills"); a name the store has no topic of gets a new topic.
     */
    private JsonArray topics(String text) {
        JsonArray stpids = new JsonArray();
        for (String piece : text.split("#")) {
            String name = piece.trim();
            if (!name.isEmpty()) {
                JsonObject topic = store.find("topics", "topic", name);
                if (topic == null) {
                    topic = store.add("topics", obj("stpid", store.newId("t"), "topic", name, "title", name, "info", ""));
                }
                if (!stpids.contains(topic.get("stpid"))) {
                    stpids.add(topic.get("stpid"));
                }
            }
        }
        return stpids;
    }

    private static JsonObject done(JsonObject session) {
        return obj("status", 200, "msg", "", "scid", session.get("scid").getAsString(), "img", picUrl(session),
                "media_url", streamUrl(session));
    }

    private static String picUrl(JsonObject session) {
        return "http://m.videoapp.example/pic/" + session.get("scid").getAsString() + ".jpg";
    }

    private static String streamUrl(JsonObject session) {
        return "http://gslb.videoapp.example/stream/" + session.get("scid").getAsString() + ".mp4";
    }

    /** The session named by the call's scid, if the call's token is its user's. */
    private JsonObject session(Call call) {
        JsonObject session = store.find("uploads", "scid", call.param("scid"));
        JsonObject user = store.user(call.param("token"));
        if (session == null || user == null || !user.get("suid").getAsString().equals(session.get("suid").getAsString())) {
            return null;
        }
        return session;
    }

    /** The app's API refusal the upload SDK reads (BaseResponse: error_code, error). */
    private static Reply refuse(int code, String error) {
        return Reply.json(obj("error_code", code, "error", error));
    }

    /** A store upload token for key: "access key:signature:policy", the policy naming the key. */
    private static String token(String key) {
        String policy = obj("scope", "videos:" + key, "deadline", System.currentTimeMillis() / 1000 + 3600).toString();
        String encoded = Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        // The middle part is an MD5 of the scope made with no secret key, unlike the store's real
        // upload tokens, whose middle part is an HMAC-SHA1 of the encoded policy under the
        // account's secret key.
        return "standin:" + md5(("videos:" + key).getBytes(StandardCharsets.UTF_8)) + ":" + encoded;
    }

    /** The key a token is for, "" for anything else. */
    private static String tokenKey(String token) {
        // Only the policy part is read here: neither the signature nor the deadline is checked,
        // while the real store refuses a token whose signature does not match or whose deadline
        // has passed.
        String[] parts = token.split(":");
        if (parts.length != 3) {
            return "";
        }
        try {
            JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            String scope = policy.get("scope").getAsString();
            return scope.substring(scope.indexOf(':') + 1);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The fields of a multipart/form-data body, by name (also read by FeedRoutes). */
    static Map<String, byte[]> multipart(Call call) {
        Map<String, byte[]> fields = new LinkedHashMap<>();
        String type = call.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return fields;
        }
        String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        byte[] body = call.raw;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                int dataStart = headersEnd + 4;
                int dataEnd = next - 2; // the CRLF before the delimiter
                byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                fields.put(name, data);
            }
            pos = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String text(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }
}
