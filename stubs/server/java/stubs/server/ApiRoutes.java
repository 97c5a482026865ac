// Stand-in for the app's servers (not the real service): the endpoints of the app's API classes.
package stubs.server;

import static stubs.server.Reply.obj;
import static stubs.server.StandInServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the classes of com.yixia.videoeditor.api and com.yixia.videoeditor.analytics call: feeds
 * (home recommend with its operation slots, attention, logged-out, category and its channel tab
 * and talent ranking, related, auto-download), topics, users to discover, messages, private
 * messages, live list, announcements, push device status, account history, video status, play
 * addresses and play reports, the seed's pictures and the videos' files, whether a video is still
 * there, a user deleting their own video, video reports, the Weibo post of the share composer and
 * of a friend's invite, the ad conversion report and the analytics report host.
 * Each handler names the app code that calls it and reads the answer; every answer is computed
 * from the {@link Store}: "videos" (the channels), "users", "topics", "comments", "follows",
 * "likes", "categories" (a category holds the videos of its topics), "homeSlots" (the home feed's
 * entries that open other screens), "lives", "pushes", "sysMessages", "activities",
 * "accountHistory", "blacklist", and the lists requests fill: "plays", "deliveries",
 * "pushDevices", "conversions", "commentLikes", "weiboPosts", "videoReports", "pmSessions" {"ssid", "users"} and
 * "privateMessages" {"smid", "ssid", "suid" (sender), "content", "create_time" (ms), "readBy",
 * "hiddenFor" (who deleted it)}.
 */
final class ApiRoutes {

    /** Play addresses of the videos (FeedApi.getVideoPlayUrl, PlayStatsApi.getPlayList). */
    static final String STREAM = "gslb.videoapp.example";
    /** The users' web pages (POUser.url, the link a user's page shares), on the site of the videos' share links. */
    static final String USER_PAGES = "www.video.example";
    /** Play reports (PlayStatsApi.reportPlay*). */
    static final String PLAY_STATS = "vq.yixia.com";
    /** The analytics report host (ApiClient2.getBaseUrl()). */
    static final String REPORT = "log.service.example";
    /** The ad network's conversion report (PlayStatsApi.reportConversion). */
    static final String CONVERSION = "t.gdt.qq.com";
    /** The app's id and sign key at the ad network, as the app sends them. */
    private static final String CONVERSION_APP = "YOUR_APP_ID";
    private static final String CONVERSION_SIGN_KEY = "YOUR_SIGN_KEY";

    private static final int RECOMMEND_PER = 10;
    /** Seconds the "channel_show" of the recommend feed stays on (FeedApi.cacheChannelExpire). */
    private static final int CHANNEL_EXPIRE = 3600;
    /** Selfmark of a video the viewer liked (POChannel.isGood). */
    private static final int MARK_LIKED = 6;
    /** The colours (0xRRGGBB) of the stand-in's pictures: users' avatars, video covers, live pictures. */
    private static final int AVATAR = 0x4A90D9;
    private static final int COVER = 0x5CB85C;
    private static final int LIVE = 0xF0AD4E;
    /** A Range header as the download code sends it (Downloader2: "bytes=N-"). */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final Store store;

    ApiRoutes(Store store) {
        this.store = store;
    }

    void register() {
        String api = CoreRoutes.API;
        String v1 = CoreRoutes.API_V1;
        route(api, "/extend.json", this::related);
        route(api, "/v4_feed.json", this::attentionFeed);
        route(api, "/feed_for_unlogin.json", this::loggedOutFeed);
        route(api, "/daily_hot.json", this::dailyHot);
        route(api, "/ascent_cache_v2.json", this::ascent);
        route(api, "/month_talents.json", this::monthTalents);
        route(api, "/m/cate2_channel.json", this::categoryFeed);
        route(api, "/m/index_cate.json", this::categoryTabs);
        route(api, "/m/cate_talent.json", this::categoryTalents);
        route(v1, "/1/recommend/cateChannel.json", this::categoryChannel);
        route(api, "/all-topic.json", this::allTopics);
        route(api, "/v2_topic_info.json", this::topicInfo);
        route(api, "/v3_topic.json", this::topicVideos);
        route(api, "/v5_rec2_user.json", this::findUsers);
        route(api, "/column.json", this::columnTopics);
        route(api, "/topic_modify.json", this::modifyTopic);
        route(api, "/set_topic_option.json", this::setTopicOption);
        route(api, "/search-all.json", this::search);
        route(api, "/like_guess.json", this::guessLike);
        route(api, "/live_list.json", this::liveList);
        route(api, "/myAccountHistory.json", this::accountHistory);
        route(api, "/open/video/status.json", this::videoStatus);
        route(api, "/follow.json", this::follow);
        route(api, "/channel_mark.json", this::channelMark);
        route(api, "/channel_report.json", this::channelReport);
        route(api, "/open/video/delete.json", this::deleteVideo);
        route(v1, "/open/video/delete.json", this::deleteVideo);
        route(api, "/weibo_share.json", call -> weiboPost(call,
                "status", call.param("status"), "pic", call.param("pic"), "scid", call.param("scid")));
        route(v1, "/share-weibo.json", call -> weiboPost(call, "status", call.param("msg"), "othertype", call.param("othertype")));
        route(api, "/channelAvailability.json", this::channelAvailability);
        route(api, "/batch_channels.json", this::batchChannels);
        route(v1, "/1/recommend/index.json", this::recommendFeed);
        route(v1, "/m/push_list_today.json", this::pushList);
        route(v1, "/m/rpt_ios_devid.json", this::deviceStatus);
        route(v1, "/m/v2_replyme.json", call -> messages(call, "comment"));
        route(v1, "/m/v2_likeme.json", call -> messages(call, "like"));
        route(v1, "/m/v2_followme.json", call -> messages(call, "follow"));
        route(v1, "/m/v2_atme.json", call -> messages(call, "atme"));
        route(v1, "/m/cmt_likeme.json", call -> messages(call, "cmt_like"));
        route(v1, "/m/v2_sysmsg.json", call -> messages(call, "msg"));
        route(v1, "/m/v2_activity.json", this::activities);
        route(v1, "/message_session_start.json", this::startSession);
        route(v1, "/message_session_list.json", this::sessionList);
        route(v1, "/message_send.json", this::sendMessage);
        route(v1, "/message_latest.json", this::latestMessages);
        route(v1, "/message_session_delete.json", this::deleteSession);
        route(v1, "/friends_list.json", this::friends);
        route(v1, "/message_receive_setting.json", this::receiveSetting);
        // the play list (.json) and the file of each video, looked up per request (a publish adds videos)
        route(STREAM, "/stream/*", call -> call.path.endsWith(".json") ? playList(call) : stream(call));
        pictures("users", "icon", AVATAR);
        pictures("videos", "pic", COVER);
        pictures("lives", "cover", LIVE);
        route(PLAY_STATS, "/vq/v2_play.json", this::playReport);
        route(CONVERSION, "/conv/app/" + CONVERSION_APP + "/conv", this::conversion);
        route(REPORT, "/miaopai", this::delivery);
        route(REPORT, "/mp_sdk_test", this::delivery);
    }

    // ------------------------------------------------------------------ account, follow, like

    /**
     * UserFollowApi.followUserWithSource / unfollowUser / followUsers: the signed-in user follows suid
     * (one or several, comma-separated), or stops following when _method is "delete". "relation" is
     * the new relation to the (last) user (RelationResult).
     */
    private Reply follow(Call call) {
        JsonObject viewer = viewer(call);
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        String me = str(viewer, "suid");
        // UserFollowApi.followUsers sends several users at once, comma-separated
        String[] targets = call.param("suid").split(",");
        for (String target : targets) {
            if (store.find("users", "suid", target.trim()) == null || target.trim().equals(me)) {
                return Reply.fail(404, "no such user");
            }
        }
        boolean unfollow = "delete".equals(call.param("_method"));
        for (String target : targets) {
            for (JsonObject follow : store.findAll("follows", "suid", me)) {
                if (str(follow, "target").equals(target.trim())) {
                    store.list("follows").remove(follow);
                }
            }
            if (!unfollow) {
                store.add("follows", obj("suid", me, "target", target.trim()));
            }
        }
        return Reply.json(obj("status", 200, "msg", "", "relation", relation(viewer, targets[targets.length - 1].trim())));
    }

    /** FeedUtils.sendMark: mark 1 likes the video scid for the signed-in user, 0 takes the like back. */
    private Reply channelMark(Call call) {
        JsonObject viewer = viewer(call);
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        String scid = call.param("scid");
        if (store.find("videos", "scid", scid) == null) {
            return Reply.fail(404, "no such video");
        }
        for (JsonObject like : store.findAll("likes", "scid", scid)) {
            if (str(like, "suid").equals(str(viewer, "suid"))) {
                store.list("likes").remove(like);
            }
        }
        if ("1".equals(call.param("mark"))) {
            store.add("likes", obj("suid", str(viewer, "suid"), "scid", scid));
        }
        return Reply.ok(obj("like_count", likes(scid)));
    }

