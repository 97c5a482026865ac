// Stand-in for the app's servers (not the real service): user lists, a user's videos, search, rewards, reminders.
package stubs.server;

import static stubs.server.ApiRoutes.after;
import static stubs.server.ApiRoutes.intParam;
import static stubs.server.ApiRoutes.longParam;
import static stubs.server.ApiRoutes.md5;
import static stubs.server.ApiRoutes.num;
import static stubs.server.ApiRoutes.objects;
import static stubs.server.ApiRoutes.page;
import static stubs.server.ApiRoutes.str;
import static stubs.server.ApiRoutes.strings;
import static stubs.server.Reply.obj;
import static stubs.server.StandInServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The endpoints of UserApi and UserFollowApi not served elsewhere (a user's videos, liked videos,
 * a user's videos of a topic, the recommended, random and Weibo users, search hints, the batch
 * like of videos liked while signed out), the reminder counts (MessageService), the hot word
 * (HttpUtils.getHotWord), the profile
 * picture upload (ProfileModifyActivity), the find-people pages (DiscoveryApi), the search of
 * ui/find/search (SearchApi), the ad positions (com.yixia.sdk.AdConfig) and the rewards
 * (RewardApi) with their pay orders. Each handler names the app code that calls it and reads the
 * answer. Everything is computed from the {@link Store}: "users", "videos", "topics", "follows",
 * "likes", "comments", "sysMessages", "plays", "categories", "uploads" (a finished upload made for
 * a reward, srwid, takes part in it), and these lists and objects:
 * <ul>
 * <li>"rewards": {"srwid", "suid" (the raiser), "desc", "totalBonus" (yuan), "startTime",
 * "endTime" (ms), "topics" (stpids), "cover", "entries" (scids taking part), "eliminated" (scids
 * the raiser removed), "favourite" (the scid with the raiser's love mark, "" for none)};</li>
 * <li>"orders": pay orders {"orderId", "suid", "desc", "bonus", "payType", "paid", "srwid"}; the
 * stand-in takes no payment, so an order stays unpaid;</li>
 * <li>"weiboFriends": {"suid" (whose Weibo friend), "weiboId", "weiboNick", "vReason"}; a friend
 * whose weiboId is a user's "weiboId" has an account;</li>
 * <li>"adPositions": per ad app id, the ad positions by channel id and refresh index.</li>
 * </ul>
 */
final class FeedRoutes {

    /** The search of ui/find/search (SearchApi's @ApiMethodName). */
    static final String SEARCH = "c.video-service.example";
    /** The pay orders (RewardApi.createPayOrder, queryOrder). */
    static final String PAY = "pay.miaopai.com";
    /** Profile pictures (the addresses upload_icon.json hands out). */
    static final String PICTURES = "m.videoapp.example";
    /** The app's WeChat app id, as the app names it. */
    private static final String WEIXIN_APP = "YOUR_WEIXIN_APP_ID";
    /** The stand-in's WeChat merchant id and sign key. */
    private static final String WEIXIN_PARTNER = "stand-in-partner";
    private static final String WEIXIN_KEY = "stand-in-key";
    /** Users in each section of the find-people home page. */
    private static final int SECTION = 6;
    /** Reward states of POReward.displayStatus: running, and closed. */
    private static final int REWARD_RUNNING = 1001;
    private static final int REWARD_ENDED = 0;

    private final Store store;
    /** The pictures uploaded as icons, by their path on PICTURES. */
    private final Map<String, byte[]> icons = new ConcurrentHashMap<>();
    /** Writes users, user entries, channels and topics in the shapes of the other lists. */
    private final ApiRoutes shapes;

    FeedRoutes(Store store) {
        this.store = store;
        this.shapes = new ApiRoutes(store);
    }

    void register() {
        String api = CoreRoutes.API;
        String m = "/m/";
        route(api, "/channel_forward_reward.json", this::userVideos);
        route(api, "/liked_video.json", this::likedVideos);
        route(api, "/v6_attend_topic_video.json", this::userTopicVideos);
        route(api, "/batch_channel_mark.json", this::batchMark);
        route(api, "/v5_recommend_follow_ids.json", this::recommendFollows);
        route(api, "/recommend_follows_unlogin.json", this::loggedOutRecommendFollows);
        route(api, "/getRecommend.json", this::recommendUsers);
        route(api, "/v6_randfriends.json", this::randomFriends);
        route(api, "/v2_sinafriends.json", this::weiboFriends);
        route(api, "/search_hint.json", this::searchHints);
        route(api, "/v4_remind.json", this::remind);
        route(api, "/upload_icon.json", this::uploadIcon);
        route(PICTURES, "/icon/*", this::icon);
        route(api, "/find_people_tabs.json", this::findPeopleTabs);
        route(api, "/find_people.json", this::findPeople);
        route(api, "/find_people_users.json", this::findPeopleUsers);
        route(SEARCH, m + "v3Search.json", this::search);
        route(SEARCH, m + "keywords_recommend.json", this::hotKeywords);
        route(api, m + "hotword.json", this::hotWord);
        route(AdRoutes.ADS, "/adconfig", this::adConfig);
        route(CoreRoutes.API_V1, m + "getRewardList.json", this::rewardList);
        route(CoreRoutes.API_V1, m + "getRewardDetail.json", this::rewardDetail);
        route(CoreRoutes.API_V1, m + "getRewardVideos.json", this::rewardVideos);
        route(CoreRoutes.API_V1, m + "reward_channel_operation.json", this::rewardOperation);
        route(PAY, m + "weixin_unified_order.json", call -> createOrder(call, "weixin"));
        route(PAY, m + "alipay_unified_order.json", call -> createOrder(call, "alipay"));
        route(PAY, m + "query_order.json", this::queryOrder);
    }

    // ------------------------------------------------------------------ a user's videos

    /**
     * UserApi.getMyVideos and getOnlyChannelVideos (the user page's video list; UserApi.parseVideoResult):
     * the videos of the user suid (or of the user named "nick"), the one put on top first (flag
     * "top"), then newest first, none newer than "timeflag" when it is sent (so the pages of one
     * listing stay in step), a page of "per" as {"type":"channel","flag":...,"card":{channel}}
     * under result.stream.list; result.topic.list the
     * topics of the user's videos, result.timeflag the time the listing is taken at. The store keeps
     * no forwards, so the list holds the user's own videos only, with or without only_channel.
     */
    private Reply userVideos(Call call) {
        JsonObject owner = call.param("suid").isEmpty()
                ? store.find("users", "nick", call.param("nick"))
                : store.find("users", "suid", call.param("suid"));
        if (owner == null) {
            return Reply.fail(404, "no such user");
        }
        JsonObject viewer = shapes.viewer(call);
        long timeflag = longParam(call, "timeflag") > 0 ? longParam(call, "timeflag") : System.currentTimeMillis();
        List<JsonObject> videos = new ArrayList<>();
        for (JsonObject video : videosNewestFirst()) {
            if (str(video, "suid").equals(str(owner, "suid")) && num(video, "createTime") <= timeflag) {
                videos.add(video);
            }
        }
        // the video the owner put on top (place_top.json, "istop") leads the list
        videos.sort(Comparator.comparingInt((JsonObject v) -> num(v, "istop") == 1 ? 0 : 1));
        JsonArray stream = new JsonArray();
        for (JsonObject video : page(videos, intParam(call, "page", 1), intParam(call, "per", 20))) {
            stream.add(obj("type", "channel", "flag", num(video, "istop") == 1 ? "top" : "", "card",
                    shapes.channel(video, viewer)));
        }
        Set<String> stpids = new LinkedHashSet<>();
        for (JsonObject video : videos) {
            stpids.addAll(strings(video.getAsJsonArray("topics")));
        }
        JsonArray topics = new JsonArray();
        for (String stpid : stpids) {
            JsonObject topic = store.find("topics", "stpid", stpid);
            if (topic != null) {
                topics.add(shapes.topic(topic));
            }
        }
        return Reply.ok(obj("timeflag", timeflag, "topic", obj("list", topics), "stream", obj("list", stream)));
    }

    /**
     * UserApi.getLikedVideos: the videos the user suid liked (the signed-in user when suid is not
     * sent), the latest like first, after "lastid" (a scid) when it is sent, a page of "per", as
     * channels under result.
     */
    private Reply likedVideos(Call call) {
        JsonObject viewer = shapes.viewer(call);
        String suid = call.param("suid").isEmpty() && viewer != null ? str(viewer, "suid") : call.param("suid");
        if (store.find("users", "suid", suid) == null) {
            return Reply.fail(404, "no such user");
        }
        List<JsonObject> liked = new ArrayList<>();
        for (JsonObject like : store.findAll("likes", "suid", suid)) {
            JsonObject video = store.find("videos", "scid", str(like, "scid"));
            if (video != null) {
                liked.add(0, video);
            }
        }
        List<JsonObject> shown = call.param("lastid").isEmpty()
                ? page(liked, intParam(call, "page", 1), intParam(call, "per", 20))
                : page(after(liked, call.param("lastid")), 1, intParam(call, "per", 20));
        JsonArray result = new JsonArray();
        for (JsonObject video : shown) {
            result.add(shapes.channel(video, viewer));
        }
        return Reply.ok(result);
    }

    /**
     * UserApi.getTopicVideos: the videos of the topic stpid made by the user suid (every video of
     * the topic when suid is not sent), newest first, a page of "per", as channels under result.
     */
    private Reply userTopicVideos(Call call) {
        String stpid = call.param("stpid");
        if (store.find("topics", "stpid", stpid) == null) {
            return Reply.fail(404, "topic does not exist");
        }
        String suid = call.param("suid");
        List<JsonObject> videos = new ArrayList<>();
        for (JsonObject video : videosNewestFirst()) {
            if (strings(video.getAsJsonArray("topics")).contains(stpid)
                    && (suid.isEmpty() || str(video, "suid").equals(suid))) {
                videos.add(video);
            }
        }
        JsonObject viewer = shapes.viewer(call);
        JsonArray result = new JsonArray();
        for (JsonObject video : page(videos, intParam(call, "page", 1), intParam(call, "per", 20))) {
            result.add(shapes.channel(video, viewer));
        }
        return Reply.ok(result);
    }

    /**
     * UserFollowApi.batchMarkChannels (after signing in, LoginPresenter): the signed-in user likes
     * every video of "scids" (joined by commas) it does not like yet; result.marked counts the new
     * likes.
     */
    private Reply batchMark(Call call) {
        JsonObject viewer = shapes.viewer(call);
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        String me = str(viewer, "suid");
        int marked = 0;
        for (String scid : call.param("scids").split(",")) {
            String id = scid.trim();
            if (!id.isEmpty() && store.find("videos", "scid", id) != null && !liked(me, id)) {
                store.add("likes", obj("suid", me, "scid", id, "createTime", System.currentTimeMillis()));
                marked++;
            }
        }
        return Reply.ok(obj("marked", marked));
    }

    // ------------------------------------------------------------------ users to follow

    /**
     * UserApi.getRecommendFollows: users the viewer does not follow yet (all users but the viewer
     * when signed out), most fans first, a page of "per", as user entries under result.
     */
    private Reply recommendFollows(Call call) {
        JsonObject viewer = shapes.viewer(call);
        JsonArray result = new JsonArray();
        for (JsonObject user : page(notFollowed(viewer, usersByFans()), intParam(call, "page", 1), intParam(call, "per", 20))) {
            result.add(shapes.userEntry(user, viewer));
        }
        return Reply.ok(result);
    }

    /**
     * UserApi.getUnloginRecommendFollows: the "size" users with the most fans (those the viewer,
     * when there is one, does not follow yet) as user entries under result.list.
     */
    private Reply loggedOutRecommendFollows(Call call) {
        JsonObject viewer = shapes.viewer(call);
        JsonArray list = new JsonArray();
        for (JsonObject user : page(notFollowed(viewer, usersByFans()), 1, intParam(call, "size", 10))) {
            list.add(shapes.userEntry(user, viewer));
        }
        return Reply.ok(obj("list", list));
    }

    /**
     * UserApi.getRecommendUsers: users followed by the users the signed-in user follows, whom it
     * does not follow yet, those followed by more of them first (then by fans), as user entries
     * under result.
     */
    private Reply recommendUsers(Call call) {
        JsonObject viewer = shapes.viewer(call);
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        final Map<String, Integer> votes = new HashMap<>();
        for (String followed : followedBy(str(viewer, "suid"))) {
            for (String next : followedBy(followed)) {
                votes.merge(next, 1, Integer::sum);
            }
        }
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject user : notFollowed(viewer, usersByFans())) {
            if (votes.containsKey(str(user, "suid"))) {
                users.add(user);
            }
        }
        users.sort(Comparator.comparingInt((JsonObject u) -> -votes.get(str(u, "suid"))));
        JsonArray result = new JsonArray();
        for (JsonObject user : users) {
            result.add(shapes.userEntry(user, viewer));
        }
        return Reply.ok(result);
    }

    /**
     * UserApi.getRandomFriends (the friends row of the find-people page, RecommendFragment,
     * RecommendHeader): users the viewer does not follow yet, in the store's order, a page of
     * "per" as user entries under result.list.
     */
    private Reply randomFriends(Call call) {
        JsonObject viewer = shapes.viewer(call);
        JsonArray list = new JsonArray();
        for (JsonObject user : page(notFollowed(viewer, objects(store.list("users"))), intParam(call, "page", 1),
                intParam(call, "per", 10))) {
            list.add(shapes.userEntry(user, viewer));
        }
        return Reply.ok(obj("list", list));
    }

    /**
     * UserApi.getSinaFriends and UserFollowApi.getWeiboFriends: the signed-in user's Weibo friends
     * under result; one with an account comes as a user entry with its weiboId, weiboNick and
     * vReason beside "user", one without as those three only. "joins" 1 asks for those with an
     * account, 0 for the others; without it both come.
     */
    private Reply weiboFriends(Call call) {
        JsonObject viewer = shapes.viewer(call);
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        String joins = call.param("joins");
        JsonArray result = new JsonArray();
        for (JsonObject friend : store.findAll("weiboFriends", "suid", str(viewer, "suid"))) {
            String weiboId = str(friend, "weiboId");
            JsonObject account = weiboId.isEmpty() ? null : store.find("users", "weiboId", weiboId);
            if (account != null && !joins.equals("0")) {
                JsonObject entry = shapes.userEntry(account, viewer);
                entry.addProperty("weiboId", weiboId);
                entry.addProperty("weiboNick", str(friend, "weiboNick"));
                entry.addProperty("vReason", str(friend, "vReason"));
                result.add(entry);
            } else if (account == null && !joins.equals("1")) {
                result.add(obj("weiboId", weiboId, "weiboNick", str(friend, "weiboNick"), "vReason", str(friend, "vReason")));
            }
        }
        return Reply.ok(result);
    }

    /**
     * UserApi.getSearchHints (as the search text is typed): users whose nick contains the keyword,
     * most fans first, ten at most, under "data"; specialShow marks the one whose nick is the
     * keyword.
     */
    private Reply searchHints(Call call) {
        String keyword = call.param("keyword").trim().toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) {
            return Reply.fail(400, "keyword missing");
        }
        JsonArray data = new JsonArray();
        for (JsonObject user : usersByFans()) {
            String nick = str(user, "nick");
            if (nick.toLowerCase(Locale.ROOT).contains(keyword) && data.size() < 10) {
                data.add(obj("suid", str(user, "suid"), "nick", nick, "icon", str(user, "icon"), "talent_v", 0,
                        "fans", fans(str(user, "suid")), "specialShow", nick.equalsIgnoreCase(keyword)));
            }
        }
        return Reply.json(obj("status", 200, "msg", "", "data", data));
    }

    // ------------------------------------------------------------------ reminders, profile picture

    /**
     * MessageService (ResponseParser.parseRemind): the signed-in user's reminder counters at the
     * top level: fans (with the newest fan under fans.fan), like (likes of the user's videos by
     * others), comment (others' comments on them), atme (others' comments naming "@nick"), sysmsg
     * (system messages to the user or to everyone, the newest one's action and data), feed (videos
     * of the users followed), unread_msg_cnt (private messages not read yet, see ApiRoutes),
     * receiveRedPacket (a red envelope came: an "income" line of the user's "accountHistory" not yet
     * listed, see ApiRoutes.accountHistory; FragmentTabsActivity shows its tip), and
     * for everyone listen_interval (seconds between the private talk's polls, seed "remind"). A
     * counter whose reminder the user turned off (remind_set, see CoreRoutes.remindSet) is left
     * out. Apart from private messages and red envelopes the stand-in keeps no read marks, so the
     * counts are all the user has. Signed out the answer carries no counters.
     */
    private Reply remind(Call call) {
        JsonObject body = obj("status", 200, "msg", "", "listen_interval", store.object("remind").get("listen_interval"));
        JsonObject viewer = shapes.viewer(call);
        if (viewer == null) {
            return Reply.json(body);
        }
        String me = str(viewer, "suid");
        JsonObject settings = viewer.has("remind_set") ? viewer.getAsJsonObject("remind_set") : new JsonObject();
        if (remindOn(settings, "fans")) {
            List<JsonObject> fans = store.findAll("follows", "target", me);
            JsonObject counter = obj("cnt", fans.size());
            JsonObject newest = fans.isEmpty() ? null : store.find("users", "suid", str(fans.get(fans.size() - 1), "suid"));
            if (newest != null) {
                counter.addProperty("text", str(newest, "nick") + " followed you");
                counter.add("fan", obj("suid", str(newest, "suid"), "loginName", str(newest, "loginName"),
                        "nick", str(newest, "nick"), "icon", str(newest, "icon"), "v", "0"));
            }
            body.add("fans", counter);
        }
        int likes = 0;
        int comments = 0;
        int atMe = 0;
        for (JsonObject like : objects(store.list("likes"))) {
            JsonObject video = store.find("videos", "scid", str(like, "scid"));
            if (video != null && str(video, "suid").equals(me) && !str(like, "suid").equals(me)) {
                likes++;
            }
        }
        for (JsonObject comment : objects(store.list("comments"))) {
            if (str(comment, "suid").equals(me)) {
                continue;
            }
            JsonObject video = store.find("videos", "scid", str(comment, "scid"));
            if (video != null && str(video, "suid").equals(me)) {
                comments++;
            }
            if (str(comment, "content").contains("@" + str(viewer, "nick"))) {
                atMe++;
            }
        }
        if (remindOn(settings, "like")) {
            body.add("like", obj("cnt", likes));
        }
        if (remindOn(settings, "comment")) {
            body.add("comment", obj("cnt", comments));
        }
        body.add("atme", obj("cnt", atMe));
        List<JsonObject> messages = new ArrayList<>();
        for (JsonObject message : objects(store.list("sysMessages"))) {
            if (str(message, "suid").isEmpty() || str(message, "suid").equals(me)) {
                messages.add(message);
            }
        }
        messages.sort(Comparator.comparingLong((JsonObject message) -> -num(message, "createTime")));
        JsonObject sysmsg = obj("cnt", messages.size());
        if (!messages.isEmpty()) {
            sysmsg.addProperty("text", str(messages.get(0), "content"));
            sysmsg.addProperty("action", str(messages.get(0), "action"));
            sysmsg.addProperty("data", str(messages.get(0), "data"));
        }
        body.add("sysmsg", sysmsg);
        List<String> followed = followedBy(me);
        int feed = 0;
        for (JsonObject video : objects(store.list("videos"))) {
            if (followed.contains(str(video, "suid"))) {
                feed++;
            }
        }
        body.add("feed", obj("cnt", feed));
        body.addProperty("unread_msg_cnt", shapes.unreadMessages(viewer).size());
        boolean redPacket = false;
        for (JsonObject line : store.findAll("accountHistory", "suid", me)) {
            redPacket |= str(line, "type").equals("income") && !line.has("seen");
        }
        body.addProperty("receiveRedPacket", redPacket);
        return Reply.json(body);
    }

    /**
     * IconSelector.uploadIcon (ProfileModifyActivity.UploadIconTask, ResponseParser.getNewIcon): a
     * multipart form with the token and the picture ("icon"); the picture gets a new address,
     * which becomes the user's icon and answers with the picture; "newIcon" is the address.
     */
    private Reply uploadIcon(Call call) {
        Map<String, byte[]> form = UploadRoutes.multipart(call);
        byte[] token = form.get("token");
        JsonObject user = store.user(token == null ? "" : new String(token, StandardCharsets.UTF_8).trim());
        if (user == null) {
            return Reply.fail(401, "not signed in");
        }
        byte[] picture = form.get("icon");
        if (picture == null || picture.length == 0) {
            return Reply.fail(400, "icon missing");
        }
        String path = "/icon/" + str(user, "suid") + "-" + store.newId("") + ".jpg";
        final String address = "http://" + PICTURES + path;
        icons.put(path, picture);
        user.addProperty("icon", address);
        return Reply.json(obj("status", 200, "msg", "", "newIcon", address));
    }

    /** An uploaded icon at its address while a user's icon is that address. */
    private Reply icon(Call call) {
        byte[] picture = store.find("users", "icon", "http://" + PICTURES + call.path) == null ? null : icons.get(call.path);
        return picture == null ? Reply.error(404, "no such icon") : Reply.binary("image/jpeg", picture);
    }

    // ------------------------------------------------------------------ find people

    /** DiscoveryApi.getFriendTabs: the categories as the tabs of the find-people page, {id, name}. */
    private Reply findPeopleTabs(Call call) {
        JsonArray result = new JsonArray();
        for (JsonObject category : objects(store.list("categories"))) {
            result.add(obj("id", str(category, "id"), "name", str(category, "name")));
        }
        return Reply.ok(result);
    }

    /**
     * DiscoveryApi.getFindPeople (FindPeopleHomeFragment): up to six user entries in each section:
     * special (whose videos got the most likes), hot (the most fans), friends (not followed yet,
     * as v6_randfriends.json), nearby (of the viewer's area) and guess (not followed yet, most
     * fans first); the viewer is in none.
     */
    private Reply findPeople(Call call) {
        JsonObject viewer = shapes.viewer(call);
        JsonObject result = new JsonObject();
        result.add("special", entries(page(talents(viewer), 1, SECTION), viewer));
        result.add("hot", entries(page(hot(viewer), 1, SECTION), viewer));
        result.add("friends", entries(page(notFollowed(viewer, objects(store.list("users"))), 1, SECTION), viewer));
        result.add("nearby", entries(page(nearby(viewer), 1, SECTION), viewer));
        result.add("guess", entries(page(notFollowed(viewer, usersByFans()), 1, SECTION), viewer));
        return Reply.ok(result);
    }

    /**
     * DiscoveryApi.getUsersByType (FindPeopleFragment): a page of the users of a kind: type 2 the
     * users with fans, most first; 4 those of the viewer's area; 5 those the viewer does not follow
     * yet, most fans first.
     */
    private Reply findPeopleUsers(Call call) {
        JsonObject viewer = shapes.viewer(call);
        List<JsonObject> users;
        switch (call.param("type")) {
            case "2":
                users = hot(viewer);
                break;
            case "4":
                users = nearby(viewer);
                break;
            case "5":
                users = notFollowed(viewer, usersByFans());
                break;
            default:
                return Reply.fail(400, "type must be 2, 4 or 5");
        }
        return Reply.ok(entries(page(users, intParam(call, "page", 1), intParam(call, "per", 10)), viewer));
    }

    // ------------------------------------------------------------------ search

    /**
     * SearchApi.searchVideos (SearchVideoListFragment with res_content 7, SearchUserFragment with
     * 2): the keyword is looked for in the nicks of users (res_content bit 2,
     * result.user) and the titles and topics of videos (bit 4, result.channel), matches marked as
     * "<<<part>>>". The user whose nick is the keyword comes as user.specialUser and not in the
     * list; the others come most fans first. Videos come in the order "sort" names: 1 title matches
     * first, then newest; 2 newest; 3 most played. Each part is a page ("page", "per") with its
     * size in currentCount.
     */
    private Reply search(Call call) {
        String keyword = call.param("keyword").trim();
        if (keyword.isEmpty()) {
            return Reply.fail(400, "keyword missing");
        }
        String lower = keyword.toLowerCase(Locale.ROOT);
        int content = intParam(call, "res_content", 7);
        int page = intParam(call, "page", 1);
        int per = intParam(call, "per", 10);
        JsonObject result = new JsonObject();
        if ((content & 2) != 0) {
            JsonObject special = null;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject user : usersByFans()) {
                String nick = str(user, "nick");
                if (nick.equalsIgnoreCase(keyword)) {
                    special = searchUser(user, keyword);
                } else if (nick.toLowerCase(Locale.ROOT).contains(lower)) {
                    found.add(user);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject user : page(found, page, per)) {
                list.add(searchUser(user, keyword));
            }
            JsonObject users = obj("list", list, "currentCount", list.size());
            if (special != null) {
                users.add("specialUser", special);
            }
            result.add("user", users);
        }
        if ((content & 4) != 0) {
            final Map<String, Integer> titleMatch = new HashMap<>();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject video : videosNewestFirst()) {
                boolean inTitle = str(video, "title").toLowerCase(Locale.ROOT).contains(lower);
                boolean inTopic = false;
                for (String stpid : strings(video.getAsJsonArray("topics"))) {
                    JsonObject topic = store.find("topics", "stpid", stpid);
                    inTopic |= topic != null && str(topic, "topic").toLowerCase(Locale.ROOT).contains(lower);
                }
                if (inTitle || inTopic) {
                    found.add(video);
                    titleMatch.put(str(video, "scid"), inTitle ? 0 : 1);
                }
            }
            int sort = intParam(call, "sort", 1);
            if (sort == 1) {
                found.sort(Comparator.comparingInt((JsonObject v) -> titleMatch.get(str(v, "scid"))));
            } else if (sort == 3) {
                found.sort(Comparator.comparingInt((JsonObject v) -> -plays(str(v, "scid"))));
            }
            JsonArray list = new JsonArray();
            for (JsonObject video : page(found, page, per)) {
                JsonObject owner = store.find("users", "suid", str(video, "suid"));
                list.add(obj("scid", str(video, "scid"), "title", mark(str(video, "title"), keyword),
                        "icon", str(video, "pic"), "playTime", num(video, "length"), "playCount", plays(str(video, "scid")),
                        "nickname", owner == null ? "" : str(owner, "nick")));
            }
            result.add("channel", obj("list", list, "currentCount", list.size()));
        }
        return Reply.ok(result);
    }

    /**
     * SearchApi.getHotKeywords (SearchHotFragment): the hot topics ({@link #hotTopics}) as
     * {"title": name, "type": "topic", "data": stpid} under result.list.
     */
    private Reply hotKeywords(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject topic : hotTopics()) {
            list.add(obj("title", str(topic, "topic"), "type", "topic", "data", str(topic, "stpid")));
        }
        return Reply.ok(obj("list", list));
    }

    /** HttpUtils.getHotWord: result.word, the name of the hottest topic ({@link #hotTopics}). */
    private Reply hotWord(Call call) {
        List<JsonObject> topics = hotTopics();
        if (topics.isEmpty()) {
            return Reply.fail(404, "no hot word");
        }
        return Reply.ok(obj("word", str(topics.get(0), "topic")));
    }

    /** The topics that have videos, most videos first. */
    private List<JsonObject> hotTopics() {
        List<JsonObject> topics = new ArrayList<>();
        for (JsonObject topic : shapes.topicsByVideos()) {
            if (!shapes.topicVideos(str(topic, "stpid")).isEmpty()) {
                topics.add(topic);
            }
        }
        return topics;
    }

    /** A found user as SearchUser reads it. */
    private JsonObject searchUser(JsonObject user, String keyword) {
        String suid = str(user, "suid");
        return obj("suid", suid, "nickname", mark(str(user, "nick"), keyword), "icon", str(user, "icon"),
                "videoCount", store.findAll("videos", "suid", suid).size(), "fansCount", fans(suid), "talent_v", 0);
    }

    // ------------------------------------------------------------------ ads

    /**
     * AdConfig.getAdConfig (SplashManager.loadAdConfig; SdkAdLoader.loadAdPositions reads the
     * data): the ad positions of the app "appid" from the store's "adPositions", under data with
     * code 0; code 404 for an app without any.
     */
    private Reply adConfig(Call call) {
        JsonElement positions = store.object("adPositions").get(call.param("appid"));
        if (positions == null || !positions.isJsonObject()) {
            return Reply.json(obj("code", 404, "msg", "no ad positions for app " + call.param("appid")));
        }
        return Reply.json(obj("code", 0, "msg", "", "data", positions.deepCopy()));
    }

    // ------------------------------------------------------------------ rewards

    /**
     * RewardApi.getRewardList: with joinerUid the rewards the signed-in user has entries in, with
     * raiserUid those it put up, else all rewards, orderType "hot" most entries first, otherwise
     * newest first; a page (pageIndex, pageSize) under result.list with total, listSize and
     * totalBonus (the viewer's bonuses for joinerUid, the rewards' bonuses otherwise).
     */
    private Reply rewardList(Call call) {
        JsonObject viewer = shapes.viewer(call);
        boolean joined = !call.param("joinerUid").isEmpty();
        boolean raised = !call.param("raiserUid").isEmpty();
        if ((joined || raised) && viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        List<JsonObject> rewards = new ArrayList<>();
        for (JsonObject reward : objects(store.list("rewards"))) {
            if (joined ? !mine(reward, viewer).isEmpty() : !raised || str(reward, "suid").equals(str(viewer, "suid"))) {
                rewards.add(reward);
            }
        }
        rewards.sort(Comparator.comparingLong((JsonObject r) -> -num(r, "startTime")));
        if (!joined && !raised && "hot".equals(call.param("orderType"))) {
            rewards.sort(Comparator.comparingInt((JsonObject r) -> -entries(r).size()));
        }
        double sum = 0;
        for (JsonObject reward : rewards) {
            sum += joined ? myBonus(reward, viewer) : money(reward, "totalBonus");
        }
        JsonArray list = new JsonArray();
        for (JsonObject reward : page(rewards, intParam(call, "pageIndex", 1), intParam(call, "pageSize", 10))) {
            JsonObject item = rewardFields(reward, viewer);
            item.addProperty("timeRemain", timeRemain(reward));
            JsonArray videos = new JsonArray();
            for (JsonObject video : page(entries(reward), 1, 3)) {
                videos.add(shapes.channel(video, viewer));
            }
            item.add("videoList", videos);
            item.addProperty("videoSum", String.valueOf(entries(reward).size()));
            item.addProperty("myBonus", formatMoney(myBonus(reward, viewer)));
            item.addProperty("rank", myRank(reward, viewer));
            list.add(item);
        }
        return Reply.ok(obj("total", rewards.size(), "listSize", list.size(), "totalBonus", formatMoney(sum), "list", list));
    }

    /**
     * RewardApi.getRewardDetail (RewardDetailAvtivity2): the reward srwid under result: times,
     * text, bonus, state, the viewer's and all entries' counts, cover, topic names (topicinfo) and
     * raiser; 404 for an unknown reward.
     */
    private Reply rewardDetail(Call call) {
        JsonObject reward = store.find("rewards", "srwid", call.param("srwid"));
        if (reward == null) {
            return Reply.fail(404, "no such reward");
        }
        JsonObject viewer = shapes.viewer(call);
        JsonObject result = rewardFields(reward, viewer);
        result.addProperty("timeRemains", timeRemain(reward));
        result.addProperty("myVideoCnt", mine(reward, viewer).size());
        result.addProperty("totalVideoCnt", entries(reward).size());
        result.addProperty("coverMedium", str(reward, "cover"));
        JsonArray topics = new JsonArray();
        for (String stpid : strings(reward.getAsJsonArray("topics"))) {
            JsonObject topic = store.find("topics", "stpid", stpid);
            if (topic != null) {
                topics.add(str(topic, "topic"));
            }
        }
        result.add("topicinfo", topics);
        return Reply.ok(result);
    }

    /**
     * RewardApi.getRewardVideos (RewardVideoRankFragment): the reward's entries, a page
     * (pageIndex, pageSize) under result.list as {"channel", "bonus", "rank", "exp", "favourite"},
     * listSize all of them. filter "rank": the raiser's own entries (examples, exp) first, then by
     * likes; otherwise newest first. Entries with likes are ranked from "1" and share the bonus
     * in proportion to their likes; the others have rank "false" and bonus "0".
     */
    private Reply rewardVideos(Call call) {
        JsonObject reward = store.find("rewards", "srwid", call.param("srwid"));
        if (reward == null) {
            return Reply.fail(404, "no such reward");
        }
        JsonObject viewer = shapes.viewer(call);
        Map<String, String[]> standings = standings(reward);
        List<JsonObject> entries = "rank".equals(call.param("filter")) ? byRank(reward) : entries(reward);
        JsonArray list = new JsonArray();
        for (JsonObject video : page(entries, intParam(call, "pageIndex", 1), intParam(call, "pageSize", 10))) {
            String scid = str(video, "scid");
            list.add(obj("channel", shapes.channel(video, viewer), "rank", standings.get(scid)[0],
                    "bonus", standings.get(scid)[1], "exp", str(video, "suid").equals(str(reward, "suid")),
                    "favourite", scid.equals(str(reward, "favourite"))));
        }
        return Reply.ok(obj("listSize", entries.size(), "list", list));
    }

    /**
     * RewardApi.operateRewardChannel (RewardDetailAvtivity2.operateVideo, ResponseParser.isSuccess):
     * the reward's raiser, while it runs, gives the entry scid the love mark ("post_favor"; one
     * entry holds it at a time), takes it back ("delete_favor") or removes the entry ("eliminate").
     */
    private Reply rewardOperation(Call call) {
        JsonObject reward = store.find("rewards", "srwid", call.param("srwid"));
        if (reward == null) {
            return Reply.fail(404, "no such reward");
        }
        JsonObject viewer = shapes.viewer(call);
        if (viewer == null || !str(viewer, "suid").equals(str(reward, "suid"))) {
            return Reply.fail(403, "only the reward's raiser may do this");
        }
        if (timeRemain(reward) <= 0) {
            return Reply.fail(400, "the reward has ended");
        }
        String scid = call.param("scid");
        boolean entry = false;
        for (JsonObject video : entries(reward)) {
            entry |= str(video, "scid").equals(scid);
        }
        if (!entry) {
            return Reply.fail(404, "no such entry");
        }
        switch (call.param("action")) {
            case "post_favor":
                reward.addProperty("favourite", scid);
                break;
            case "delete_favor":
                if (scid.equals(str(reward, "favourite"))) {
                    reward.addProperty("favourite", "");
                }
                break;
            case "eliminate":
                if (!reward.has("eliminated")) {
                    reward.add("eliminated", new JsonArray());
                }
                reward.getAsJsonArray("eliminated").add(new JsonPrimitive(scid));
                if (scid.equals(str(reward, "favourite"))) {
                    reward.addProperty("favourite", "");
                }
                break;
            default:
                return Reply.fail(400, "action must be post_favor, delete_favor or eliminate");
        }
        return Reply.ok(obj("srwid", str(reward, "srwid"), "scid", scid, "favourite", str(reward, "favourite"),
                "totalVideoCnt", entries(reward).size()));
    }

    /**
     * RewardApi.createPayOrder (StartRewardActivity.pay): a new unpaid order of the signed-in user
     * for a reward with "desc" and "bonus" (yuan, positive). WeChat Pay answers the pay request
     * fields (appid, partnerid, prepayid, noncestr, timestamp, package, sign) and the orderId
     * under result; Alipay answers the orderId.
     */
    private Reply createOrder(Call call, String payType) {
        JsonObject viewer = shapes.viewer(call);
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        String desc = call.param("desc").trim();
        double bonus;
        try {
            bonus = Double.parseDouble(call.param("bonus"));
        } catch (NumberFormatException e) {
            bonus = 0;
        }
        if (desc.isEmpty() || !(bonus > 0)) {
            return Reply.fail(400, "desc and a positive bonus are required");
        }
        String orderId = store.newId("order-");
        store.add("orders", obj("orderId", orderId, "suid", str(viewer, "suid"), "desc", desc,
                "bonus", formatMoney(bonus), "payType", payType, "paid", false, "srwid", ""));
        if (!payType.equals("weixin")) {
            return Reply.ok(obj("orderId", orderId));
        }
        // The prepay id is built here from the order id and is never obtained from WeChat Pay,
        // whose APP payment flow issues prepay ids only through its own unified order call, so a
        // pay request built from these fields cannot be completed in the WeChat app.
        String prepayId = "prepay-" + orderId;
        String nonce = md5(orderId).substring(0, 16);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String signed = "appid=" + WEIXIN_APP + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + WEIXIN_PARTNER
                + "&prepayid=" + prepayId + "&timestamp=" + timestamp + "&key=" + WEIXIN_KEY;
        return Reply.ok(obj("orderId", orderId, "appid", WEIXIN_APP, "partnerid", WEIXIN_PARTNER, "prepayid", prepayId,
                "noncestr", nonce, "timestamp", timestamp, "package", "Sign=WXPay", "sign", md5(signed).toUpperCase(Locale.ROOT)));
    }

    /**
     * RewardApi.queryOrder (StartRewardActivity.checkOrder): the signed-in user's order orderId
     * under result: "paid" and the reward it made ("srwid", "" while unpaid). The stand-in takes no
     * payment, so the answer is unpaid.
     */
    private Reply queryOrder(Call call) {
        JsonObject viewer = shapes.viewer(call);
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        JsonObject order = store.find("orders", "orderId", call.param("orderId"));
        if (order == null || !str(order, "suid").equals(str(viewer, "suid"))) {
            return Reply.fail(404, "no such order");
        }
        return Reply.ok(obj("orderId", str(order, "orderId"), "paid", order.get("paid").getAsBoolean(),
                "srwid", str(order, "srwid")));
    }

    /** The fields the reward list and detail share: id, text, bonus, times, state, raiser. */
    private JsonObject rewardFields(JsonObject reward, JsonObject viewer) {
        JsonObject raiser = store.find("users", "suid", str(reward, "suid"));
        JsonObject fields = obj("srwid", str(reward, "srwid"), "desc", str(reward, "desc"),
                "totalBonus", formatMoney(money(reward, "totalBonus")), "startTime", String.valueOf(num(reward, "startTime")),
                "endTime", String.valueOf(num(reward, "endTime")),
                "displayStatus", timeRemain(reward) > 0 ? REWARD_RUNNING : REWARD_ENDED);
        if (raiser != null) {
            fields.add("raiserInfo", obj("suid", str(raiser, "suid"), "loginName", str(raiser, "loginName"),
                    "nick", str(raiser, "nick"), "icon", str(raiser, "icon"), "oldIcon", str(raiser, "icon"), "v", false,
                    "org_v", 0, "info", str(raiser, "desc")));
        }
        return fields;
    }

    /** The videos taking part in the reward, newest first: its entries and the uploads made for it, less those removed. */
    private List<JsonObject> entries(JsonObject reward) {
        String srwid = str(reward, "srwid");
        Set<String> scids = new LinkedHashSet<>(strings(reward.getAsJsonArray("entries")));
        for (JsonObject upload : store.findAll("uploads", "srwid", srwid)) {
            if (upload.has("done") && upload.get("done").getAsBoolean()) {
                scids.add(str(upload, "scid"));
            }
        }
        scids.removeAll(strings(reward.getAsJsonArray("eliminated")));
        List<JsonObject> videos = new ArrayList<>();
        for (JsonObject video : videosNewestFirst()) {
            if (scids.contains(str(video, "scid"))) {
                videos.add(video);
            }
        }
        return videos;
    }

    /** The viewer's entries of the reward. */
    private List<JsonObject> mine(JsonObject reward, JsonObject viewer) {
        List<JsonObject> mine = new ArrayList<>();
        if (viewer != null) {
            for (JsonObject video : entries(reward)) {
                if (str(video, "suid").equals(str(viewer, "suid"))) {
                    mine.add(video);
                }
            }
        }
        return mine;
    }

    /** The entries in rank order: the raiser's own (examples) first, then most likes, then the earlier. */
    private List<JsonObject> byRank(JsonObject reward) {
        final String raiser = str(reward, "suid");
        List<JsonObject> videos = entries(reward);
        Collections.reverse(videos);
        videos.sort(Comparator.comparingInt((JsonObject v) -> str(v, "suid").equals(raiser) ? 0 : 1)
                .thenComparingInt(v -> -likes(str(v, "scid"))));
        return videos;
    }

    /** Per entry scid: its rank ("1".., "false" for an example or an entry without likes) and bonus. */
    private Map<String, String[]> standings(JsonObject reward) {
        Map<String, String[]> standings = new HashMap<>();
        List<JsonObject> ranked = new ArrayList<>();
        int allLikes = 0;
        for (JsonObject video : byRank(reward)) {
            int likes = likes(str(video, "scid"));
            if (likes > 0 && !str(video, "suid").equals(str(reward, "suid"))) {
                ranked.add(video);
                allLikes += likes;
            }
            standings.put(str(video, "scid"), new String[]{"false", "0"});
        }
        double total = money(reward, "totalBonus");
        for (int i = 0; i < ranked.size(); i++) {
            String scid = str(ranked.get(i), "scid");
            standings.put(scid, new String[]{String.valueOf(i + 1), formatMoney(total * likes(scid) / allLikes)});
        }
        return standings;
    }

    private double myBonus(JsonObject reward, JsonObject viewer) {
        Map<String, String[]> standings = standings(reward);
        double sum = 0;
        for (JsonObject video : mine(reward, viewer)) {
            sum += Double.parseDouble(standings.get(str(video, "scid"))[1]);
        }
        return sum;
    }

    /** The viewer's best rank in the reward, "false" when none of its entries is ranked. */
    private String myRank(JsonObject reward, JsonObject viewer) {
        Map<String, String[]> standings = standings(reward);
        int best = Integer.MAX_VALUE;
        for (JsonObject video : mine(reward, viewer)) {
            String rank = standings.get(str(video, "scid"))[0];
            if (!rank.equals("false")) {
                best = Math.min(best, Integer.parseInt(rank));
            }
        }
        return best == Integer.MAX_VALUE ? "false" : String.valueOf(best);
    }

    private static long timeRemain(JsonObject reward) {
        return Math.max(0, num(reward, "endTime") - System.currentTimeMillis());
    }

    private static double money(JsonObject o, String field) {
        try {
            return Double.parseDouble(str(o, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Yuan as text: "100" for whole amounts, else two decimals. */
    private static String formatMoney(double yuan) {
        long cents = Math.round(yuan * 100);
        return cents % 100 == 0 ? String.valueOf(cents / 100) : String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
    }

    // ------------------------------------------------------------------ store reads

    private JsonArray entries(List<JsonObject> users, JsonObject viewer) {
        JsonArray entries = new JsonArray();
        for (JsonObject user : users) {
            entries.add(shapes.userEntry(user, viewer));
        }
        return entries;
    }

    /** The users of list other than the viewer and those it follows. */
    private List<JsonObject> notFollowed(JsonObject viewer, List<JsonObject> users) {
        List<String> followed = viewer == null ? new ArrayList<>() : followedBy(str(viewer, "suid"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject user : users) {
            String suid = str(user, "suid");
            if (!followed.contains(suid) && (viewer == null || !suid.equals(str(viewer, "suid")))) {
                out.add(user);
            }
        }
        return out;
    }

    /** Users with fans, most first, the viewer left out. */
    private List<JsonObject> hot(JsonObject viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject user : usersByFans()) {
            if (fans(str(user, "suid")) > 0 && !isViewer(user, viewer)) {
                out.add(user);
            }
        }
        return out;
    }

    /** Users whose videos got likes, most likes first, the viewer left out. */
    private List<JsonObject> talents(JsonObject viewer) {
        final Map<String, Integer> received = new HashMap<>();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject user : objects(store.list("users"))) {
            int count = 0;
            for (JsonObject video : store.findAll("videos", "suid", str(user, "suid"))) {
                count += likes(str(video, "scid"));
            }
            if (count > 0 && !isViewer(user, viewer)) {
                received.put(str(user, "suid"), count);
                out.add(user);
            }
        }
        out.sort(Comparator.comparingInt((JsonObject u) -> -received.get(str(u, "suid"))));
        return out;
    }

    /** Other users of the viewer's area; none when the viewer or its area is unknown. */
    private List<JsonObject> nearby(JsonObject viewer) {
        List<JsonObject> out = new ArrayList<>();
        String area = viewer == null ? "" : str(viewer, "area");
        if (!area.isEmpty()) {
            for (JsonObject user : usersByFans()) {
                if (str(user, "area").equals(area) && !isViewer(user, viewer)) {
                    out.add(user);
                }
            }
        }
        return out;
    }

    private static boolean isViewer(JsonObject user, JsonObject viewer) {
        return viewer != null && str(user, "suid").equals(str(viewer, "suid"));
    }

    private List<JsonObject> videosNewestFirst() {
        List<JsonObject> videos = objects(store.list("videos"));
        videos.sort(Comparator.comparingLong((JsonObject v) -> -num(v, "createTime")));
        return videos;
    }

    private List<JsonObject> usersByFans() {
        List<JsonObject> users = objects(store.list("users"));
        users.sort(Comparator.comparingInt((JsonObject u) -> -fans(str(u, "suid"))));
        return users;
    }

    private List<String> followedBy(String suid) {
        List<String> targets = new ArrayList<>();
        for (JsonObject follow : store.findAll("follows", "suid", suid)) {
            targets.add(str(follow, "target"));
        }
        return targets;
    }

    private int fans(String suid) {
        return store.findAll("follows", "target", suid).size();
    }

    private int likes(String scid) {
        return store.findAll("likes", "scid", scid).size();
    }

    private boolean liked(String suid, String scid) {
        for (JsonObject like : store.findAll("likes", "scid", scid)) {
            if (str(like, "suid").equals(suid)) {
                return true;
            }
        }
        return false;
    }

    private int plays(String scid) {
        return store.findAll("plays", "scid", scid).size();
    }

    private static boolean remindOn(JsonObject settings, String type) {
        JsonElement value = settings.get(type);
        return value == null || value.getAsInt() != 0;
    }

    // ------------------------------------------------------------------ small helpers

    /** text with every case-insensitive occurrence of keyword marked as "<<<part>>>". */
    private static String mark(String text, String keyword) {
        Matcher matcher = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text);
        StringBuffer marked = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(marked, Matcher.quoteReplacement("<<<" + matcher.group() + ">>>"));
        }
        matcher.appendTail(marked);
        return marked.toString();
    }
}
