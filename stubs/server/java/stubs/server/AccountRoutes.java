// Stand-in for the app's servers (not the real service): sign-in, account and relation endpoints.
package stubs.server;

import static stubs.server.ApiRoutes.longParam;
import static stubs.server.ApiRoutes.md5;
import static stubs.server.ApiRoutes.num;
import static stubs.server.ApiRoutes.str;
import static stubs.server.Reply.obj;
import static stubs.server.StandInServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

/**
 * The app's own server side of signing in and of the account: the open-login app check
 * (UserApi.checkLogin), the image captcha (ImageCaptchaDialog, LoginApi.checkCaptcha), the SMS
 * code (LoginApi.sendSmsCode, verifySmsCode), phone sign-in (LoginApi.loginByPhone), Weibo, QQ and
 * WeChat sign-in (LoginApi.loginBySina,
 * loginByQq, loginByWeixin; SocialLoginManager), the bound phone (LoginUtil.fetchUserPhone), the
 * own and a user's page info (UserApi.getUserInfo, getSpaceUserInfo), removing a fan
 * (UserApi.removeFan), deleting a comment (CommentService.removeComment, DetailApi.deleteComment),
 * comment likes (FeedViewHelper.sendLikeMark, CommentService.likeComment), the video on top of a
 * user's page (UserFollowApi.setPlaceTop) and the phone contacts (ContactsApi.getContactsFriends,
 * UserApi.getSmsInviteList) and the live service's sign-in (ui/yizhibo LoginApi). Each handler
 * names the app code that calls it and reads the answer.
 * <p>
 * Computed from the {@link Store}: "users" (a user may carry "phone", "password" or "pwdMd5" (the
 * MD5 a registration sent), "weiboToken", "qqOpenid", "weixinId" (the third-party account it signs
 * in with) and "via" (sina, qq or weixin: the service it was created through)), "follows",
 * "comments", "commentLikes" {"suid", "scmtid", "createTime"}, "videos" ("istop" 1 for the video on
 * top of its owner's page), "blacklist", and these lists:
 * <ul>
 * <li>"openApps": the apps allowed to sign in through the app {"appID", "appSecret", "package"};</li>
 * <li>"contacts": the phone contacts users uploaded {"suid" (whose contact), "name", "phone"};</li>
 * <li>"imageCaptchas" {"reqid", "cap"} and "smsCodes" {"phone", "code", "type"}, which requests
 * fill: the code an image shows and the code an SMS to the phone carried.</li>
 * </ul>
 */
final class AccountRoutes {

    /** UserInfoResult.type of an account created through Weibo, QQ, WeChat, or by phone (0). */
    private static final int TYPE_SINA = 3;
    private static final int TYPE_QQ = 7;
    private static final int TYPE_WEIXIN = 10;
    /** LoginApi type of the SMS requests that bind the number to the signed-in account. */
    private static final String SMS_BIND = "2";
    private static final Pattern ENCODED = Pattern.compile("%[0-9A-Fa-f]{2}");

    private final Store store;
    /** Writes users in the shape of the other user endpoints. */
    private final ApiRoutes shapes;

    AccountRoutes(Store store) {
        this.store = store;
        this.shapes = new ApiRoutes(store);
    }

    void register() {
        String api = CoreRoutes.API;
        route(api, "/checkLogin.json", this::checkLogin);
        route(api, "/login.json", this::login);
        route(api, "/sms_img_cap.json", this::imageCaptcha);
        route(api, "/chk_img_cap.json", this::checkImageCaptcha);
        route(api, "/sms_captcha.json", this::sendSmsCode);
        route(api, "/sms_auth.json", this::smsAuth);
        route(api, "/sinasso.json", this::weiboSignIn);
        route(api, "/qqsso.json", this::qqSignIn);
        route(api, "/wxsso.json", this::weixinSignIn);
        route(api, "/getuserphone.json", this::userPhone);
        route(api, "/v2_userinfo.json", this::userInfo);
        route(api, "/space_user_info.json", this::spaceUserInfo);
        route(api, "/rmfans.json", this::removeFan);
        route(api, "/comment.json", this::deleteComment);
        route(CoreRoutes.API_V1, "/m/comment.json", this::deleteComment);
        route(api, "/cmt_like.json", this::commentLike);
        route(api, "/place_top.json", this::placeTop);
        route(api, "/contacts_friend.json", this::contactFriends);
        route(api, "/smsinvitelist.json", this::smsInviteList);
        route(api, "/1/user/mploginyzb.json", this::liveSignIn);
    }