    /** FeedUtils.reportVideo (a video's menu, "Report"): keeps the report {suid, scid} in "videoReports". */
    private Reply channelReport(Call call) {
        String scid = call.param("scid");
        if (store.find("videos", "scid", scid) == null) {
            return Reply.fail(404, "no such video");
        }
        JsonObject viewer = viewer(call);
        store.add("videoReports", obj("suid", viewer == null ? "" : str(viewer, "suid"), "scid", scid));
        return Reply.ok(obj("scid", scid));
    }

    /**
     * VideoDetailFragment.deleteVideo and VideoDeleteHelper (c.videoapp.example), VideoOptionsMenu.deleteVideo
     * (api.video.example): the signed-in user's own video scid leaves "videos".
     */
    private Reply deleteVideo(Call call) {
        JsonObject viewer = viewer(call);
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        JsonObject video = store.find("videos", "scid", call.param("scid"));
        if (video == null || !str(video, "suid").equals(str(viewer, "suid"))) {
            return Reply.fail(404, "no such video of yours");
        }
        store.list("videos").remove(video);
        return Reply.ok(obj("scid", str(video, "scid")));
    }

    /**
     * A Weibo post of the signed-in user, kept in "weiboPosts" with its fields; its new id is
     * result.weiboid: FeedUtils.postWeibo (the Weibo composer's Send, ShareSinaDialog; the post after
     * an upload) sends "status", "pic", "scid"; WeiboFriendFragment.InviteTask (FriendIndexActivity's
     * "Invite") the invite's msg as "status" and "othertype". Signed out there is no Weibo
     * authorisation: status 401.
     */
    private Reply weiboPost(Call call, Object... fields) {
        JsonObject viewer = viewer(call);
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        JsonObject post = store.add("weiboPosts", obj(fields));
        post.addProperty("weiboid", store.newId("wb"));
        post.addProperty("suid", str(viewer, "suid"));
        return Reply.ok(obj("weiboid", str(post, "weiboid")));
    }

    /**
     * ChannelAvailability.isChannelAvailable (before a video is cached, and on the cache page):
     * result is true while the video is in the store; CacheManager and CacheVideoFragment take a
     * false one as a video taken down.
     */
    private Reply channelAvailability(Call call) {
        return Reply.ok(new JsonPrimitive(store.find("videos", "scid", call.param("scid")) != null));
    }

    /** UserApi.getChannelsByIds: the videos of the comma-separated scids, as POChannel under result. */
    private Reply batchChannels(Call call) {
        JsonObject viewer = viewer(call);
        JsonArray result = new JsonArray();
        for (String scid : call.param("scids").split(",")) {
            JsonObject video = store.find("videos", "scid", scid.trim());
            if (video != null) {
                result.add(channel(video, viewer));
            }
        }
        return Reply.ok(result);
    }

    // ------------------------------------------------------------------ feeds

    /**
     * FeedApi.getRecommendFeed (the home screen): a page of the videos, newest first, as
     * POV7RecommendFeed items under result.list, with result.time (sent back as lastUpdateTime),
     * result.count (shown in the refresh tip) and channel_extend.expire_time in seconds; see
     * {@link #recommendPage} for a pull to refresh (type "up").
     */
    private Reply recommendFeed(Call call) {
        return recommendPage(call, videosNewestFirst(), store.list("homeSlots"));
    }

    /**
     * CategoryRepository.loadRecommendFeeds (a channel tab of the home screen,
     * CategoryFeedFragment4): the videos of the category cateid in the recommend feed's shape.
     */
    private Reply categoryChannel(Call call) {
        JsonObject category = store.find("categories", "id", call.param("cateid"));
        if (category == null) {
            return Reply.fail(404, "no such category");
        }
        return recommendPage(call, categoryVideos(category), new JsonArray());
    }

    /**
     * A page of videos (newest first) in the recommend feed's shape; page 1 also carries the
     * operation slots ("homeSlots": {"type", "index", "categoryId"}) as extend items at their index.
     * result.time is the createTime of the newest video, which the app sends back as
     * lastUpdateTime: with type "up" (CategoryFeedFragment2/4 on a pull to refresh, items put in
     * front of those shown) such a time gets only the videos made after it, without slots. A
     * lastUpdateTime past the newest video is the app's own clock, sent on the list's first
     * request, and gets page 1.
     */
    private Reply recommendPage(Call call, List<JsonObject> videos, JsonArray slots) {
        JsonObject viewer = viewer(call);
        List<JsonElement> items = new ArrayList<>();
        int page = intParam(call, "page", 1);
        long newest = videos.isEmpty() ? 0 : num(videos.get(0), "createTime");
        long had = longParam(call, "lastUpdateTime");
        boolean onlyNewer = "up".equals(call.param("type")) && had > 0 && had <= newest;
        List<JsonObject> newer = new ArrayList<>();
        for (JsonObject video : videos) {
            if (num(video, "createTime") > had) {
                newer.add(video);
            }
        }
        for (JsonObject video : onlyNewer ? page(newer, 1, RECOMMEND_PER) : page(videos, page, RECOMMEND_PER)) {
            items.add(obj("type", "channel", "channel", recommendChannel(video, viewer)));
        }
        for (JsonObject slot : page == 1 && !onlyNewer ? objects(slots) : new ArrayList<JsonObject>()) {
            JsonObject extend = slotExtend(slot);
            if (extend != null) {
                items.add((int) Math.min(num(slot, "index"), items.size()), obj("type", "extend", "extend", extend));
            }
        }
        JsonArray list = new JsonArray();
        items.forEach(list::add);
        JsonObject result = obj("impressionId", store.newId("imp-"), "time", newest,
                "count", String.valueOf(list.size()), "list", list);
        JsonObject body = obj("status", 200, "msg", "", "result", result);
        body.add("channel_extend", obj("expire_time", CHANNEL_EXPIRE));
        return Reply.json(body);
    }

    /**
     * ChannelTopicApi.getChannelFeed (a category screen): the category's videos (those with one of
     * its topics), newest first, after "lastid", as {"type":"channel","channel":{...}} items; the
     * first page also carries the category's topics (top_extend) and its most followed users.
     */
    private Reply categoryFeed(Call call) {
        JsonObject category = store.find("categories", "id", call.param("cateid"));
        if (category == null) {
            return Reply.fail(404, "no such category");
        }
        JsonObject viewer = viewer(call);
        List<String> topics = strings(category.getAsJsonArray("topics"));
        List<JsonObject> videos = categoryVideos(category);
        int page = intParam(call, "page", 1);
        int per = intParam(call, "per", 20);
        List<JsonObject> shown = call.param("lastid").isEmpty() ? page(videos, page, per)
                : page(after(videos, call.param("lastid")), 1, per);
        JsonArray result = new JsonArray();
        for (JsonObject video : shown) {
            result.add(obj("type", "channel", "channel", channel(video, viewer)));
        }
        JsonObject body = obj("status", 200, "msg", "", "name", str(category, "name"),
                "reid", "cate-" + str(category, "id"), "bucket", "category", "result", result, "banner", new JsonArray());
        if (page == 1 && call.param("lastid").isEmpty()) {
            JsonArray topExtend = new JsonArray();
            for (String stpid : topics) {
                JsonObject topic = store.find("topics", "stpid", stpid);
                if (topic != null) {
                    topExtend.add(obj("topic", topic(topic)));
                }
            }
            body.add("top_extend", topExtend);
            List<JsonObject> owners = new ArrayList<>();
            for (JsonObject video : videos) {
                JsonObject owner = store.find("users", "suid", str(video, "suid"));
                if (owner != null && !owners.contains(owner)) {
                    owners.add(owner);
                }
            }
            owners.sort(Comparator.comparingInt((JsonObject u) -> -fans(str(u, "suid"))));
            JsonArray talents = new JsonArray();
            for (JsonObject owner : owners) {
                talents.add(user(owner, viewer));
            }
            body.addProperty("top_talent_lock", !owners.isEmpty());
            body.addProperty("top_talent_name", str(category, "name"));
            body.add("top_talent_list", talents);
        }
        return Reply.json(body);
    }

    /**
     * CategoryRepository.loadCategoryIndex (at start, SplashManager): the categories as the tabs
     * of the home screen, {categoryId, categoryName} under result.
     */
    private Reply categoryTabs(Call call) {
        JsonArray result = new JsonArray();
        for (JsonObject category : objects(store.list("categories"))) {
            result.add(obj("categoryId", num(category, "id"), "categoryName", str(category, "name")));
        }
        return Reply.ok(result);
    }

    /**
     * CategoryRepository.loadTalentRanks (CategoryRankActivity; MasterRankingActivity asks for
     * cateId -1, all categories): the owners of the category's videos, those whose videos there
     * got the most likes first, a page of "per" under result.list, each with up to three of
     * those videos.
     */
    private Reply categoryTalents(Call call) {
        JsonObject category = store.find("categories", "id", call.param("cateId"));
        if (category == null && !"-1".equals(call.param("cateId"))) {
            return Reply.fail(404, "no such category");
        }
        JsonObject viewer = viewer(call);
        List<JsonObject> videos = category == null ? videosNewestFirst() : categoryVideos(category);
        JsonArray list = new JsonArray();
        for (JsonObject talent : page(talents(videos), intParam(call, "page", 1), intParam(call, "per", 20))) {
            JsonArray channels = new JsonArray();
            for (JsonObject video : videos) {
                if (str(video, "suid").equals(str(talent, "suid")) && channels.size() < 3) {
                    channels.add(channel(video, viewer));
                }
            }
            list.add(obj("user", user(talent, viewer), "channels", channels));
        }
        return Reply.ok(obj("list", list));
    }

