// Stand-in for the app's servers (not the real service): the answer to one request.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * An HTTP status and a JSON body. The app's API answers HTTP 200 and tells success by the body's
 * "status" (200, ResponseParser.isSuccess) and "msg"; {@link #fail} is such a refusal, {@link #error}
 * an HTTP error.
 */
public final class Reply {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    final int httpStatus;
    final JsonElement body;
    /** A body that is no JSON (ad material), with its content type; null for JSON answers. */
    private final byte[] raw;
    private final String contentType;
    /** Headers of the answer besides Content-Type and Content-Length (Content-Range of a part). */
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int httpStatus, JsonElement body) {
        this.httpStatus = httpStatus;
        this.body = body;
        this.raw = null;
        this.contentType = "application/json; charset=utf-8";
    }

    private Reply(int httpStatus, byte[] raw, String contentType) {
        this.httpStatus = httpStatus;
        this.body = null;
        this.raw = raw;
        this.contentType = contentType;
    }

    /** HTTP 200 with the bytes as they are (images the app downloads), of that content type. */
    public static Reply binary(String contentType, byte[] data) {
        return new Reply(200, data.clone(), contentType);
    }

    /** HTTP 206 with the bytes of data from "from" to "to" (inclusive), with their Content-Range. */
    public static Reply part(String contentType, byte[] data, int from, int to) {
        Reply reply = new Reply(206, Arrays.copyOfRange(data, from, to + 1), contentType);
        reply.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        return reply;
    }

    /** The Content-Type of the answer. */
    String contentType() {
        return contentType;
    }

    /** HTTP 200 with body as it is. */
    public static Reply json(JsonElement body) {
        return new Reply(200, body);
    }

    /** HTTP 200 with {"status":200,"msg":"","result":result}. */
    public static Reply ok(JsonElement result) {
        return json(obj("status", 200, "msg", "", "result", result));
    }

    /** HTTP 200 with {"status":status,"msg":msg}: the API refuses the request. */
    public static Reply fail(int status, String msg) {
        return json(obj("status", status, "msg", msg));
    }

    /** HTTP httpStatus with {"status":httpStatus,"msg":msg}. */
    public static Reply error(int httpStatus, String msg) {
        return new Reply(httpStatus, obj("status", httpStatus, "msg", msg));
    }

    /** A JSON object of the given names and values (numbers, strings, booleans, JSON, lists, maps). */
    public static JsonObject obj(Object... namesAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            o.add((String) namesAndValues[i], GSON.toJsonTree(namesAndValues[i + 1]));
        }
        return o;
    }

    /**
     * A PNG image (8 bits a sample; colour type 0 grey, 2 RGB) of the raw rows, each a filter byte
     * (0, none) and its pixels: the stand-in's pictures.
     */
    static byte[] png(int width, int height, int colourType, byte[] rows) {
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, (byte) (width >>> 8), (byte) width, 0, 0, (byte) (height >>> 8), (byte) height,
                8, (byte) colourType, 0, 0, 0});
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.writeBytes(name);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /**
     * The body as bytes, characters past ASCII written as \\u escapes: the app reads bodies in the
     * platform charset (TinyEncode.DecodeResult), which need not be UTF-8.
     */
    byte[] bytes() {
        if (raw != null) {
            return raw.clone();
        }
        String json = GSON.toJson(body);
        StringBuilder ascii = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 0x80) {
                ascii.append(c);
            } else {
                ascii.append(String.format("\\u%04x", (int) c));
            }
        }
        return ascii.toString().getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public String toString() {
        if (raw != null) {
            return httpStatus + " " + contentType + " (" + raw.length + " bytes)";
        }
        return httpStatus + " " + GSON.toJson(body);
    }
}