    // ------------------------------------------------------------------ open login, captchas, SMS

    /**
     * UserApi.checkLogin (SocialLoginManager.checkSignStatus, OpenLoginActivity): status 200 when
     * appID, appSecret and package name an app of "openApps", which may then sign users in
     * through this app; 403 otherwise.
     */
    private Reply checkLogin(Call call) {
        for (JsonObject app : store.findAll("openApps", "appID", call.param("appID"))) {
            if (str(app, "appSecret").equals(call.param("appSecret")) && str(app, "package").equals(call.param("package"))) {
                return Reply.json(obj("status", 200, "msg", ""));
            }
        }
        return Reply.fail(403, "this app may not sign in through the video app");
    }

    /**
     * ImageCaptchaDialog.refreshImageCode (an image the dialog shows, sms_img_cap.json?reqid=):
     * a new 4-digit code for the request id, kept in "imageCaptchas", drawn as a PNG.
     */
    private Reply imageCaptcha(Call call) {
        String reqid = call.param("reqid");
        if (reqid.isEmpty()) {
            return Reply.fail(400, "reqid missing");
        }
        String code = String.valueOf(ThreadLocalRandom.current().nextInt(1000, 10000));
        store.list("imageCaptchas").remove(store.find("imageCaptchas", "reqid", reqid));
        store.add("imageCaptchas", obj("reqid", reqid, "cap", code));
        return Reply.binary("image/png", digitsPng(code));
    }

    /**
     * LoginApi.checkCaptcha (ResponseParser.isSuccess, else the msg is shown): status 200 when cap
     * is the code of the image of reqid. The code stays valid for the SMS request that follows.
     */
    private Reply checkImageCaptcha(Call call) {
        if (imageCaptchaEntry(call) == null) {
            return Reply.fail(400, "wrong image code");
        }
        return Reply.json(obj("status", 200, "msg", ""));
    }

    /**
     * LoginApi.sendSmsCode (UserInfoResult): with the image code of reqid (cap), a new 6-digit code
     * is "sent" to phone (kept in "smsCodes"), status 200. When the number belongs to another
     * account and the request binds it (type 2) or registers (needUserType 1), nothing is sent:
     * status 202 with that account under "user" (nick, desc, type: 3 Weibo, 7 QQ, 10 WeChat, 0
     * phone).
     */
    private Reply sendSmsCode(Call call) {
        String phone = call.param("phone").trim();
        if (phone.isEmpty()) {
            return Reply.fail(400, "phone missing");
        }
        JsonObject captcha = imageCaptchaEntry(call);
        if (captcha == null) {
            return Reply.fail(400, "wrong image code");
        }
        JsonObject owner = store.find("users", "phone", phone);
        JsonObject viewer = store.user(call.param("token"));
        boolean askedAboutOwner = SMS_BIND.equals(call.param("type")) || "1".equals(call.param("needUserType"));
        if (owner != null && owner != viewer && askedAboutOwner) {
            return Reply.json(obj("status", 202, "msg", "the number is bound to another account",
                    "user", obj("nick", str(owner, "nick"), "desc", str(owner, "desc"), "type", viaType(owner))));
        }
        store.list("imageCaptchas").remove(captcha);
        store.list("smsCodes").remove(store.find("smsCodes", "phone", phone));
        String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
        store.add("smsCodes", obj("phone", phone, "code", code, "type", call.param("type")));
        return Reply.json(obj("status", 200, "msg", ""));
    }