    /**
     * The extend item of a home slot, its words and picture taken from what it opens: "category"
     * (categoryId: the category's name, video count and newest cover), "mouth_list" (the masters'
     * ranking: the leading master) or "0" (the live list: the broadcast with most viewers); null
     * when there is nothing to open.
     */
    private JsonObject slotExtend(JsonObject slot) {
        String type = str(slot, "type");
        JsonObject extend = obj("id", num(slot, "id"), "position", "", "isad", 0, "type", type,
                "extend_info", new JsonObject());
        JsonObject category = store.find("categories", "id", str(slot, "categoryId"));
        List<JsonObject> videos = category == null ? new ArrayList<JsonObject>() : categoryVideos(category);
        List<JsonObject> masters = talents(videosNewestFirst());
        List<JsonObject> lives = liveRooms();
        JsonObject owner;
        if (type.equals("category") && !videos.isEmpty()) {
            owner = author(videos.get(0));
            extend.add("extend_info", obj("categoryId", num(category, "id")));
            extend.addProperty("title", str(category, "name"));
            extend.addProperty("f_title", videos.size() + " videos");
            extend.addProperty("cover_b", str(videos.get(0), "pic"));
        } else if (type.equals("mouth_list") && !masters.isEmpty()) {
            owner = masters.get(0);
            extend.addProperty("title", str(slot, "title"));
            extend.addProperty("f_title", str(owner, "nick"));
            extend.addProperty("cover_b", str(owner, "icon"));
        } else if (type.equals("0") && !lives.isEmpty()) {
            owner = author(lives.get(0));
            extend.addProperty("title", str(lives.get(0), "title"));
            extend.addProperty("f_title", lives.size() + " live now");
            extend.addProperty("cover_b", str(lives.get(0), "cover"));
        } else {
            return null;
        }
        extend.addProperty("suid", str(owner, "suid"));
        extend.addProperty("nick", str(owner, "nick"));
        extend.addProperty("icon", str(owner, "icon"));
        return extend;
    }

    /**
     * FeedApi.getFeed (the attention tab, signed in): videos of the users the viewer follows,
     * newest first, after last_mid (a video's scid) or older than time, each as
     * {"type":"channel","card":[channel]}; the first page adds users to follow under
     * recommend.list.
     */
    private Reply attentionFeed(Call call) {
        JsonObject viewer = viewer(call);
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        List<String> followed = followedBy(str(viewer, "suid"));
        List<JsonObject> videos = new ArrayList<>();
        for (JsonObject video : videosNewestFirst()) {
            boolean older = call.param("time").isEmpty() || num(video, "createTime") < longParam(call, "time");
            if (followed.contains(str(video, "suid")) && older) {
                videos.add(video);
            }
        }
        boolean first = call.param("last_mid").isEmpty() && call.param("time").isEmpty();
        List<JsonObject> shown = page(first ? videos : after(videos, call.param("last_mid")), 1,
                intParam(call, "per", 20));
        JsonArray result = new JsonArray();
        for (JsonObject video : shown) {
            JsonArray card = new JsonArray();
            card.add(channel(video, viewer));
            result.add(obj("type", "channel", "card", card));
        }
        String lastMid = shown.isEmpty() ? "" : str(shown.get(shown.size() - 1), "scid");
        JsonObject body = obj("status", 200, "msg", "", "last_mid", lastMid, "result", result);
        if (first && "1".equals(call.param("recommend_user"))) {
            JsonArray list = new JsonArray();
            for (JsonObject other : objects(store.list("users"))) {
                String suid = str(other, "suid");
                if (!suid.equals(str(viewer, "suid")) && !followed.contains(suid)) {
                    JsonObject entry = userEntry(other, viewer);
                    entry.addProperty("source", "guess");
                    entry.addProperty("info", str(other, "desc"));
                    entry.addProperty("rmd_reason", fans(suid) + " fans");
                    list.add(entry);
                }
            }
            body.add("recommend", obj("list", list));
        }
        return Reply.json(body);
    }

    /**
     * FeedApi.getUnloginFeed (the attention tab, signed out): videos of the users in follow_list
     * (suids joined by commas; all videos when it is empty), newest first, a page of "per".
     */
    private Reply loggedOutFeed(Call call) {
        List<String> suids = call.param("follow_list").isEmpty() ? null
                : Arrays.asList(call.param("follow_list").split(","));
        List<JsonObject> videos = new ArrayList<>();
        for (JsonObject video : videosNewestFirst()) {
            if (suids == null || suids.contains(str(video, "suid"))) {
                videos.add(video);
            }
        }
        JsonArray result = new JsonArray();
        for (JsonObject video : page(videos, intParam(call, "page", 1), intParam(call, "per", 20))) {
            JsonArray card = new JsonArray();
            card.add(channel(video, null));
            result.add(obj("type", "channel", "card", card));
        }
        return Reply.ok(result);
    }

    /** FeedApi.getUnloginFeed, second request: users with the most fans, with their videos. */
    private Reply dailyHot(Call call) {
        JsonArray result = new JsonArray();
        for (JsonObject user : page(usersByFans(), intParam(call, "page", 1), intParam(call, "per", 6))) {
            JsonObject entry = userEntry(user, viewer(call));
            entry.addProperty("source", "dailyhot");
            result.add(entry);
        }
        return Reply.ok(result);
    }

    /**
     * FeedApi.getChannelExtend (more videos under a playing one): the other videos that share a
     * topic or the owner with scid, newest first, "per" of them, in result.
     */
    private Reply related(Call call) {
        JsonObject video = store.find("videos", "scid", call.param("scid"));
        if (video == null) {
            return Reply.fail(404, "no such video");
        }
        List<String> topics = strings(video.getAsJsonArray("topics"));
        JsonArray result = new JsonArray();
        for (JsonObject other : videosNewestFirst()) {
            boolean near = str(other, "suid").equals(str(video, "suid"))
                    || !Collections.disjoint(topics, strings(other.getAsJsonArray("topics")));
            if (other != video && near && result.size() < intParam(call, "per", 10)) {
                result.add(channel(other, viewer(call)));
            }
        }
        return Reply.json(obj("status", 200, "msg", "", "bucket", "related", "reid", str(video, "scid"),
                "result", result));
    }

