/*
 * Sends the app's HTTP GET and POST calls through one shared OkHttp client and returns each
 * decoded response body as a string. Whenever the application is missing, the network is down, the
 * call throws or the status is not successful, the result is an empty string instead. doGet,
 * doGetWithCarrierHeader and postRequest build their request through ApiClient2.ApiRequest with a
 * from value chosen by isCachedJsonPath. doGetBasic builds a plain GET, and the Map-taking
 * wrappers at the end copy parameters with toParams before routing to these. The base-URL getters
 * switch to a stored test address when the test-mode checkbox flag is set, and those flags are
 * cached in static fields backed by preferences.
 */
package com.yixia.videoeditor.commom.api;

import android.content.Context;

import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.UserManager;
import com.yixia.videoeditor.commom.log.FileLogger;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.net.api.ApiClient2;
import com.yixia.videoeditor.commom.net.codec.ResponseDecoder;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.AdsDownloader;
import com.yixia.videoeditor.commom.utils.AppVersionUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.commom.utils.StringUtils;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 通用HttpUtils工具类
 *
 */
public class HttpUtils {

    /**
     * Static caches of the test-mode settings. Each getter reloads from preferences only while its
     * cached value is false or empty, so once a true flag or a non-empty address has been read it
     * is kept for the rest of the process.
     */
    private static boolean testMode;
    private static boolean testModeCheckbox;
    private static String testModeIp;

    /**
     * Built once when the class loads and shared by every request method. Its socket factory comes
     * from getSslSocketFactory, which also fills the sslSocketFactory field as a side effect.
     */
    static OkHttpClient httpClient;
    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        SSLSocketFactory sslSocketFactory = getSslSocketFactory();
        builder.sslSocketFactory(sslSocketFactory);