    /**
     * LoginApi.verifySmsCode (UserInfoResult; a sign-in is read with ResponseParser.parseUser):
     * captcha must be the code last sent to phone, which it uses up. Type 2 binds the number to
     * the signed-in account (its old number, when oldPhone is sent, must be oldPhone); any other
     * type signs in the account of the number, or registers a new one with it (and the password
     * pwd, an MD5) when there is none.
     */
    private Reply smsAuth(Call call) {
        String phone = call.param("phone").trim();
        JsonObject sent = store.find("smsCodes", "phone", phone);
        if (phone.isEmpty() || sent == null || !str(sent, "code").equals(call.param("captcha").trim())) {
            return Reply.fail(20106, "wrong SMS code");
        }
        JsonObject owner = store.find("users", "phone", phone);
        if (SMS_BIND.equals(call.param("type"))) {
            JsonObject viewer = store.user(call.param("token"));
            if (viewer == null) {
                return Reply.fail(401, "not signed in");
            }
            if (owner != null && owner != viewer) {
                return Reply.fail(409, "the number is bound to another account");
            }
            if (!call.param("oldPhone").isEmpty() && !call.param("oldPhone").equals(str(viewer, "phone"))) {
                return Reply.fail(400, "the old number is not the account's number");
            }
            store.list("smsCodes").remove(sent);
            viewer.addProperty("phone", phone);
            return Reply.json(obj("status", 200, "msg", "", "phone", phone));
        }
        store.list("smsCodes").remove(sent);
        boolean created = owner == null;
        if (created) {
            owner = newUser("", "");
            owner.addProperty("nick", "User " + str(owner, "suid"));
            owner.addProperty("phone", phone);
            owner.addProperty("loginName", phone);
            if (!call.param("pwd").isEmpty()) {
                owner.addProperty("pwdMd5", call.param("pwd").toLowerCase());
            }
        }
        return Reply.json(signIn(owner, call, created));
    }

    /**
     * LoginApi.loginByPhone: phone and pwd (the MD5 of the password, type "md5"). The user's fields
     * and token sit at the top level (ResponseParser.parseUser); a wrong phone or password is
     * refused with its message (ResponseParser.getMsg). An account registered by SMS code keeps the
     * MD5 it was sent, "pwdMd5". The answer is that of the other sign-ins ({@link #signIn}), with
     * the live-app account when withSign asks for it.
     */
    private Reply login(Call call) {
        JsonObject user = store.find("users", "phone", call.param("phone"));
        if (user == null || !(user.has("pwdMd5") ? str(user, "pwdMd5") : md5(str(user, "password"))).equalsIgnoreCase(call.param("pwd"))) {
            return Reply.fail(20102, "wrong phone number or password");
        }
        return Reply.json(signIn(user, call, false));
    }

    // ------------------------------------------------------------------ third-party sign-in

    /**
     * LoginApi.loginBySina and SocialLoginManager.submitWeiboLogin: weiboToken names the Weibo
     * account (the stand-in has no Weibo to ask whose token it is). Signed in (a token of the app
     * is sent, LoginApi type 1), the Weibo account is bound to the signed-in user; otherwise the
     * user bound to it signs in, created when new. The answer is a sign-in (parseUser) that also
     * carries the Weibo profile keys ResponseParser.parseWeiboUser reads.
     */
    private Reply weiboSignIn(Call call) {
        String weiboToken = call.param("weiboToken");
        if (weiboToken.isEmpty()) {
            return Reply.fail(400, "weiboToken missing");
        }
        JsonObject owner = store.find("users", "weiboToken", weiboToken);
        JsonObject viewer = store.user(call.param("token"));
        boolean created = false;
        if (viewer != null) {
            if (owner != null && owner != viewer) {
                return Reply.fail(409, "this Weibo account is bound to another account");
            }
            owner = viewer;
        } else if (owner == null) {
            owner = newUser("", "");
            owner.addProperty("nick", "Weibo user " + str(owner, "suid"));
            owner.addProperty("via", "sina");
            created = true;
        }
        owner.addProperty("weiboToken", weiboToken);
        owner.addProperty("weiboExpire", longParam(call, "expire"));
        if (!owner.has("weiboNick")) {
            owner.addProperty("weiboNick", str(owner, "nick"));
        }
        JsonObject body = signIn(owner, call, created);
        body.addProperty("screen_name", str(owner, "weiboNick"));
        if (!str(owner, "weiboId").isEmpty()) {
            body.addProperty("idstr", str(owner, "weiboId"));
        }
        return Reply.json(body);
    }

