// Stand-in for the app's servers (not the real service): the endpoints of the video detail screen.
package stubs.server;

import static stubs.server.ApiRoutes.intParam;
import static stubs.server.ApiRoutes.num;
import static stubs.server.ApiRoutes.page;
import static stubs.server.ApiRoutes.str;
import static stubs.server.ApiRoutes.strings;
import static stubs.server.Reply.obj;
import static stubs.server.StandInServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * What DetailApi calls (VideoDetailFragment): the channel (1/channel/detail.json), its related
 * videos (1/recommend/relatevideo.json), its comments and a comment's replies (m/commentList.json)
 * and a new comment (m/newComment.json). Comments are the store's "comments":
 * {"scmtid", "scid", "suid", "content", "createTime", "toCommentId" (the comment answered, absent
 * or "" for a comment on the video), "toSuid" (the author of the reply answered)}; their likes
 * are the "commentLikes" entries {"suid", "scmtid"}.
 */
final class DetailRoutes {

    private final Store store;
    /** Writes channels in the feeds' shape. */
    private final ApiRoutes feeds;

    DetailRoutes(Store store) {
        this.store = store;
        this.feeds = new ApiRoutes(store);
    }

    void register() {
        String api = CoreRoutes.API_V1;
        route(api, "/1/channel/detail.json", this::channelDetail);
        route(api, "/1/recommend/relatevideo.json", this::relatedVideos);
        route(api, "/m/commentList.json", this::commentList);
        route(api, "/m/newComment.json", this::newComment);
    }

    /** DetailApi.getChannelDetail (DetailVideoChannel): result.channel, the video scid. */
    private Reply channelDetail(Call call) {
        JsonObject video = store.find("videos", "scid", call.param("scid"));
        if (video == null) {
            return Reply.fail(404, "no such video");
        }
        return Reply.ok(obj("channel", feeds.channel(video, feeds.viewer(call))));
    }

    /**
     * DetailApi.getRelatedVideos (DetailVideoAboutVideo): page "page" of "count" videos that share
     * the owner or a topic with scid, newest first, under result.list.
     */
    private Reply relatedVideos(Call call) {
        JsonObject video = store.find("videos", "scid", call.param("scid"));
        if (video == null) {
            return Reply.fail(404, "no such video");
        }
        List<String> topics = strings(video.getAsJsonArray("topics"));
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject other : sorted("videos", true)) {
            boolean sameOwner = str(other, "suid").equals(str(video, "suid"));
            if (other != video && (sameOwner || !Collections.disjoint(topics, strings(other.getAsJsonArray("topics"))))) {
                near.add(other);
            }
        }
        JsonObject viewer = feeds.viewer(call);
        JsonArray list = new JsonArray();
        for (JsonObject other : page(near, intParam(call, "page", 1), intParam(call, "count", 6))) {
            list.add(feeds.channel(other, viewer));
        }
        return Reply.ok(obj("list", list));
    }

    /**
     * DetailApi.getCommentList (DetailCommentRes): without toCommentId a page ("page", "per") of the
     * comments on the video scid, newest first, each with its replies (oldest first); with
     * toCommentId a page of that comment's replies, oldest first. "total" counts all of them.
     */
    private Reply commentList(Call call) {
        JsonObject viewer = feeds.viewer(call);
        String toCommentId = call.param("toCommentId");
        List<JsonObject> found;
        if (toCommentId.isEmpty()) {
            if (store.find("videos", "scid", call.param("scid")) == null) {
                return Reply.fail(404, "no such video");
            }
            found = new ArrayList<>();
            for (JsonObject comment : sorted("comments", true)) {
                if (str(comment, "scid").equals(call.param("scid")) && str(comment, "toCommentId").isEmpty()) {
                    found.add(comment);
                }
            }
        } else {
            if (store.find("comments", "scmtid", toCommentId) == null) {
                return Reply.fail(404, "no such comment");
            }
            found = replies(toCommentId);
        }
        JsonArray list = new JsonArray();
        for (JsonObject comment : page(found, intParam(call, "page", 1), intParam(call, "per", 20))) {
            JsonObject item = comment(comment, viewer);
            if (toCommentId.isEmpty()) {
                JsonArray replies = new JsonArray();
                for (JsonObject reply : replies(str(comment, "scmtid"))) {
                    replies.add(comment(reply, viewer));
                }
                item.add("replies", replies);
            }
            list.add(item);
        }
        return Reply.ok(obj("total", found.size(), "list", list));
    }

    /**
     * DetailApi.sendComment (SendComment): the signed-in user comments on the video scid, or answers
     * the comment toCommentId (of that video; toSuid the author of the reply answered). The new
     * comment is the result.
     */
    private Reply newComment(Call call) {
        JsonObject viewer = feeds.viewer(call);
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        String scid = call.param("scid");
        if (store.find("videos", "scid", scid) == null) {
            return Reply.fail(404, "no such video");
        }
        String content = call.param("content").trim();
        if (content.isEmpty()) {
            return Reply.fail(400, "content missing");
        }
        String toCommentId = call.param("toCommentId");
        if (!toCommentId.isEmpty()) {
            JsonObject answered = store.find("comments", "scmtid", toCommentId);
            if (answered == null || !str(answered, "scid").equals(scid)) {
                return Reply.fail(404, "no such comment");
            }
        }
        JsonObject comment = store.add("comments", obj("scmtid", store.newId("c"), "scid", scid,
                "suid", str(viewer, "suid"), "content", content, "createTime", System.currentTimeMillis(),
                "toCommentId", toCommentId, "toSuid", call.param("toSuid")));
        return Reply.ok(comment(comment, viewer));
    }

    /** A comment as DetailCommentRes.Comment reads it, without its replies. */
    private JsonObject comment(JsonObject comment, JsonObject viewer) {
        String scmtid = str(comment, "scmtid");
        int likes = 0;
        boolean liked = false;
        for (JsonObject like : store.findAll("commentLikes", "scmtid", scmtid)) {
            likes++;
            liked |= viewer != null && str(like, "suid").equals(str(viewer, "suid"));
        }
        JsonObject item = obj("scmtid", scmtid, "content", str(comment, "content"),
                "createTime", num(comment, "createTime"), "toCommentId", str(comment, "toCommentId"),
                "likeCount", likes, "liked", liked, "replyCount", replies(scmtid).size(),
                "user", user(str(comment, "suid")));
        if (!str(comment, "toSuid").isEmpty()) {
            item.add("toUser", user(str(comment, "toSuid")));
        }
        return item;
    }

    /** DetailCommentRes.CommentUser of suid. */
    private JsonObject user(String suid) {
        JsonObject user = store.find("users", "suid", suid);
        return obj("suid", suid, "nick", user == null ? "" : str(user, "nick"), "icon", user == null ? "" : str(user, "icon"));
    }

    /** The answers to the comment scmtid, oldest first. */
    private List<JsonObject> replies(String scmtid) {
        List<JsonObject> replies = new ArrayList<>();
        for (JsonObject comment : sorted("comments", false)) {
            if (str(comment, "toCommentId").equals(scmtid)) {
                replies.add(comment);
            }
        }
        return replies;
    }

    /** The items of the store's list by createTime, newest or oldest first. */
    private List<JsonObject> sorted(String list, boolean newestFirst) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement item : store.list(list)) {
            items.add(item.getAsJsonObject());
        }
        Comparator<JsonObject> byTime = Comparator.comparingLong((JsonObject o) -> num(o, "createTime"));
        items.sort(newestFirst ? byTime.reversed() : byTime);
        return items;
    }
}
