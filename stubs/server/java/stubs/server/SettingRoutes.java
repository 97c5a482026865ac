// Stand-in for the app's servers (not the real service): the endpoints of the settings screens.
package stubs.server;

import static stubs.server.ApiRoutes.intParam;
import static stubs.server.ApiRoutes.str;
import static stubs.server.Reply.obj;
import static stubs.server.StandInServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The black list: blocking and unblocking a user (UserInfoActivity.submitShield) and the list of
 * blocked users (BlacklistApi.fetchBlacklist). Entries of the store's "blacklist" are
 * {"suid": who blocks, "target": who is blocked}.
 */
final class SettingRoutes {

    private final Store store;

    SettingRoutes(Store store) {
        this.store = store;
    }

    void register() {
        route(CoreRoutes.API_V1, "/shield.json", this::shield);
        route(CoreRoutes.API, "/black_list.json", this::blacklist);
    }

    /**
     * UserInfoActivity.submitShield (HttpUtils.getApiUrl() + "shield.json", ResponseParser.isSuccess):
     * action "post" blocks the user suid for the signed-in user, "delete" unblocks; black_obj is
     * "user". result.shield is the new state (1 blocked, 0 not).
     */
    private Reply shield(Call call) {
        JsonObject viewer = store.user(call.param("token"));
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        String me = viewer.get("suid").getAsString();
        String target = call.param("suid");
        String action = call.param("action");
        if (!call.param("black_obj").equals("user") || !(action.equals("post") || action.equals("delete"))) {
            return Reply.fail(400, "black_obj must be user and action post or delete");
        }
        if (store.find("users", "suid", target) == null) {
            return Reply.fail(404, "no such user");
        }
        if (target.equals(me)) {
            return Reply.fail(400, "cannot block oneself");
        }
        JsonObject entry = entry(store, me, target);
        if (action.equals("post") && entry == null) {
            store.add("blacklist", obj("suid", me, "target", target));
        } else if (action.equals("delete") && entry != null) {
            store.list("blacklist").remove(entry);
        }
        return Reply.ok(obj("shield", action.equals("post") ? 1 : 0));
    }

    /**
     * BlacklistApi.fetchBlacklist: a page ("page", "per") of the users the signed-in user blocked,
     * in the order they were blocked, as user objects (POUser) with shield 1 under result.
     */
    private Reply blacklist(Call call) {
        JsonObject viewer = store.user(call.param("token"));
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        List<JsonObject> entries = store.findAll("blacklist", "suid", viewer.get("suid").getAsString());
        int per = Math.max(1, intParam(call, "per", 20));
        int page = Math.max(1, intParam(call, "page", 1));
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * per; i < Math.min(entries.size(), page * per); i++) {
            JsonObject user = store.find("users", "suid", entries.get(i).get("target").getAsString());
            if (user != null) {
                result.add(user(user));
            }
        }
        return Reply.ok(result);
    }

    /** The entry of the store's black list by which me blocks target, or null; also ApiRoutes' and AccountRoutes' check. */
    static JsonObject entry(Store store, String me, String target) {
        for (JsonObject entry : store.findAll("blacklist", "suid", me)) {
            if (entry.get("target").getAsString().equals(target)) {
                return entry;
            }
        }
        return null;
    }

    /** A blocked user as ResponseParser.fillUser and POUser read it; no token. */
    private static JsonObject user(JsonObject user) {
        JsonObject ext = obj("desc", str(user, "desc"), "gender", str(user, "gender"), "area", str(user, "area"));
        return obj("suid", str(user, "suid"), "nick", str(user, "nick"), "icon", str(user, "icon"),
                "desc", str(user, "desc"), "ext", ext, "shield", 1,
                "createTime", user.has("createTime") ? user.get("createTime").getAsLong() : 0L);
    }
}