    /**
     * LoginApi.loginByQq and SocialLoginManager.submitQqLogin: the user bound to the QQ open id
     * weiboId signs in; a new one is created with the QQ nick (sent URL-encoded) and icon.
     */
    private Reply qqSignIn(Call call) {
        String openId = call.param("weiboId");
        if (openId.isEmpty()) {
            return Reply.fail(400, "weiboId (the QQ open id) missing");
        }
        JsonObject owner = store.find("users", "qqOpenid", openId);
        boolean created = owner == null;
        if (created) {
            String nick = decodeAgain(call.param("nick"));
            owner = newUser(nick.isEmpty() ? "QQ user" : nick, call.param("icon"));
            owner.addProperty("qqOpenid", openId);
            owner.addProperty("qqNick", nick);
            owner.addProperty("via", "qq");
        }
        owner.addProperty("qqToken", call.param("weiboToken"));
        return Reply.json(signIn(owner, call, created));
    }

    /**
     * LoginApi.loginByWeixin and SocialLoginManager.submitWxLogin: code names the WeChat account
     * (the stand-in has no WeChat server to exchange it at); the user bound to it signs in,
     * created when new.
     */
    private Reply weixinSignIn(Call call) {
        String code = call.param("code");
        if (code.isEmpty()) {
            return Reply.fail(400, "code missing");
        }
        JsonObject owner = store.find("users", "weixinId", code);
        boolean created = owner == null;
        if (created) {
            owner = newUser("", "");
            owner.addProperty("nick", "WeChat user " + str(owner, "suid"));
            owner.addProperty("weixinId", code);
            owner.addProperty("via", "weixin");
        }
        return Reply.json(signIn(owner, call, created));
    }

    // ------------------------------------------------------------------ account and pages

    /** LoginUtil.fetchUserPhone: result.phone, the number bound to the signed-in user ("" none). */
    private Reply userPhone(Call call) {
        JsonObject viewer = store.user(call.param("token"));
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        return Reply.ok(obj("phone", str(viewer, "phone")));
    }

    /**
     * UserApi.getUserInfo: the signed-in user (POUser) under result, with the number and login
     * name; 404 for a token of no user (the app accepts 200 and 404).
     */
    private Reply userInfo(Call call) {
        JsonObject viewer = store.user(call.param("token"));
        if (viewer == null) {
            return Reply.fail(404, "no such user");
        }
        JsonObject result = shapes.user(viewer, viewer);
        result.addProperty("phone", str(viewer, "phone"));
        result.addProperty("loginName", str(viewer, "loginName"));
        return Reply.ok(result);
    }

    /**
     * UserApi.getSpaceUserInfo (FragmentMy, MyVideosFragment): the user suid, or else the one with
     * the nick, as result.header (POMyPageUser: the user with its relation to the viewer and
     * "shield" 1 when the viewer blocked it); 404 when there is none.
     */
    private Reply spaceUserInfo(Call call) {
        JsonObject user = call.param("suid").isEmpty() ? store.find("users", "nick", call.param("nick"))
                : store.find("users", "suid", call.param("suid"));
        if (user == null) {
            return Reply.fail(404, "no such user");
        }
        JsonObject viewer = store.user(call.param("token"));
        JsonObject header = shapes.user(user, viewer);
        boolean blocked = viewer != null && SettingRoutes.entry(store, str(viewer, "suid"), str(user, "suid")) != null;
        header.addProperty("shield", blocked ? 1 : 0);
        return Reply.ok(obj("header", header));
    }