    /**
     * FeedApi.getAscentChannels (automatic download): the most liked videos under
     * result.channel and today's date under result.date; a device that sends today's date got
     * them already, and gets none.
     */
    private Reply ascent(Call call) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        JsonArray channels = new JsonArray();
        if (!today.equals(call.param("date"))) {
            List<JsonObject> videos = videosNewestFirst();
            videos.sort(Comparator.comparingInt((JsonObject v) -> -likes(str(v, "scid"))));
            for (JsonObject video : videos) {
                channels.add(channel(video, viewer(call)));
            }
        }
        return Reply.ok(obj("channel", channels, "date", today));
    }

    /** FeedApi.getMonthTalents: users whose videos got the most likes, result.list, paged. */
    private Reply monthTalents(Call call) {
        List<JsonObject> users = new ArrayList<>(objects(store.list("users")));
        users.sort(Comparator.comparingInt((JsonObject u) -> -likesReceived(str(u, "suid"))));
        JsonArray list = new JsonArray();
        for (JsonObject user : page(users, intParam(call, "page", 1), intParam(call, "per", 20))) {
            list.add(userEntry(user, viewer(call)));
        }
        return Reply.ok(obj("list", list));
    }

    // ------------------------------------------------------------------ topics

    /** ChannelTopicApi.getAllTopics: the topics with the most videos first, "per" of them. */
    private Reply allTopics(Call call) {
        JsonArray result = new JsonArray();
        for (JsonObject topic : page(topicsByVideos(), 1, intParam(call, "per", 5))) {
            result.add(topic(topic));
        }
        return Reply.ok(result);
    }

    /**
     * ChannelTopicApi.getTopicInfo: POFindTopic under result (topic, host, lead video, video total,
     * recommended topics, options); 403 for an unknown topic, as the app expects.
     */
    private Reply topicInfo(Call call) {
        JsonObject topic = findTopic(call);
        if (topic == null) {
            return Reply.fail(403, "topic does not exist");
        }
        return Reply.ok(topicPage(topic, viewer(call)));
    }

    /**
     * ChannelTopicApi.getTopicList and getChannelTopics: the topic's videos, newest first, after
     * lastid, as {"channel":{...}} items in result, with the topic page's fields at the top level
     * and the video count in "total"; 403 for an unknown topic.
     */
    private Reply topicVideos(Call call) {
        JsonObject topic = findTopic(call);
        if (topic == null) {
            return Reply.fail(403, "topic does not exist");
        }
        JsonObject viewer = viewer(call);
        List<JsonObject> videos = topicVideos(str(topic, "stpid"));
        List<JsonObject> shown = call.param("lastid").isEmpty()
                ? page(videos, intParam(call, "page", 1), intParam(call, "per", 10))
                : page(after(videos, call.param("lastid")), 1, intParam(call, "per", 10));
        JsonArray result = new JsonArray();
        for (JsonObject video : shown) {
            result.add(obj("channel", channel(video, viewer)));
        }
        JsonObject body = topicPage(topic, viewer);
        body.addProperty("status", 200);
        body.addProperty("msg", "");
        body.addProperty("total", videos.size());
        body.add("result", result);
        return Reply.json(body);
    }

    /** ChannelTopicApi.getColumnTopics: a page of the topics, most videos first. */
    private Reply columnTopics(Call call) {
        JsonArray result = new JsonArray();
        for (JsonObject topic : page(topicsByVideos(), intParam(call, "page", 1), intParam(call, "per", 20))) {
            result.add(topic(topic));
        }
        return Reply.ok(result);
    }

    /**
     * ChannelTopicApi.modifyTopic and deleteRecommendTopic (POST): the topic's host changes its
     * introduction (info), lead video (scid), host (hostsuid) and recommended topics
     * (recommendtopic, removed with recommendtype=delete). 404 unknown topic, 403 not the host.
     */
    private Reply modifyTopic(Call call) {
        JsonObject topic = store.find("topics", "stpid", call.param("stpid"));
        if (topic == null) {
            return Reply.fail(404, "topic does not exist");
        }
        JsonObject viewer = viewer(call);
        if (viewer == null || !str(viewer, "suid").equals(host(topic))) {
            return Reply.fail(403, "only the topic's host may change it");
        }
        if (!call.param("info").isEmpty()) {
            topic.addProperty("info", call.param("info"));
        }
        if (!call.param("scid").isEmpty()) {
            if (store.find("videos", "scid", call.param("scid")) == null) {
                return Reply.fail(404, "no such video");
            }
            topic.addProperty("leadScid", call.param("scid"));
        }
        if (!call.param("hostsuid").isEmpty()) {
            if (store.find("users", "suid", call.param("hostsuid")) == null) {
                return Reply.fail(404, "no such user");
            }
            topic.addProperty("host", call.param("hostsuid"));
        }
        String recommended = call.param("recommendtopic");
        if (!recommended.isEmpty()) {
            if (!topic.has("recommend")) {
                topic.add("recommend", recommend(topic));
            }
            JsonArray list = topic.getAsJsonArray("recommend");
            for (String stpid : recommended.split(",")) {
                JsonElement id = new JsonPrimitive(stpid);
                if ("delete".equals(call.param("recommendtype"))) {
                    list.remove(id);
                } else if (store.find("topics", "stpid", stpid) != null && !list.contains(id)) {
                    list.add(id);
                }
            }
        }
        return Reply.ok(topic(topic));
    }

    /** ChannelTopicApi.setTopicOption: the host sets option option_id of the topic to content. */
    private Reply setTopicOption(Call call) {
        JsonObject topic = store.find("topics", "stpid", call.param("stpid"));
        if (topic == null) {
            return Reply.fail(404, "topic does not exist");
        }
        JsonObject viewer = viewer(call);
        if (viewer == null || !str(viewer, "suid").equals(host(topic))) {
            return Reply.fail(403, "only the topic's host may change it");
        }
        if (call.param("option_id").isEmpty()) {
            return Reply.fail(400, "option_id missing");
        }
        if (!topic.has("options")) {
            topic.add("options", new JsonObject());
        }
        topic.getAsJsonObject("options").addProperty(call.param("option_id"), call.param("content"));
        return Reply.ok(obj("options", topic.get("options")));
    }

    /** ChannelTopicApi.searchTopics: topics whose name or title contains the keyword, result.topic.list. */
    private Reply search(Call call) {
        String keyword = call.param("keyword").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject topic : topicsByVideos()) {
            if (str(topic, "topic").toLowerCase(Locale.ROOT).contains(keyword)
                    || str(topic, "title").toLowerCase(Locale.ROOT).contains(keyword)) {
                found.add(topic);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject topic : page(found, intParam(call, "page", 1), intParam(call, "per", 20))) {
            list.add(topic(topic));
        }
        // UserApi.searchUsers asks for users (resContent 2): {"user":{...},"relation":n} entries
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject user : objects(store.list("users"))) {
            if (str(user, "nick").toLowerCase(Locale.ROOT).contains(keyword)
                    || str(user, "loginName").toLowerCase(Locale.ROOT).contains(keyword)) {
                users.add(user);
            }
        }
        JsonArray userList = new JsonArray();
        for (JsonObject user : page(users, intParam(call, "page", 1), intParam(call, "per", 20))) {
            userList.add(userEntry(user, viewer(call)));
        }
        return Reply.ok(obj("topic", obj("list", list, "total", found.size()),
                "user", obj("list", userList, "total", users.size())));
    }

    // ------------------------------------------------------------------ users

    /** ChannelTopicApi.getFindUsers: users other than the viewer, most fans first, with videos. */
    private Reply findUsers(Call call) {
        JsonObject viewer = viewer(call);
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject user : usersByFans()) {
            if (viewer == null || !str(user, "suid").equals(str(viewer, "suid"))) {
                users.add(user);
            }
        }
        JsonArray result = new JsonArray();
        for (JsonObject user : page(users, intParam(call, "page", 1), intParam(call, "per", 20))) {
            result.add(userEntry(user, viewer));
        }
        return Reply.ok(result);
    }

    /** GuessLikeApi.getGuessLikeUsers: users the viewer does not follow yet, most fans first. */
    private Reply guessLike(Call call) {
        JsonObject viewer = viewer(call);
        List<String> followed = viewer == null ? new ArrayList<>() : followedBy(str(viewer, "suid"));
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject user : usersByFans()) {
            String suid = str(user, "suid");
            if (!followed.contains(suid) && (viewer == null || !suid.equals(str(viewer, "suid")))) {
                users.add(user);
            }
        }
        JsonArray result = new JsonArray();
        for (JsonObject user : page(users, intParam(call, "page", 1), intParam(call, "per", 5))) {
            result.add(userEntry(user, viewer));
        }
        return Reply.ok(result);
    }

    // ------------------------------------------------------------------ messages

    /**
     * MessageApi.getMessages: the viewer's messages of one kind, newest first, older than "time"
     * when sent, a page of "per": comments on the viewer's videos (comment), likes of them (like),
     * new fans (follow), comments naming "@nick" (atme), likes of the viewer's comments
     * (cmt_like) and system messages to the viewer or to everyone (msg).
     */
    private Reply messages(Call call, String kind) {
        JsonObject viewer = viewer(call);
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        String me = str(viewer, "suid");
        List<JsonObject> found = new ArrayList<>();
        if (kind.equals("comment") || kind.equals("atme")) {
            for (JsonObject comment : objects(store.list("comments"))) {
                JsonObject video = store.find("videos", "scid", str(comment, "scid"));
                boolean mine = video != null && str(video, "suid").equals(me);
                boolean namesMe = str(comment, "content").contains("@" + str(viewer, "nick"));
                if (!str(comment, "suid").equals(me) && (kind.equals("comment") ? mine : namesMe)) {
                    found.add(obj("type", kind, "createTime", num(comment, "createTime"),
                            "content", str(comment, "content"), "scmtid", str(comment, "scmtid"),
                            "toCommentId", str(comment, "toCommentId"), "fromUser", user(author(comment), viewer),
                            "channel", video == null ? new JsonObject() : channel(video, viewer)));
                }
            }
        } else if (kind.equals("like")) {
            for (JsonObject like : objects(store.list("likes"))) {
                JsonObject video = store.find("videos", "scid", str(like, "scid"));
                if (video != null && str(video, "suid").equals(me) && !str(like, "suid").equals(me)) {
                    found.add(obj("type", kind, "createTime", num(like, "createTime"),
                            "fromUser", user(author(like), viewer), "channel", channel(video, viewer)));
                }
            }
        } else if (kind.equals("follow")) {
            for (JsonObject follow : store.findAll("follows", "target", me)) {
                found.add(obj("type", kind, "createTime", num(follow, "createTime"),
                        "fromUser", user(author(follow), viewer)));
            }
        } else if (kind.equals("cmt_like")) {
            for (JsonObject like : objects(store.list("commentLikes"))) {
                JsonObject comment = store.find("comments", "scmtid", str(like, "scmtid"));
                if (comment != null && str(comment, "suid").equals(me)) {
                    JsonObject video = store.find("videos", "scid", str(comment, "scid"));
                    found.add(obj("type", kind, "createTime", num(like, "createTime"),
                            "content", str(comment, "content"), "scmtid", str(comment, "scmtid"),
                            "fromUser", user(author(like), viewer),
                            "channel", video == null ? new JsonObject() : channel(video, viewer)));
                }
            }
        } else {
            for (JsonObject message : objects(store.list("sysMessages"))) {
                if (str(message, "suid").isEmpty() || str(message, "suid").equals(me)) {
                    found.add(obj("type", kind, "createTime", num(message, "createTime"),
                            "content", str(message, "content"), "action", str(message, "action"),
                            "data", str(message, "data"), "warn", message.has("warn") && message.get("warn").getAsBoolean()));
                }
            }
        }
        found.sort(Comparator.comparingLong((JsonObject m) -> -num(m, "createTime")));
        List<JsonObject> older = new ArrayList<>();
        for (JsonObject message : found) {
            if (call.param("time").isEmpty() || num(message, "createTime") < longParam(call, "time")) {
                older.add(message);
            }
        }
        JsonArray result = new JsonArray();
        for (JsonObject message : page(older, intParam(call, "page", 1), intParam(call, "per", 20))) {
            result.add(message);
        }
        return Reply.ok(result);
    }

    /** MessageApi.getActivityMessages: the activity notices, newest first, a page of "per". */
    private Reply activities(Call call) {
        List<JsonObject> all = new ArrayList<>(objects(store.list("activities")));
        all.sort(Comparator.comparingLong((JsonObject m) -> -num(m, "createTime")));
        JsonArray result = new JsonArray();
        for (JsonObject notice : page(all, intParam(call, "page", 1), intParam(call, "per", 20))) {
            result.add(notice.deepCopy());
        }
        return Reply.ok(result);
    }

    /** PushApi.getPushList: today's announcements, result.list (read with Gson). */
    private Reply pushList(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject push : objects(store.list("pushes"))) {
            list.add(push.deepCopy());
        }
        return Reply.ok(obj("list", list));
    }

    /**
     * MessageApi.reportDeviceStatus: keeps the push device's last status (by id) with its os,
     * system and the signed-in user; success is "status" 200.
     */
    private Reply deviceStatus(Call call) {
        String id = call.param("id");
        if (id.isEmpty()) {
            return Reply.fail(400, "id missing");
        }
        JsonObject device = store.find("pushDevices", "id", id);
        if (device == null) {
            device = store.add("pushDevices", obj("id", id));
        }
        JsonObject viewer = viewer(call);
        device.addProperty("status", call.param("status"));
        device.addProperty("os", call.param("os"));
        device.addProperty("device_type", call.param("device_type"));
        device.addProperty("sys_version", call.param("sys_version"));
        device.addProperty("suid", viewer == null ? "" : str(viewer, "suid"));
        return Reply.ok(device.deepCopy());
    }

    // ------------------------------------------------------------------ private messages

    /**
     * MessageApi.startSession (PrivateMessageTalkActivity, UserInfoActivity): the conversation of
     * the signed-in user with the user suid, made when there is none (and the viewer may write to the
     * user); its id under result.ssid. An existing one is found even after a block, so that
     * UserInfoActivity can clear it while its block goes out.
     */
    private Reply startSession(Call call) {
        JsonObject viewer = viewer(call);
        if (viewer == null) {
            return Reply.fail(341001, "not signed in");
        }
        JsonObject other = store.find("users", "suid", call.param("suid"));
        String me = str(viewer, "suid");
        for (JsonObject session : objects(store.list("pmSessions"))) {
            if (other != null && strings(session.getAsJsonArray("users")).containsAll(List.of(me, str(other, "suid")))) {
                return Reply.ok(obj("ssid", str(session, "ssid")));
            }
        }
        Reply refused = messageRefusal(viewer, other);
        if (refused != null) {
            return refused;
        }
        String ssid = store.newId("ss");
        store.add("pmSessions", obj("ssid", ssid, "users", List.of(me, str(other, "suid"))));
        return Reply.ok(obj("ssid", ssid));
    }

    /**
     * MessageApi.sendMessage and sendMessageWithFlag (PrivateTalkFragment): the signed-in user's
     * message "content" in the conversation ssid; result: smid, content, create_time (ms) and,
     * for flag "relation", the relation to the receiver.
     */
    private Reply sendMessage(Call call) {
        JsonObject viewer = viewer(call);
        JsonObject session = viewer == null ? null : session(viewer, call.param("ssid"));
        if (session == null) {
            return Reply.fail(341000, "no such conversation");
        }
        JsonObject other = contact(session, viewer);
        Reply refused = messageRefusal(viewer, other);
        if (refused != null) {
            return refused;
        }
        if (call.param("content").trim().isEmpty()) {
            return Reply.fail(341002, "the message is empty");
        }
        JsonObject message = store.add("privateMessages", obj("smid", store.newId("pm"), "ssid", str(session, "ssid"),
                "suid", str(viewer, "suid"), "content", call.param("content"), "create_time", System.currentTimeMillis(),
                "readBy", List.of(str(viewer, "suid")), "hiddenFor", List.of()));
        JsonObject result = privateMessage(message);
        if ("relation".equals(call.param("flag"))) {
            result.addProperty("relation", relation(viewer, str(other, "suid")));
        }
        return Reply.ok(result);
    }

    /**
     * MessageApi.fetchLatestMessages and hasUnreadMessages (those after last_smid, "0" for all)
     * and fetchOldMessages (the "per" before max_smid): the conversation's messages the viewer
     * did not delete, oldest first, under result.list, with the other user under
     * result.session.contact_user. The other's messages sent count as read.
     */
    private Reply latestMessages(Call call) {
        JsonObject viewer = viewer(call);
        JsonObject session = viewer == null ? null : session(viewer, call.param("ssid"));
        if (session == null) {
            return Reply.fail(341000, "no such conversation");
        }
        List<JsonObject> messages = visibleMessages(session, viewer);
        boolean older = !call.param("max_smid").isEmpty();
        int at = older ? messages.size() : -1;
        for (int i = 0; i < messages.size(); i++) {
            if (str(messages.get(i), "smid").equals(call.param(older ? "max_smid" : "last_smid"))) {
                at = i;
            }
        }
        List<JsonObject> shown = older ? messages.subList(Math.max(0, at - intParam(call, "per", 20)), at)
                : messages.subList(at + 1, messages.size());
        JsonArray list = new JsonArray();
        for (JsonObject message : shown) {
            if (!strings(message.getAsJsonArray("readBy")).contains(str(viewer, "suid"))) {
                message.getAsJsonArray("readBy").add(str(viewer, "suid"));
            }
            list.add(privateMessage(message));
        }
        return Reply.ok(obj("session", obj("ssid", str(session, "ssid"), "contact_user", contactUser(contact(session, viewer))),
                "list", list));
    }

    /**
     * MessageApi.fetchSessionList (PrivateMessageActivity): the signed-in user's conversations
     * that hold a message it did not delete, the latest first, a page of "per" under result.list,
     * each with the other user (session.contact_user) and the viewer's unread messages from them,
     * newest first (unread.list, create_time as text).
     */
    private Reply sessionList(Call call) {
        JsonObject viewer = viewer(call);
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        List<JsonObject> sessions = new ArrayList<>();
        for (JsonObject session : objects(store.list("pmSessions"))) {
            if (strings(session.getAsJsonArray("users")).contains(str(viewer, "suid"))
                    && !visibleMessages(session, viewer).isEmpty()) {
                sessions.add(session);
            }
        }
        sessions.sort(Comparator.comparingLong((JsonObject ss) -> {
            List<JsonObject> messages = visibleMessages(ss, viewer);
            return -num(messages.get(messages.size() - 1), "create_time");
        }));
        List<JsonObject> unread = unreadMessages(viewer);
        JsonArray list = new JsonArray();
        for (JsonObject session : page(sessions, intParam(call, "page", 1), intParam(call, "per", 20))) {
            JsonArray messages = new JsonArray();
            for (JsonObject message : unread) {
                if (str(message, "ssid").equals(str(session, "ssid"))) {
                    messages.add(obj("smid", str(message, "smid"), "content", str(message, "content"),
                            "create_time", str(message, "create_time")));
                }
            }
            list.add(obj("session", obj("ssid", str(session, "ssid"), "contact_user", contactUser(contact(session, viewer))),
                    "unread", obj("list", messages)));
        }
        return Reply.ok(obj("list", list));
    }

    /** MessageApi.deleteSession (UserInfoActivity): the conversation's messages so far leave the viewer's view. */
    private Reply deleteSession(Call call) {
        JsonObject viewer = viewer(call);
        JsonObject session = viewer == null ? null : session(viewer, call.param("ssid"));
        if (session == null) {
            return Reply.fail(341000, "no such conversation");
        }
        for (JsonObject message : visibleMessages(session, viewer)) {
            message.getAsJsonArray("hiddenFor").add(str(viewer, "suid"));
        }
        return Reply.ok(obj("ssid", str(session, "ssid")));
    }

    /** MessageApi.fetchFriendsList: the users who follow the signed-in user (userToken) and whom it follows, result.list. */
    private Reply friends(Call call) {
        JsonObject viewer = store.user(call.param("userToken").isEmpty() ? call.param("token") : call.param("userToken"));
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        JsonArray list = new JsonArray();
        for (JsonObject user : objects(store.list("users"))) {
            if (relation(viewer, str(user, "suid")) == 3) {
                list.add(userEntry(user, viewer));
            }
        }
        return Reply.ok(obj("list", list));
    }

    /**
     * MessageApi.setReceiveFlag (FragmentTabsActivity): whose private messages the signed-in user
     * takes: flag 1 everyone's, 2 only of those it follows, 0 nobody's.
     */
    private Reply receiveSetting(Call call) {
        JsonObject viewer = viewer(call);
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        if (!List.of("0", "1", "2").contains(call.param("flag"))) {
            return Reply.fail(400, "flag must be 0, 1 or 2");
        }
        viewer.addProperty("message_receive_flag", Integer.parseInt(call.param("flag")));
        return Reply.ok(obj("flag", num(viewer, "message_receive_flag")));
    }

    /**
     * Why the viewer may not write to the user, as the refusal PrivateMessageUtils.getErrorMessage
     * tells: 400001 no such user, 401 the user blocked the viewer, 406 the viewer blocked the user,
     * 400003 the user takes no messages, 400004 only from those it follows; null when it may.
     */
    private Reply messageRefusal(JsonObject viewer, JsonObject other) {
        if (other == null || other == viewer) {
            return Reply.fail(400001, "no such user");
        }
        if (SettingRoutes.entry(store, str(other, "suid"), str(viewer, "suid")) != null) {
            return Reply.fail(401, "this user blocked you");
        }
        if (SettingRoutes.entry(store, str(viewer, "suid"), str(other, "suid")) != null) {
            return Reply.fail(406, "you blocked this user");
        }
        long flag = other.has("message_receive_flag") ? num(other, "message_receive_flag") : 1;
        if (flag == 0) {
            return Reply.fail(400003, "this user takes no private messages");
        }
        if (flag == 2 && relation(viewer, str(other, "suid")) < 2) {
            return Reply.fail(400004, "this user takes messages only from those it follows");
        }
        return null;
    }

    /** The viewer's messages from others that it neither read nor deleted, newest first; also FeedRoutes' count. */
    List<JsonObject> unreadMessages(JsonObject viewer) {
        String me = str(viewer, "suid");
        List<JsonObject> unread = new ArrayList<>();
        for (JsonObject session : objects(store.list("pmSessions"))) {
            if (strings(session.getAsJsonArray("users")).contains(me)) {
                for (JsonObject message : visibleMessages(session, viewer)) {
                    if (!strings(message.getAsJsonArray("readBy")).contains(me)) {
                        unread.add(message);
                    }
                }
            }
        }
        unread.sort(Comparator.comparingLong((JsonObject m) -> -num(m, "create_time")));
        return unread;
    }

    // ------------------------------------------------------------------ live, account, status

    /**
     * LiveListApi.getLiveList: the live rooms, most viewers online first, as data.list (read with
     * Gson into YZBLiveBean), the host's nick and icon beside each room.
     */
    private Reply liveList(Call call) {
        List<JsonObject> lives = liveRooms();
        JsonArray list = new JsonArray();
        for (JsonObject live : page(lives, intParam(call, "page", 1), intParam(call, "per", 20))) {
            JsonObject host = store.find("users", "suid", str(live, "suid"));
            list.add(obj("scid", str(live, "scid"), "nickname", host == null ? "" : str(host, "nick"),
                    "avatar", host == null ? "" : str(host, "icon"), "title", str(live, "title"),
                    "bgm", str(live, "cover"), "praise_count", num(live, "praise_count"), "views", num(live, "views"),
                    "online", num(live, "online"), "status", num(live, "status"), "width", num(live, "width"),
                    "height", num(live, "height"),
                    "covers", obj("s", str(live, "cover"), "m", str(live, "cover"), "b", str(live, "cover"))));
        }
        return Reply.json(obj("status", 200, "msg", "", "data", obj("list", list, "total", lives.size())));
    }

    /**
     * AccountHistoryApi.getAccountHistory: the viewer's account lines of "type", newest first,
     * result.list with the page (pageIndex, pageSize), curNum (lines on the page), recNum (all
     * lines of the type) and sum (their money). The lines listed are marked "seen" (FeedRoutes'
     * receiveRedPacket).
     */
    private Reply accountHistory(Call call) {
        JsonObject viewer = viewer(call);
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        String type = call.param("type");
        List<JsonObject> lines = new ArrayList<>();
        double sum = 0;
        for (JsonObject line : store.findAll("accountHistory", "suid", str(viewer, "suid"))) {
            if (str(line, "type").equals(type)) {
                lines.add(line);
                sum += line.has("money") ? line.get("money").getAsDouble() : 0;
            }
        }
        lines.sort(Comparator.comparingLong((JsonObject l) -> -Long.parseLong(str(l, "time").isEmpty() ? "0" : str(l, "time"))));
        JsonArray list = new JsonArray();
        for (JsonObject line : page(lines, intParam(call, "pageIndex", 1), intParam(call, "pageSize", 20))) {
            line.addProperty("seen", true);
            list.add(obj("title", str(line, "title"), "time", str(line, "time"), "symbol", str(line, "symbol"),
                    "money", line.has("money") ? line.get("money").getAsDouble() : 0, "from", str(line, "from"),
                    "status", num(line, "status")));
        }
        return Reply.ok(obj("type", type, "curNum", list.size(), "recNum", lines.size(), "sum", sum, "list", list));
    }

    /**
     * VideoStatusApi.getVideoStatus: for each scid of "scids" (joined by commas) its status, 200
     * for a ready video (or the video's own "status" when it has one), 404 for an unknown one.
     */
    private Reply videoStatus(Call call) {
        JsonArray result = new JsonArray();
        for (String scid : call.param("scids").split(",")) {
            if (!scid.trim().isEmpty()) {
                JsonObject video = store.find("videos", "scid", scid.trim());
                long status = video == null ? 404 : video.has("status") ? num(video, "status") : 200;
                result.add(obj("scid", scid.trim(), "status", status));
            }
        }
        return Reply.ok(result);
    }

    // ------------------------------------------------------------------ play

    /**
     * FeedApi.getVideoPlayUrl and PlayStatsApi.getPlayList (the video's stream.base): the play
     * address of the video's file split into scheme, host and path, with a sign; 404 for a video
     * that is gone.
     */
    private Reply playList(Call call) {
        String scid = call.path.substring("/stream/".length(), call.path.length() - ".json".length());
        JsonObject video = store.find("videos", "scid", scid);
        if (video == null) {
            return Reply.fail(404, "no such video");
        }
        URI file = URI.create(str(video, "stream"));
        JsonArray result = new JsonArray();
        result.add(obj("scheme", file.getScheme() + "://", "host", file.getAuthority(), "path", file.getRawPath(),
                "sign", sign(scid), "name", "stand-in"));
        return Reply.ok(result);
    }

    /**
     * The video's file at its address ("stream", the play list's address): CacheManager's download
     * (Downloader2) asks for the bytes after those it has ("Range: bytes=N-") and counts on the
     * part's Content-Length, the Wi-Fi auto-download (VideoDownloadManager) reads the whole file's
     * Content-Length. A published video's file is the uploaded one ({@link UploadRoutes#storedFile}),
     * a seed video's is made here ({@link #streamFile}); a range is answered with its part (206,
     * Content-Range), one past the end with 416.
     */
    private Reply stream(Call call) {
        JsonObject video = store.find("videos", "stream", "http://" + STREAM + call.path);
        if (video == null) {
            return Reply.error(404, "no such video");
        }
        byte[] uploaded = UploadRoutes.storedFile(str(video, "scid"));
        byte[] file = uploaded != null ? uploaded : streamFile(video);
        Matcher range = RANGE.matcher(call.headers.getOrDefault("range", ""));
        if (!range.matches()) {
            return Reply.binary("video/mp4", file);
        }
        long from = Long.parseLong(range.group(1));
        long to = range.group(2).isEmpty() ? file.length - 1 : Math.min(file.length - 1, Long.parseLong(range.group(2)));
        if (from > to) {
            return Reply.error(416, "bytes " + from + "- are past the file's " + file.length);
        }
        return Reply.part("video/mp4", file, (int) from, (int) to);
    }

    /**
     * The file of a video: an MP4 file-type box, then a free box of a kilobyte per second of the
     * video's length, filled with its scid.
     */
    static byte[] streamFile(JsonObject video) {
        byte[] fill = ("stand-in stream " + str(video, "scid") + " ").getBytes(StandardCharsets.US_ASCII);
        int free = 8 + 1024 * (int) Math.max(1, num(video, "length"));
        ByteBuffer file = ByteBuffer.allocate(24 + free);
        file.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isomiso2".getBytes(StandardCharsets.US_ASCII));
        file.putInt(free).put("free".getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; file.hasRemaining(); i++) {
            file.put(fill[i % fill.length]);
        }
        return file.array();
    }

    /**
     * Each item's picture in the list: the address in its field answers a small PNG of the kind's
     * colour while an item of the list names it (the addresses of the seed's items; a picture the
     * user uploads has its own address, FeedRoutes.uploadIcon).
     */
    private void pictures(String list, String field, int rgb) {
        for (JsonObject item : objects(store.list(list))) {
            final String address = str(item, field);
            URI picture = URI.create(address);
            route(picture.getHost(), picture.getRawPath(), call -> store.find(list, field, address) == null
                    ? Reply.error(404, "no picture at " + address) : Reply.binary("image/png", AdRoutes.png(rgb)));
        }
    }

    /** PlayStatsApi.reportPlay*: keeps the play report; the video's play_count counts them. */
    private Reply playReport(Call call) {
        String scid = call.param("scid");
        if (store.find("videos", "scid", scid) == null) {
            return Reply.fail(404, "no such video");
        }
        JsonObject viewer = viewer(call);
        store.add("plays", obj("scid", scid, "suid", viewer == null ? "" : str(viewer, "suid"),
                "total_time", call.param("total_time"), "ff_time", call.param("ff_time"),
                "status_code", call.param("status_code"), "file_size", call.param("file_size"),
                "cdn", call.param("cdn"), "pg", call.param("pg"), "refer_pg", call.param("refer_pg")));
        return Reply.ok(obj("count", plays(scid)));
    }

    /**
     * PlayStatsApi.reportConversion (ConversionTask, at the first start): keeps the activation
     * when encstr is the MD5 of the signed fields; "ret" 0 on success, as the ad network answers.
     */
    private Reply conversion(Call call) {
        String signed = "app_type=" + call.param("app_type") + "&click_id=" + call.param("click_id")
                + "&client_ip=" + call.param("client_ip") + "&conv_time=" + call.param("conv_time")
                + "&muid=" + call.param("muid") + "&sign_key=" + CONVERSION_SIGN_KEY;
        if (!md5(signed).equalsIgnoreCase(call.param("encstr"))) {
            return Reply.json(obj("ret", -1, "msg", "bad encstr"));
        }
        store.add("conversions", obj("muid", call.param("muid"), "conv_type", call.param("conv_type"),
                "conv_time", call.param("conv_time"), "app_type", call.param("app_type")));
        return Reply.json(obj("ret", 0, "msg", ""));
    }

    // ------------------------------------------------------------------ analytics

    /**
     * The analytics report host (DeliverSender, DeliverCacheTask; DeliverStatistics and
     * StatsTracker post): "data" is a JSON object with the device fields and an "event" list,
     * sent as it is in a GET and Base64-coded in a POST. Keeps each report in "deliveries" and
     * answers status 200, which the app takes as delivered; a report it cannot read answers 400.
     */
    private Reply delivery(Call call) {
        JsonObject data = report(call.param("data"));
        if (data == null || !data.has("event") || !data.get("event").isJsonArray()) {
            return Reply.fail(400, "data is not a report with an event list");
        }
        int events = data.getAsJsonArray("event").size();
        store.add("deliveries", obj("method", call.method, "path", call.path, "events", events, "data", data));
        return Reply.ok(obj("events", events, "deliveries", store.list("deliveries").size()));
    }

    /** The report object of a data value: JSON text, or the Base64 of it; null when neither. */
    private static JsonObject report(String data) {
        String text = data.trim();
        if (!text.startsWith("{")) {
            try {
                text = new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8).trim();
            } catch (IllegalArgumentException notBase64) {
                return null;
            }
        }
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setLenient(true);
            JsonElement value = JsonParser.parseReader(reader);
            return value.isJsonObject() ? value.getAsJsonObject() : null;
        } catch (RuntimeException notJson) {
            return null;
        }
    }

    // ------------------------------------------------------------------ shapes

    /** The user as the user endpoints send it (POUser, ResponseParser.fillUser); no token. Also used by FeedRoutes. */
    JsonObject user(JsonObject user, JsonObject viewer) {
        if (user == null) {
            return new JsonObject();
        }
        String suid = str(user, "suid");
        JsonObject ext = obj("desc", str(user, "desc"), "gender", user.has("gender") ? str(user, "gender") : "",
                "area", str(user, "area"));
        return obj("suid", suid, "nick", str(user, "nick"), "icon", str(user, "icon"), "v", false,
                "talent_v", 0, "org_v", 0, "desc", str(user, "desc"), "ext", ext,
                "fansCnt", fans(suid), "followCnt", followedBy(suid).size(),
                "mediaCnt", obj("total", store.findAll("videos", "suid", suid).size()),
                "likeChannelCnt", store.findAll("likes", "suid", suid).size(),
                "relation", relation(viewer, suid), "createTime", num(user, "createTime"),
                "url", "http://" + USER_PAGES + "/u/" + suid + ".htm");
    }

    /** A user list entry: {"user":{...},"relation":n,"channels":[up to 3 newest videos]}. */
    JsonObject userEntry(JsonObject user, JsonObject viewer) {
        JsonArray channels = new JsonArray();
        for (JsonObject video : videosNewestFirst()) {
            if (str(video, "suid").equals(str(user, "suid")) && channels.size() < 3) {
                channels.add(channel(video, viewer));
            }
        }
        return obj("user", user(user, viewer), "relation", relation(viewer, str(user, "suid")),
                "tag", "", "fansCntNice", String.valueOf(fans(str(user, "suid"))), "channels", channels);
    }

    /** A video as the list endpoints send it (see POChannel); also used by DetailRoutes. */
    JsonObject channel(JsonObject video, JsonObject viewer) {
        String scid = str(video, "scid");
        JsonObject owner = store.find("users", "suid", str(video, "suid"));
        StringBuilder topicText = new StringBuilder();
        for (String stpid : strings(video.getAsJsonArray("topics"))) {
            JsonObject topic = store.find("topics", "stpid", stpid);
            if (topic != null) {
                topicText.append(topicText.length() == 0 ? "" : " ").append('#').append(str(topic, "topic")).append('#');
            }
        }
        JsonObject ownerJson = obj("suid", str(video, "suid"), "nick", owner == null ? "" : str(owner, "nick"),
                "icon", owner == null ? "" : str(owner, "icon"), "v", false, "talent_v", 0, "org_v", 0);
        return obj("scid", scid, "title", str(video, "title"), "ftitle", str(video, "title"), "type", "channel",
                "pic", obj("base", str(video, "pic"), "m", "", "webp", ""),
                "stream", obj("base", "http://" + STREAM + streamPath(scid), "and", str(video, "stream"), "sign", sign(scid)),
                "ext", obj("length", num(video, "length"), "length_nice", lengthNice(num(video, "length")),
                        "finish_time", num(video, "createTime"), "status", 0, "w", num(video, "w"), "h", num(video, "h"),
                        "topic", topicText.toString()),
                "play_count", plays(scid), "comment_count", store.findAll("comments", "scid", scid).size(),
                "like_count", likes(scid), "selfmark", liked(viewer, scid) ? MARK_LIKED : 0,
                "relation", relation(viewer, str(video, "suid")), "user", ownerJson,
                "istop", num(video, "istop"));
    }

    /** A private message as MessageApi reads it (POMessageLast, POSendMessage). */
    private static JsonObject privateMessage(JsonObject message) {
        return obj("smid", str(message, "smid"), "suid", str(message, "suid"), "content", str(message, "content"),
                "create_time", num(message, "create_time"));
    }

    /** The other user of a conversation (POMessageSessionBean.ContactUserBean). */
    private static JsonObject contactUser(JsonObject user) {
        return obj("suid", str(user, "suid"), "nick", str(user, "nick"), "icon", str(user, "icon"), "v", false,
                "talent_v", 0);
    }

    /** A video as the recommend feed sends it (POV7RecommendFeed.RecommendChannel). */
    private JsonObject recommendChannel(JsonObject video, JsonObject viewer) {
        String scid = str(video, "scid");
        JsonObject owner = store.find("users", "suid", str(video, "suid"));
        return obj("id", "rec-" + scid, "scid", scid, "contentId", scid, "position", "", "title", str(video, "title"),
                "sub_title", str(video, "title"), "delete_status", 0,
                "user", obj("suid", str(video, "suid"), "nick", owner == null ? "" : str(owner, "nick"),
                        "icon", owner == null ? "" : str(owner, "icon"), "talent_v", 0),
                "views_count", plays(scid), "comments_count", store.findAll("comments", "scid", scid).size(),
                "attitudes_count", likes(scid), "pics", obj("webp", ""), "pic", str(video, "pic"),
                "play_url_json", "http://" + STREAM + streamPath(scid), "play_url_mp4", str(video, "stream"),
                "upload", obj("length_nice", lengthNice(num(video, "length")), "width", num(video, "w"),
                        "height", num(video, "h")),
                "heid", "", "relation", obj("follow", relation(viewer, str(video, "suid")) % 2,
                        "mark", liked(viewer, scid) ? MARK_LIKED : 0));
    }

    /** A topic (see POTopic) with its video count and latest video time. */
    JsonObject topic(JsonObject topic) {
        List<JsonObject> videos = topicVideos(str(topic, "stpid"));
        return obj("stpid", str(topic, "stpid"), "topic", str(topic, "topic"), "title", str(topic, "title"),
                "pic", videos.isEmpty() ? "" : str(videos.get(0), "pic"), "info", str(topic, "info"),
                "content", str(topic, "info"), "channelCount", videos.size(), "countStr", String.valueOf(videos.size()),
                "lastestUpdate", videos.isEmpty() ? "" : String.valueOf(num(videos.get(0), "createTime")),
                "createtime", videos.isEmpty() ? 0 : num(videos.get(videos.size() - 1), "createTime"),
                "isCollection", false);
    }

    /** The topic page (POFindTopic): topic, host, lead video, total, recommended topics, options. */
    private JsonObject topicPage(JsonObject topic, JsonObject viewer) {
        List<JsonObject> videos = topicVideos(str(topic, "stpid"));
        JsonObject lead = topic.has("leadScid") ? store.find("videos", "scid", str(topic, "leadScid"))
                : videos.isEmpty() ? null : videos.get(0);
        JsonArray recommend = new JsonArray();
        List<String> chosen = strings(recommend(topic));
        for (JsonObject other : topicsByVideos()) {
            if (chosen.contains(str(other, "stpid"))) {
                recommend.add(topic(other));
            }
        }
        JsonObject page = obj("topic", topic(topic), "user", user(store.find("users", "suid", host(topic)), viewer),
                "videoTotal", videos.size(), "recommendTopic", recommend, "participate", "1", "joinType", 0,
                "joinInfo", obj("eventId", "", "url", ""), "showTopicText", 1,
                "options", topic.has("options") ? topic.get("options").deepCopy() : new JsonObject());
        if (lead != null) {
            page.add("channel", channel(lead, viewer));
        }
        return page;
    }

    // ------------------------------------------------------------------ store reads

    /** The signed-in user of the call (its token), or null; also the other route classes' viewer. */
    JsonObject viewer(Call call) {
        return store.user(call.param("token"));
    }

    private JsonObject author(JsonObject item) {
        return store.find("users", "suid", str(item, "suid"));
    }

    /** The topic named by stpid, or else by topicname (its name, "#" left out). */
    private JsonObject findTopic(Call call) {
        if (!call.param("stpid").isEmpty()) {
            return store.find("topics", "stpid", call.param("stpid"));
        }
        return store.find("topics", "topic", call.param("topicname").replace("#", ""));
    }

    /** The topic's host: the one set by topic_modify, else the owner of its first video. */
    private String host(JsonObject topic) {
        if (topic.has("host")) {
            return str(topic, "host");
        }
        List<JsonObject> videos = topicVideos(str(topic, "stpid"));
        return videos.isEmpty() ? "" : str(videos.get(videos.size() - 1), "suid");
    }

    private List<JsonObject> videosNewestFirst() {
        List<JsonObject> videos = new ArrayList<>(objects(store.list("videos")));
        videos.sort(Comparator.comparingLong((JsonObject v) -> -num(v, "createTime")));
        return videos;
    }

    /** The conversation ssid when the viewer takes part in it, else null. */
    private JsonObject session(JsonObject viewer, String ssid) {
        JsonObject session = store.find("pmSessions", "ssid", ssid);
        return session != null && strings(session.getAsJsonArray("users")).contains(str(viewer, "suid")) ? session : null;
    }

    /** The other user of the viewer's conversation. */
    private JsonObject contact(JsonObject session, JsonObject viewer) {
        List<String> users = new ArrayList<>(strings(session.getAsJsonArray("users")));
        users.remove(str(viewer, "suid"));
        return store.find("users", "suid", users.get(0));
    }

    /** The conversation's messages the viewer did not delete, oldest first. */
    private List<JsonObject> visibleMessages(JsonObject session, JsonObject viewer) {
        List<JsonObject> messages = new ArrayList<>();
        for (JsonObject message : store.findAll("privateMessages", "ssid", str(session, "ssid"))) {
            if (!strings(message.getAsJsonArray("hiddenFor")).contains(str(viewer, "suid"))) {
                messages.add(message);
            }
        }
        messages.sort(Comparator.comparingLong((JsonObject m) -> num(m, "create_time")));
        return messages;
    }

    /** The videos of the category (those with one of its topics), newest first. */
    private List<JsonObject> categoryVideos(JsonObject category) {
        List<String> topics = strings(category.getAsJsonArray("topics"));
        List<JsonObject> videos = new ArrayList<>();
        for (JsonObject video : videosNewestFirst()) {
            if (!Collections.disjoint(topics, strings(video.getAsJsonArray("topics")))) {
                videos.add(video);
            }
        }
        return videos;
    }

    /** The owners of the videos, those whose videos among them got the most likes first. */
    private List<JsonObject> talents(List<JsonObject> videos) {
        final Map<String, Integer> received = new LinkedHashMap<>();
        for (JsonObject video : videos) {
            received.merge(str(video, "suid"), likes(str(video, "scid")), Integer::sum);
        }
        List<JsonObject> talents = new ArrayList<>();
        for (String suid : received.keySet()) {
            talents.add(store.find("users", "suid", suid));
        }
        talents.sort(Comparator.comparingInt((JsonObject u) -> -received.get(str(u, "suid"))));
        return talents;
    }

    /** The live rooms, most viewers online first. */
    private List<JsonObject> liveRooms() {
        List<JsonObject> lives = new ArrayList<>(objects(store.list("lives")));
        lives.sort(Comparator.comparingLong((JsonObject l) -> -num(l, "online")));
        return lives;
    }

    List<JsonObject> topicVideos(String stpid) {
        List<JsonObject> videos = new ArrayList<>();
        for (JsonObject video : videosNewestFirst()) {
            if (strings(video.getAsJsonArray("topics")).contains(stpid)) {
                videos.add(video);
            }
        }
        return videos;
    }

    /** The ids of the topic's recommended topics: its "recommend", or else every other topic, most videos first. */
    private JsonArray recommend(JsonObject topic) {
        if (topic.has("recommend")) {
            return topic.getAsJsonArray("recommend");
        }
        JsonArray others = new JsonArray();
        for (JsonObject other : topicsByVideos()) {
            if (!str(other, "stpid").equals(str(topic, "stpid"))) {
                others.add(str(other, "stpid"));
            }
        }
        return others;
    }

    /** The topics, those with most videos first; also FeedRoutes' hot topics. */
    List<JsonObject> topicsByVideos() {
        List<JsonObject> topics = new ArrayList<>(objects(store.list("topics")));
        topics.sort(Comparator.comparingInt((JsonObject t) -> -topicVideos(str(t, "stpid")).size()));
        return topics;
    }

    private List<JsonObject> usersByFans() {
        List<JsonObject> users = new ArrayList<>(objects(store.list("users")));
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

    /** 0 none, 1 the viewer follows the user, 2 the user follows the viewer, 3 both, 4 the user is the viewer. */
    private int relation(JsonObject viewer, String suid) {
        if (viewer == null) {
            return 0;
        }
        String me = str(viewer, "suid");
        if (me.equals(suid)) {
            return 4;
        }
        return (followedBy(me).contains(suid) ? 1 : 0) + (followedBy(suid).contains(me) ? 2 : 0);
    }

    private int likes(String scid) {
        return store.findAll("likes", "scid", scid).size();
    }

    private int likesReceived(String suid) {
        int count = 0;
        for (JsonObject video : store.findAll("videos", "suid", suid)) {
            count += likes(str(video, "scid"));
        }
        return count;
    }

    private boolean liked(JsonObject viewer, String scid) {
        if (viewer == null) {
            return false;
        }
        for (JsonObject like : store.findAll("likes", "scid", scid)) {
            if (str(like, "suid").equals(str(viewer, "suid"))) {
                return true;
            }
        }
        return false;
    }

    private int plays(String scid) {
        return store.findAll("plays", "scid", scid).size();
    }

    // ------------------------------------------------------------------ small helpers
    // md5 to longParam below serve the other route classes too (by static import).

    private static String streamPath(String scid) {
        return "/stream/" + scid + ".json";
    }

    /** The stand-in's play sign: the query part of the play address. */
    private static String sign(String scid) {
        return "sign=" + md5("stand-in:" + scid).substring(0, 16);
    }

    /** "mm:ss" of a length in seconds. */
    private static String lengthNice(long seconds) {
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Lower-case hex MD5, as com.yixia.upload.util.FileUtils computes it. */
    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Items of list after the one whose scid is given; the whole list when none has it. */
    static List<JsonObject> after(List<JsonObject> list, String scid) {
        for (int i = 0; i < list.size(); i++) {
            if (str(list.get(i), "scid").equals(scid)) {
                return list.subList(i + 1, list.size());
            }
        }
        return list;
    }

    /** Page page (from 1) of per items. */
    static <T> List<T> page(List<T> all, int page, int per) {
        int from = Math.max(0, (Math.max(1, page) - 1) * Math.max(1, per));
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(1, per))));
    }

    static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement item : array) {
            out.add(item.getAsJsonObject());
        }
        return out;
    }

    static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<>();
        if (array != null) {
            for (JsonElement item : array) {
                out.add(item.getAsString());
            }
        }
        return out;
    }

    /** The field as text, "" when absent or null. */
    static String str(JsonObject o, String field) {
        JsonElement v = o == null ? null : o.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** The field as a number, 0 when absent or not a number. */
    static long num(JsonObject o, String field) {
        try {
            return Long.parseLong(str(o, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int intParam(Call call, String name, int def) {
        try {
            return Integer.parseInt(call.param(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static long longParam(Call call, String name) {
        try {
            return Long.parseLong(call.param(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
