// Stand-in for the app's servers (not the real service): the data its answers are computed from.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's data, in memory: named lists of JSON objects (users, videos, topics, comments,
 * follows, likes, reports, devices, sessions, adStats ...) and named objects (version, global,
 * milevio, pushChannels), loaded from the seed file (stubs/server/seed.json). Requests change it,
 * and the next request sees the change. The server runs one handler at a time while holding this
 * store's lock; a test that reads or changes the store while the app may be calling holds it too.
 */
public final class Store {

    private final Path seed;
    private JsonObject data;
    private int lastId;

    Store(Path seed) {
        this.seed = seed;
        reload();
    }

    /** Puts the store back to the seed file's content. */
    public synchronized void reload() {
        try {
            data = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in seed " + seed + " not readable", e);
        }
        lastId = 1000;
    }

    /** The list named name; an empty one is created when there is none. */
    public synchronized JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The object named name; an empty one is created when there is none. */
    public synchronized JsonObject object(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonObject());
        }
        return data.getAsJsonObject(name);
    }

    /** The items of list whose field has the given value, in list order. */
    public synchronized List<JsonObject> findAll(String list, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement item : list(list)) {
            JsonElement v = item.getAsJsonObject().get(field);
            if (v != null && v.isJsonPrimitive() && v.getAsString().equals(value)) {
                found.add(item.getAsJsonObject());
            }
        }
        return found;
    }

    /** The first item of list whose field has the given value, or null. */
    public synchronized JsonObject find(String list, String field, String value) {
        List<JsonObject> found = findAll(list, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Appends item to list and returns it. */
    public synchronized JsonObject add(String list, JsonObject item) {
        list(list).add(item);
        return item;
    }

    /** A new id, unique in this store: prefix and a number past the seed's ids. */
    public synchronized String newId(String prefix) {
        return prefix + (++lastId);
    }

    /** The user whose token this is, or null (also for an empty token). */
    public synchronized JsonObject user(String token) {
        return token.isEmpty() ? null : find("users", "token", token);
    }
}