    /** UserApi.removeFan: the fan suid stops following the signed-in user; status 200. */
    private Reply removeFan(Call call) {
        JsonObject viewer = store.user(call.param("token"));
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        String me = str(viewer, "suid");
        String fan = call.param("suid");
        if (store.find("users", "suid", fan) == null) {
            return Reply.fail(404, "no such user");
        }
        for (JsonObject follow : store.findAll("follows", "suid", fan)) {
            if (str(follow, "target").equals(me)) {
                store.list("follows").remove(follow);
            }
        }
        return Reply.ok(obj("fansCnt", store.findAll("follows", "target", me).size()));
    }

    // ------------------------------------------------------------------ comments, top video

    /**
     * CommentService.removeComment (MessageListFragment) and DetailApi.deleteComment
     * (VideoDetailFragment), _method "delete": the comment scmtid goes, with its replies and their
     * likes. Its author may delete it, and so may the owner of the video (both screens offer it).
     */
    private Reply deleteComment(Call call) {
        if (!"delete".equals(call.param("_method"))) {
            return Reply.fail(400, "only _method=delete is served here");
        }
        JsonObject viewer = store.user(call.param("token"));
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        JsonObject comment = store.find("comments", "scmtid", call.param("scmtid"));
        if (comment == null) {
            return Reply.fail(404, "no such comment");
        }
        JsonObject video = store.find("videos", "scid", str(comment, "scid"));
        String me = str(viewer, "suid");
        if (!str(comment, "suid").equals(me) && (video == null || !str(video, "suid").equals(me))) {
            return Reply.fail(403, "only the author or the video's owner may delete a comment");
        }
        List<JsonObject> gone = new ArrayList<>(store.findAll("comments", "toCommentId", str(comment, "scmtid")));
        gone.add(comment);
        for (JsonObject removed : gone) {
            store.list("comments").remove(removed);
            for (JsonObject like : store.findAll("commentLikes", "scmtid", str(removed, "scmtid"))) {
                store.list("commentLikes").remove(like);
            }
        }
        return Reply.ok(obj("scmtid", str(comment, "scmtid"),
                "comment_count", store.findAll("comments", "scid", str(comment, "scid")).size()));
    }

    /**
     * FeedViewHelper.sendLikeMark and CommentService.likeComment (the likes given while signed
     * out, scmtids joined by commas): action "post" likes each comment for the signed-in user,
     * "delete" takes the like back. result lists each comment's likeCount and liked.
     */
    private Reply commentLike(Call call) {
        JsonObject viewer = store.user(call.param("token"));
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        String action = call.param("action");
        if (!action.equals("post") && !action.equals("delete")) {
            return Reply.fail(400, "action must be post or delete");
        }
        String me = str(viewer, "suid");
        JsonArray result = new JsonArray();
        for (String id : call.param("scmtid").split(",")) {
            String scmtid = id.trim();
            if (scmtid.isEmpty() || store.find("comments", "scmtid", scmtid) == null) {
                continue;
            }
            JsonObject mine = null;
            for (JsonObject like : store.findAll("commentLikes", "scmtid", scmtid)) {
                if (str(like, "suid").equals(me)) {
                    mine = like;
                }
            }
            if (action.equals("post") && mine == null) {
                store.add("commentLikes", obj("suid", me, "scmtid", scmtid, "createTime", System.currentTimeMillis()));
            } else if (action.equals("delete") && mine != null) {
                store.list("commentLikes").remove(mine);
            }
            result.add(obj("scmtid", scmtid, "likeCount", store.findAll("commentLikes", "scmtid", scmtid).size(),
                    "liked", action.equals("post")));
        }
        if (result.size() == 0) {
            return Reply.fail(404, "no such comment");
        }
        return Reply.ok(result);
    }

    /**
     * UserFollowApi.setPlaceTop (VideoDetailFragment's menu): oper "add" puts the signed-in user's
     * video scid on top of the user's page (the one before it leaves the top), "del" takes it down.
     * The videos' "istop" is what POChannel.istop reads.
     */
    private Reply placeTop(Call call) {
        JsonObject viewer = store.user(call.param("token"));
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        JsonObject video = store.find("videos", "scid", call.param("scid"));
        if (video == null) {
            return Reply.fail(404, "no such video");
        }
        String me = str(viewer, "suid");
        if (!str(video, "suid").equals(me)) {
            return Reply.fail(403, "only the owner may put a video on top");
        }
        String oper = call.param("oper");
        if (oper.equals("add")) {
            for (JsonObject own : store.findAll("videos", "suid", me)) {
                own.addProperty("istop", 0);
            }
            video.addProperty("istop", 1);
        } else if (oper.equals("del")) {
            video.addProperty("istop", 0);
        } else {
            return Reply.fail(400, "oper must be add or del");
        }
        return Reply.ok(obj("scid", str(video, "scid"), "istop", video.get("istop").getAsInt()));
    }