        // 超时的修改
        builder.readTimeout(30, TimeUnit.SECONDS);
        // Connects are capped at 10 s, reads at 30 s and writes at 60 s. A stalled server
        // therefore makes execute throw, and the request methods turn that into the empty-string
        // result.
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);

        httpClient = builder.build();
    }

    public static String myCoinUrl = "http://wap.videoapp.example/encourage/my_coin";
    public static String encourageUrl = "http://wap.videoapp.example/encourage/excitation";

    /**
     * Path suffixes used by isCachedJsonPath. A URL containing "/" followed by any entry is sent
     * with from value 428 instead of 441.
     */
    public static String[] cachedJsonPaths = new String[] {
            "1/config/global.json", "1/recommend/index.json",
            "1/recommend/cateChannel.json", "1/yzb/livelist.json", "1/userencourage/mpc2yzb.json"
    };

    public static String[] remindJsonFiles = new String[] {
            "ver.json", "v4_remind.json", "activate.json"
    };

    /**
     * These page addresses are mutable statics. STAR_RANK_URL and EVENT_PAGE_URL below copy the
     * starrank and redpacket values at class load, so reassigning these fields later does not
     * change those constants.
     */
    public static String starRankUrl = "http://wap.videoapp.example/starrank/index";
    public static String guardersUrl = "http://wap.videoapp.example/starrank/guarders";
    public static String redPacketUrl = "http://wap.videoapp.example/event/redpacket_index";

    /**
     * True only while getHotWord runs. Both its success path and its failure path reset it to
     * false before returning.
     */
    public static boolean hotWordLoading = false;

    static SSLSocketFactory sslSocketFactory;

    /**
     * Lazily builds a TLS socket factory whose trust managers come from the platform default
     * TrustManagerFactory initialised with a null KeyStore, which selects the system's installed
     * CA certificates. The factory is cached in the static field. If construction throws, the
     * field stays null, null is returned, and the next call tries again.
     */
    public static SSLSocketFactory getSslSocketFactory() {
        if(sslSocketFactory == null) {
            try {
                // 使用系统默认的证书校验
                TrustManagerFactory trustManagerFactory = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
                sslSocketFactory = sc.getSocketFactory();
            } catch (Exception e) {
            }
        }
        return sslSocketFactory;
    }

    public static String getWithOptions(String url, HashMap<String, Object> params, boolean addPtId,
            boolean addStidV3) {
        return doGet(url, params);
    }

    /**
     * get请求
     *
     * @param url
     * @param params
     * @return
     */
    public static String doGet(String url, HashMap<String, Object> params) {
        // Both the application instance and a usable network are required. Otherwise no request is
        // made and the empty string is returned.
        if (ProxyApplication.getInstance() != null) {
            if(NetworkUtils.isNetworkAvailable(ProxyApplication.getContext())) {
                try {
                    Request request = null;
                    // 根据url选择from参数
                    String from_param = isCachedJsonPath(url) ? "428" : "441";

                    // The third argument 0 is used for these GETs, while postRequest passes 1 for
                    // its POST.
                    ApiClient2.ApiRequest apiRequest = new ApiClient2.ApiRequest(url, params, 0,
                            from_param);
                    request = apiRequest.buildRequest().build();
                    try {
                        request.url().toString();
                        // execute is synchronous and blocks the calling thread until a response
                        // arrives or a timeout fires. This matters because Android does not allow
                        // network calls on the main thread.
                        Response response = httpClient.newCall(request).execute();
                        if (response.isSuccessful()) {
                            // The raw body bytes pass through ResponseDecoder before being
                            // returned. A non-successful status skips this and falls through to
                            // the empty result.
                            String result = ResponseDecoder.decode(response.body().bytes());
                            try {
                                // A failure while writing the API log is swallowed, so a result
                                // that was fetched successfully is still returned.
                                logApi("get:" + url + apiRequest.getParams().toString() + "|"
                                        + result);
                            } catch (Exception e) {
                            }
                            return result;
                        }
                    } catch (Exception e) {
                    }

                } catch (Exception e) {
                    if (Logger2.isDebugEnabled()) {
                        Logger2.logStackTrace(e);
                    }
                } catch (OutOfMemoryError error) {
                    Logger2.logStackTrace(error);
                }
            }
        }
        return "";
    }

    /**
     * Follows the same flow as doGet, but can add one extra request header.
     */
    public static String doGetWithCarrierHeader(String url, HashMap<String, Object> params) {
        if (ProxyApplication.getInstance() != null) {
            if(NetworkUtils.isNetworkAvailable(ProxyApplication.getContext())) {
                try {
                    Request request = null;
                    // 根据url选择from参数
                    String from_param = isCachedJsonPath(url) ? "428" : "441";
                    ApiClient2.ApiRequest apiRequest = new ApiClient2.ApiRequest(url, params, 0,
                            from_param);
                    // The header is added before buildRequest, so it is part of the built request
                    // only when AdsDownloader reports the network as restricted.
                    if(AdsDownloader.isNetworkRestricted(ProxyApplication.getInstance())) {
                        Map<String, String> mapHead = new HashMap<>();
                        mapHead.put("Miaopai_Free_Tag", "unicom");
                        apiRequest.addHeaders(mapHead);
                    }
                    request = apiRequest.buildRequest().build();
                    try {
                        Response response = httpClient.newCall(request).execute();
                        if (response.isSuccessful()) {
                            String result = ResponseDecoder.decode(response.body().bytes());
                            logApi("get:" + url + params.toString() + "|" + result);
                            Logger2.errorTagged("okhttp", "get result=" + result);
                            return result;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    if (Logger2.isDebugEnabled()) {
                        Logger2.logStackTrace(e);
                    }
                } catch (OutOfMemoryError error) {
                    Logger2.logStackTrace(error);
                }
            }
        }
        return "";
    }

    /**
     * 单纯get
     */
    public static String doGetBasic(String url, HashMap<String, Object> params) {
        if (ProxyApplication.getInstance() != null) {
            if(NetworkUtils.isNetworkAvailable(ProxyApplication.getInstance())) {
                try {
                    Request request = null;
                    // Unlike doGet, this passes no from value to ApiRequest and builds with
                    // buildGetRequest instead of buildRequest.
                    request = new ApiClient2.ApiRequest(url, params, 0).buildGetRequest()
                            .build();
                    try {
                        Response response = httpClient.newCall(request).execute();
                        if (response.isSuccessful()) {
                            String result = ResponseDecoder.decode(response.body().bytes());
                            logApi("get:" + url + params.toString() + "|" + result);
                            Logger2.errorTagged("okhttp", "get result=" + result);
                            return result;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    if (Logger2.isDebugEnabled()) {
                        Logger2.logStackTrace(e);
                    }
                } catch (OutOfMemoryError error) {
                    Logger2.logStackTrace(error);
                }
            }
        }
        return "";
    }

    /**
     * 判断是否缓存path
     *
     * @param url
     * @return
     */
    public static boolean isCachedJsonPath(String url) {
        // Scans linearly and stops at the first match; a null or empty array yields false. url
        // must be non-null, since contains is called on it.
        boolean isCached = false;
        if (cachedJsonPaths != null && cachedJsonPaths.length > 0) {
            for (int i = 0; i < cachedJsonPaths.length; i++) {
                if (url.contains("/" + cachedJsonPaths[i])) {
                    isCached = true;
                    break;
                }
            }
        }
        return isCached;
    }

    /**
     * post请求
     *
     * @param url
     * @param params
     * @return
     */
    public static String doPost(String url, HashMap<String, Object> params) {
        // Always posts as form data, by passing isFormData as true.
        String str = postRequest(url, params, true);
        return str;
    }

    /**
     * post请求
     *
     * @param url
     * @param params
     * @param isFormData
     * @return
     */
    public static String postRequest(String url, Map<String, Object> params, boolean isFormData) {
        if (ProxyApplication.getInstance() != null) {
            if (NetworkUtils.isNetworkAvailable(ProxyApplication.getContext())) {
                Logger2.errorTagged("rxd", "网络可用");
                try {
                    String from_param = isCachedJsonPath(url) ? "428" : "441";
                    // 1 marks this request as the POST form, and isFormData is passed straight
                    // through to ApiRequest.
                    ApiClient2.ApiRequest apiRequest = new ApiClient2.ApiRequest(url, params, 1,
                            isFormData, from_param);
                    Request request = apiRequest.buildRequest().build();
                    Response response = null;
                    try {
                        response = httpClient.newCall(request).execute();

                        if (response.isSuccessful()) {
                            String result = ResponseDecoder.decode(response.body().bytes());
                            Logger2.errorTagged("okhttp", "post url=" + url + "\nparams=" + params
                                    + "\nresult=" + result);
                            return result;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on every path once execute has returned, including after the body
                        // was read for a successful result, so the response is released.
                        if (response != null) {
                            response.body().close();
                        }
                    }
                } catch (Exception e) {
                    if (Logger2.isDebugEnabled()) {
                        Logger2.logStackTrace(e);
                    }
                } catch (OutOfMemoryError error) {
                    Logger2.logStackTrace(error);
                }
            } else {
                Logger2.errorTagged("rxd", "网络不可用");
            }
        }
        return "";
    }


    /**
     * 自动拼接 version 参数
     */
    public static String appendVersion(String url) {
        // Example: with version name "6.0", "a/b" becomes "a/b?", then "a/b?&version=6.0", and the
        // replace turns it into "a/b?version=6.0". "a/b?x=1" becomes "a/b?x=1&version=6.0". If the
        // url already contains the text "version" anywhere, or the version name is empty, only the
        // "?" is added.
        if (!url.contains("?")) {
            url += "?";
        }
        String version = AppVersionUtils.getVersionName(ProxyApplication.getContext());
        if (StringUtils.isNotEmpty(version) && !url.contains("version")) {
            url += "&version=" + version;
        }
        url = url.replace("?&", "?");
        return url;
    }


    public static void setTestMode(boolean isTestMode) {
        // Updates the cache and also persists the flag under "test_mode", so isTestMode sees it
        // after a restart.
        testMode = isTestMode;
        PreferenceUtils.saveBoolean("test_mode", testMode);
    }

    public static boolean isTestMode() {
        // Once true is cached it is returned without touching preferences. A cached false rereads
        // the stored flag on every call.
        if(!testMode){
            testMode = PreferenceUtils.getBoolean2("test_mode", false);
        }
        return testMode;
    }

    public static void setTestModeCheckbox(boolean isTestMode) {
        testModeCheckbox = isTestMode;
        PreferenceUtils.saveBoolean("test_mode_checkbox", testModeCheckbox);
    }

    public static boolean isTestModeCheckbox() {
        if(!testModeCheckbox){
            testModeCheckbox = PreferenceUtils.getBoolean2("test_mode_checkbox", false);
        }
        return testModeCheckbox;
    }

    public static void setTestModeIp(String ip) {
        testModeIp = ip;
        PreferenceUtils.saveString("test_mode_ip", testModeIp);
    }

    public static String getTestModeIp() {
        // A null or empty cache is refilled from preferences, with the empty string as the
        // default.
        if(StringUtils.isEmpty(testModeIp)){
            testModeIp = PreferenceUtils.getString2("test_mode_ip", "");
        }
        return testModeIp;
    }

    public static String getDefaultBaseUrl() {
        return "http://c.videoapp.example/";
    }

    public static String getMobileBaseUrl() {
        return isTestModeCheckbox() ? "http://" + getTestModeIp() + "/m/" : "https://c.videoapp.example/m/";
    }

    public static String getBaseUrl() {
        return isTestModeCheckbox() ? "http://" + getTestModeIp() + "/" : "http://c.videoapp.example/";
    }

    public static String getHotWord() {
        // Gets hotword.json from the mobile base, sending the user's token or an empty token when
        // logged out. It returns result.word when the response passes ResponseParser.isSuccess and
        // carries a result object. Any other outcome returns "error", including a successful
        // response with no result object and a JSON parse failure.
        hotWordLoading = true;
        try {
            HashMap<String, Object> params = new HashMap<>();
            String token = UserManager.getInstance().isLoggedIn() ? UserManager.getInstance()
                    .getUser().token : "";
            params.put("token", token);

            String url = getMobileBaseUrl() + "hotword.json";
            String jsonStr = HttpUtils.doGet(url, params);
            if (ResponseParser.isSuccess(jsonStr)) {
                hotWordLoading = false;
                hotWordLoaded = true;
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject != null && jsonObject.optJSONObject("result") != null) {
                    return jsonObject.optJSONObject("result").optString("word");
                }
            }
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        hotWordLoading = false;
        return "error";
    }

    /**
     * 广告统计
     * @param context
     * @param type
     */
    public static void reportStats(Context context, String type) {
        // Collects device identifiers and the stored ad id from the "adver" preferences and posts
        // them as a form to the stats endpoint. The result is only logged; an empty string there
        // means the post did not succeed.
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("ip", NetworkUtils.getIPAddress(true));
        params.put("imei", DeviceUtils.getIMEI(context));
        params.put("android_id", DeviceUtils.getAndroidId(context));
        params.put("mac", DeviceUtils.getLocalMacAddress(context));
        params.put("ad_id", PreferenceUtils
                .getStringOrEmpty(context, "adver", "adver_id"));
        String result = doPost( "http://md.videoapp.example/stats", params);
        Logger2.error("BaseApi result=" + result);
    }

    public static void setRemindOption(String token, String type, int op) {
        // type names the remind category and op is sent unchanged as its value. The response is
        // not read, and any exception is ignored.
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("type", type);
            params.put("token", token);
            params.put("op", op);

            doPost(getMobileBaseUrl() + "remind_set.json", params);

        } catch (Exception e) {
        }
    }

    public static void setFansRemind(String token, int op) {
        // Each of these three setters fixes the type key ("fans", "comment" or "like") and
        // forwards to setRemindOption.
        setRemindOption(token, "fans", op);
    }

    public static void setCommentRemind(String token, int op) {
        setRemindOption(token, "comment", op);
    }

    public static void setLikeRemind(String token, int op) {
        setRemindOption(token, "like", op);
    }

    private static void logApi(String s) {
        // The FileLogger instance is not kept, so any effect comes from constructing it with the
        // message and the "api" category.
        new FileLogger(s, "api");
    }

    /** Set once a hot word has been fetched, so later refreshes do not fetch it again. */
    public static boolean hotWordLoaded = false;

    /**
     * Both are copied once at class load from the mutable fields above.
     */
    public static final String STAR_RANK_URL = starRankUrl;
    public static final String EVENT_PAGE_URL = redPacketUrl;

    /** Base of the app API's /m/ endpoints (messages, rewards, push, ad stats). */
    public static String getApiBaseUrl() {
        return isTestModeCheckbox() ? "http://" + getTestModeIp() + "/m/" : "http://api.video.example/m/";
    }

    /** Root of the app API host. */
    public static String getApiHost() {
        return isTestModeCheckbox() ? "http://" + getTestModeIp() + "/" : "http://api.video.example/";
    }

    public static String getApiUrl() {
        return getApiHost();
    }

    /** A test-mode server is reached by address, so it is told the service host name. */
    public static boolean needHostHeader() {
        return isTestModeCheckbox() && StringUtils.isNotEmpty(getTestModeIp());
    }

    /** Signed GET with the common parameters. */
    public static String request(String url, Map<String, ?> params) {
        // request, getRequest and getResponse behave identically: each copies the parameters with
        // toParams and calls doGet.
        return doGet(url, toParams(params));
    }

    public static String getRequest(String url, Map<String, ?> params) {
        return doGet(url, toParams(params));
    }

    public static String getResponse(String url, Map<String, ?> params) {
        return doGet(url, toParams(params));
    }

    /** Plain GET of the url with just the given parameters (callers send their own ver/os/vend). */
    public static String get(String url, Map<String, ?> params) {
        return doGetBasic(url, toParams(params));
    }

    /** GET that is signed with the common parameters when signed is true, plain otherwise. */
    public static String requestWithOption(String url, Map<String, ?> params, boolean signed) {
        // toParams runs in both branches, so the caller's map itself is never passed down either
        // way.
        return signed ? doGet(url, toParams(params)) : doGetBasic(url, toParams(params));
    }

    /** POST of the parameters as a form, through doPost. */
    public static String post(String url, Map<String, ?> params) {
        return doPost(url, toParams(params));
    }

    /**
     * A two-argument call resolves to this overload and always posts as form data through doPost.
     * Only the three-argument postRequest lets the caller choose isFormData.
     */
    public static String postRequest(String url, Map<String, ?> params) {
        return doPost(url, toParams(params));
    }

    /** A fresh map for the request, so the common parameters added to it stay out of the caller's. */
    private static HashMap<String, Object> toParams(Map<String, ?> params) {
        // A null map becomes an empty one, so the request methods never receive null parameters
        // from these wrappers.
        HashMap<String, Object> map = new HashMap<>();
        if (params != null) {
            map.putAll(params);
        }
        return map;
    }
}