    // ------------------------------------------------------------------ contacts

    /**
     * ContactsApi.getContactsFriends (RecommendFriendActivity): the users whose number is one of
     * the signed-in user's contacts, as UserApi.parseUser reads them, with the contact's name.
     */
    private Reply contactFriends(Call call) {
        JsonObject viewer = store.user(call.param("token"));
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        JsonArray result = new JsonArray();
        for (JsonObject contact : store.findAll("contacts", "suid", str(viewer, "suid"))) {
            JsonObject user = str(contact, "phone").isEmpty() ? null : store.find("users", "phone", str(contact, "phone"));
            if (user != null && user != viewer) {
                JsonObject entry = shapes.user(user, viewer);
                entry.addProperty("loginName", str(user, "loginName"));
                entry.addProperty("videoCount", store.findAll("videos", "suid", str(user, "suid")).size());
                entry.addProperty("name", str(contact, "name"));
                result.add(entry);
            }
        }
        return Reply.ok(result);
    }

    /**
     * UserApi.getSmsInviteList: the signed-in user's contacts whose number has no account yet,
     * to invite by SMS, as {"name", "phone"} (POUser.parseSmsInviteList).
     */
    private Reply smsInviteList(Call call) {
        JsonObject viewer = store.user(call.param("token"));
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        JsonArray result = new JsonArray();
        for (JsonObject contact : store.findAll("contacts", "suid", str(viewer, "suid"))) {
            String phone = str(contact, "phone");
            if (!phone.isEmpty() && store.find("users", "phone", phone) == null) {
                result.add(obj("name", str(contact, "name"), "phone", phone));
            }
        }
        return Reply.ok(result);
    }

    // ------------------------------------------------------------------ helpers

    /**
     * A sign-in answer (ResponseParser.parseUser): the user's fields, token, login name, number
     * and reminder switches at the top level, isFirstLogin for a new account, the bound Weibo and
     * QQ accounts, and the live-app account (yizhibo_sign) when withSign asks for it.
     */
    JsonObject signIn(JsonObject user, Call call, boolean created) {
        JsonObject body = shapes.user(user, user);
        body.addProperty("status", 200);
        body.addProperty("msg", "");
        body.addProperty("token", str(user, "token"));
        body.addProperty("loginName", str(user, "loginName"));
        body.addProperty("phone", str(user, "phone"));
        body.addProperty("isFirstLogin", created);
        if (!user.has("remind_set")) {
            user.add("remind_set", obj("fans", 1, "comment", 1, "like", 1));
        }
        body.add("remind_set", user.get("remind_set").deepCopy());
        boolean weibo = !str(user, "weiboToken").isEmpty();
        body.addProperty("bindSinaPaike", weibo);
        if (weibo) {
            body.add("sinaPaike", obj("weiboNick", str(user, "weiboNick"), "weiboToken", str(user, "weiboToken")));
            body.addProperty("sinaExpire", num(user, "weiboExpire"));
            body.addProperty("weiboNick", str(user, "weiboNick"));
        }
        boolean qq = !str(user, "qqOpenid").isEmpty();
        body.addProperty("bindQWeibo", qq);
        if (qq) {
            body.add("qWeibo", obj("weiboNick", str(user, "qqNick"), "weiboToken", str(user, "qqToken")));
        }
        if (!call.param("withSign").isEmpty()) {
            JsonObject sign = liveAccount(user, call.param("withSign"));
            sign.addProperty("sex", (int) num(user, "gender"));
            sign.addProperty("birthday", 0);
            body.add("yizhibo_sign", sign);
        }
        return body;
    }

    /** The user's account at the live service: ids and token derived from the user's, signed with the seed. */
    private static JsonObject liveAccount(JsonObject user, String signSeed) {
        String suid = str(user, "suid");
        return obj("mid", "mid-" + suid, "openid", md5("openid:" + suid).substring(0, 16), "avatar", str(user, "icon"),
                "nickname", str(user, "nick"), "mtoken", md5("mtoken:" + str(user, "token")).substring(0, 16),
                "sign", md5(signSeed + ":" + suid));
    }

    /**
     * ui/yizhibo LoginApi.login (LoginPresenter, before a broadcast opens): the signed-in user's
     * live account as MiaoPaiUserBean under result, with the number and gender (1 man, 2 woman;
     * the store's 1 and 0).
     */
    private Reply liveSignIn(Call call) {
        JsonObject viewer = store.user(call.param("token"));
        if (viewer == null) {
            return Reply.fail(401, "not signed in");
        }
        JsonObject account = liveAccount(viewer, "mploginyzb");
        account.addProperty("mobile", str(viewer, "phone"));
        account.addProperty("gender", num(viewer, "gender") == 1 ? 1 : 2);
        return Reply.ok(account);
    }

    /** A new account in "users", with its own suid and token. */
    private JsonObject newUser(String nick, String icon) {
        String suid = store.newId("u");
        return store.add("users", obj("suid", suid, "token", "token-" + suid, "loginName", suid, "nick", nick,
                "icon", icon, "desc", "", "gender", "", "area", "", "createTime", System.currentTimeMillis(),
                "remind_set", obj("fans", 1, "comment", 1, "like", 1)));
    }

    /** The "imageCaptchas" entry of reqid when cap is its code (any letter case), else null. */
    private JsonObject imageCaptchaEntry(Call call) {
        JsonObject entry = store.find("imageCaptchas", "reqid", call.param("reqid"));
        if (entry == null || call.param("cap").trim().isEmpty() || !str(entry, "cap").equalsIgnoreCase(call.param("cap").trim())) {
            return null;
        }
        return entry;
    }

    /** UserInfoResult.type of the service the account was created through. */
    private static int viaType(JsonObject user) {
        switch (str(user, "via")) {
            case "sina":
                return TYPE_SINA;
            case "qq":
                return TYPE_QQ;
            case "weixin":
                return TYPE_WEIXIN;
            default:
                return 0;
        }
    }

    /**
     * The value decoded once more when it still holds %XX escapes: LoginApi URL-encodes the QQ
     * nick before the form encoding.
     */
    private static String decodeAgain(String value) {
        if (!ENCODED.matcher(value).find()) {
            return value;
        }
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    /**
     * A PNG of the digits in seven-segment strokes, dark on light (the stand-in draws no fonts).
     */
    static byte[] digitsPng(String digits) {
        // segments a b c d e f g of 0-9
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int cell = 16;
        int width = cell * digits.length() + 4;
        int height = 28;
        boolean[][] ink = new boolean[height][width];
        for (int i = 0; i < digits.length(); i++) {
            int on = segments[digits.charAt(i) - '0'];
            int x = 4 + i * cell;
            int[][] bars = {{x, 2, 10, 2}, {x + 8, 2, 2, 12}, {x + 8, 13, 2, 13}, {x, 24, 10, 2},
                    {x, 13, 2, 13}, {x, 2, 2, 12}, {x, 13, 10, 2}};
            for (int s = 0; s < 7; s++) {
                if ((on & (1 << s)) != 0) {
                    for (int y = bars[s][1]; y < bars[s][1] + bars[s][3]; y++) {
                        for (int xx = bars[s][0]; xx < bars[s][0] + bars[s][2]; xx++) {
                            ink[y][xx] = true;
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (boolean[] row : ink) {
            rows.write(0); // filter: none
            for (boolean dark : row) {
                rows.write(dark ? 0x20 : 0xF0); // 8-bit grey
            }
        }
        return Reply.png(width, height, 0, rows.toByteArray()); // 8-bit grey
    }
}
