/*
 * Turns calls on annotated service interfaces into ApiCall objects through a dynamic proxy. invoke
 * reads the method and parameter annotations, collects the arguments into one parameter map, and
 * has ApiRequest build an okhttp Request.Builder with common parameters, device headers and an
 * optional signature. The response is parsed by a GsonConverter bound to the first type argument
 * of the return type. Every call handed out is kept in pendingCalls until its cancel listener
 * removes it or reset unsubscribes and drops it. ApiRequest sends method code 0 as a GET with the
 * parameters in the query string, and 1 as a form-encoded POST whose values may be AES-encrypted.
 */
package com.yixia.videoeditor.commom.net.api;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.yixia.mpcommon.R;
import com.yixia.utils.TinyEncode;
import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.UserManager;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.json.JsonHelper;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.net.annotation.ApiMethodCode;
import com.yixia.videoeditor.commom.net.annotation.ApiMethodName;
import com.yixia.videoeditor.commom.net.annotation.ApiPath;
import com.yixia.videoeditor.commom.net.annotation.Cacheable;
import com.yixia.videoeditor.commom.net.annotation.Ignored;
import com.yixia.videoeditor.commom.net.annotation.Logged;
import com.yixia.videoeditor.commom.net.annotation.NamedParam;
import com.yixia.videoeditor.commom.net.annotation.RawParam;
import com.yixia.videoeditor.commom.net.annotation.Retryable;
import com.yixia.videoeditor.commom.net.annotation.Secured;
import com.yixia.videoeditor.commom.net.annotation.Timed;
import com.yixia.videoeditor.commom.utils.AdsDownloader;
import com.yixia.videoeditor.commom.utils.AnalyticsUtils;
import com.yixia.videoeditor.commom.utils.AppVersionUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.DeviceUuid;
import com.github.kevinsawicki.http.HttpRequest;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.po.POGlobal;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ApiClient2 implements ApiClient {

    /**
     * Content type reported by the request body that toFormBody writes.
     */
    private static final MediaType FORM_MEDIA_TYPE = MediaType
            .parse("application/x-www-form-urlencoded;charset=utf-8");
    /**
     * needsSignature skips the sign header for any URL that contains "/" followed by one of these
     * names. The array is public, static and mutable, so a change to it affects every later
     * request.
     */
    public static String[] SIGN_EXEMPT_FILES = new String[]{"ver.json", "v4_remind.json", "activate.json"};
    /**
     * Every ApiCall the proxy returns is appended here. Entries leave only through cancelCallback
     * or reset.
     */
    private List<ApiCall> pendingCalls = new ArrayList<>();
    /**
     * One listener is shared by every RxApiCall this client creates. When a call is cancelled, the
     * listener removes that call from pendingCalls.
     */
    private RxApiCall.CancelListener cancelCallback = new RxApiCall.CancelListener() {
        @Override
        public void onCancel(ApiCall apiCall) {
            Log.e("apiTest", "cancel回调start requestCallList size==" + pendingCalls.size());
            pendingCalls.remove(apiCall);
            Log.e("apiTest", "cancel回调done requestCallList size==" + pendingCalls.size());
        }
    };

    @SuppressWarnings("unchecked")
    public <T> T createProxy(final Class<T> service) {
        InvocationHandler handle = new InvocationHandler() {

            @SuppressWarnings("unchecked")
            @Override
            public Object invoke(Object o, Method method, Object[] args) throws Throwable {
                ApiCall mApicall = null;
                // Only methods declared to return exactly ApiCall are accepted. Any other return
                // type throws when the method is called, not when the proxy is created.
                if (method.getReturnType() != ApiCall.class) {
                    throw new RuntimeException("返回格式目前只支持ApiCall接口的对象");
                }
                final Timed timed = method.getAnnotation(Timed.class);
                // With @Timed no request is built. An RxApiCall with no builder or converter is
                // returned, and it is still tracked in pendingCalls.
                if (timed != null) {
                    //当前接口不需要访问网络
                    mApicall = new RxApiCall<>().setCancelListener(cancelCallback);
                } else {
                    //获得返回类
                    Type responseType = method.getGenericReturnType();
                    // The cast requires a parameterized return type. For ApiCall<User> the body
                    // type is User, and a raw ApiCall return type fails here with a
                    // ClassCastException.
                    Type bodyType = getTypeArgument(0, (ParameterizedType) responseType);
                    GsonConverter resultParse = new GsonConverter(bodyType);

                    //查看注解
                    Secured secured = method.getAnnotation(Secured.class);
                    Retryable retryable = method.getAnnotation(Retryable.class);
                    Logged logged = method.getAnnotation(Logged.class);
                    ApiPath apiPath = method.getAnnotation(ApiPath.class);
                    ApiMethodName apiMethodName = method.getAnnotation(ApiMethodName.class);
                    ApiMethodCode apiMethodCode = method.getAnnotation(ApiMethodCode.class);
                    Cacheable cacheable = method.getAnnotation(Cacheable.class);
                    String apiMethodUrl = "";
                    // The base is the @ApiMethodName value when it is non-empty, otherwise
                    // HttpUtils.getApiBaseUrl(). The @ApiPath value is then joined by plain
                    // concatenation, so base "B" plus path "/p.json" gives "B/p.json" and no slash
                    // is added.
                    if (apiMethodName != null) {
                        if (TextUtils.isEmpty(apiMethodName.value())) {
                            apiMethodUrl = HttpUtils.getApiBaseUrl();
                        } else {
                            apiMethodUrl = apiMethodName.value();
                        }

                    } else {
                        apiMethodUrl = HttpUtils.getApiBaseUrl();
                    }
                    String apiPathUrl = "";
                    if (apiPath != null) {
                        apiPathUrl = apiPath.value();
                    }
                    String endPointUrl = apiMethodUrl + apiPathUrl;
                    ApiRequest apiRequest = null;
                    Map<String, Object> params = new HashMap<String, Object>();

                    Annotation[][] annotationlist = method.getParameterAnnotations();
                    // Only the first annotation on each parameter is examined, and parameters
                    // without annotations contribute nothing. Every source merges into the one
                    // HashMap, so a later key overwrites an earlier one.
                    for (int i = 0; i < annotationlist.length; i++) {

                        Annotation annotation = annotationlist[i].length > 0 ? annotationlist[i][0] : null;
                        // The argument is serialized to JSON with the shared Gson and read back as
                        // a Map, which flattens its fields into top-level parameters.
                        if (annotation instanceof Ignored) {
                            Object info = args[i];
                            String json = JsonHelper.getInstance().getGson().toJson(info);
                            Map<String, Object> map = JsonHelper.getInstance().getGson().fromJson(json,
                                    new TypeToken<Map<String, Object>>() {
                                    }.getType());
                            params.putAll(map);
                        } else if (annotation instanceof RawParam) {
                            // Only Map arguments are merged. Any other value under @RawParam is
                            // dropped without notice.
                            if (args[i] instanceof Map) {
                                params.putAll((Map<String, Object>) args[i]);
                            }
                        } else if (annotation instanceof NamedParam) {
                            NamedParam namedParam = (NamedParam) annotation;
                            String paramName = namedParam.value();
                            // A @NamedParam with an empty name is skipped. Otherwise the argument
                            // is stored under that name, even when it is null.
                            if (!TextUtils.isEmpty(paramName)) {
                                Map<String, Object> map = new HashMap<>();
                                map.put(paramName, args[i]);
                                params.putAll(map);
                            }

                        }
                    }
                    String str = "";
                    // The code becomes the appid header of the request. Without @ApiMethodCode the
                    // fixed code "441" is used.
                    if (apiMethodCode != null) {
                        str = apiMethodCode.value();
                    } else {
                        //TODO 如果默认不传code怎么办
                        str = "441";
                    }
                    // The method is 0 (GET) whenever @Retryable is present or @Logged is absent,
                    // and 1 (POST) only for @Logged without @Retryable. For example, @Logged alone
                    // gives a POST, while @Logged together with @Retryable gives a GET.
                    if (retryable != null || logged == null) {
                        apiRequest = new ApiRequest(endPointUrl, params, 0, str);
                    } else if (logged != null) {
                        apiRequest = new ApiRequest(endPointUrl, params, 1, str);
                    }
                    // Common parameters, the timestamp and the headers are fixed here, when the
                    // proxy method is invoked, and not when the call later runs.
                    Request.Builder builder = apiRequest.buildRequest();
                    mApicall = new RxApiCall<Object>(builder, resultParse).setCancelListener(cancelCallback);

                }
                // Both branches register the call here. It stays listed until it is cancelled or
                // reset runs.
                pendingCalls.add(mApicall);
                return mApicall;
            }
        };
        // The proxy is defined in the class loader of the service interface.
        T myinterface = (T) Proxy.newProxyInstance(service.getClassLoader(),
                new Class<?>[]{service}, handle);

        return myinterface;
    }

    /**
     * Returns the type argument at the given index; for a wildcard its upper bound.
     *
     * @param contextType the parameterized type
     */
    private Type getTypeArgument(int index, ParameterizedType contextType) {
        Type[] types = contextType.getActualTypeArguments();
        // An index outside [0, count) throws. For ApiCall<Foo> only index 0 is valid.
        if (index < 0 || index >= types.length) {
            throw new IllegalArgumentException("Index " + index + " not in range [0,"
                    + types.length + ") for " + contextType);
        }
        Type paramType = types[index];

        if (paramType instanceof WildcardType) {
            return ((WildcardType) paramType).getUpperBounds()[0];
        }
        return paramType;
    }


    /**
     * Holds the URL, parameter map, extra headers, method code and app id of one request, and
     * turns them into an okhttp Request.Builder. The params map passed in is changed in place by
     * addCommonParams and buildRequest, not copied.
     */
    public static class ApiRequest {
        private String url;
        private Map<String, Object> params;
        private Map<String, String> headers;
        /**
         * 0 builds a GET with a query string and 1 a form POST. Any other value leaves the builder
         * with headers only and no URL.
         */
        private int method;
        private String appId;

        private boolean flag = false;

        // 如果有需要走加密渠道
        private boolean encrypted = false;

        /**
         * appId stays null here, so toHeaders sends the appid header as the literal text null.
         */
        public ApiRequest(String u, Map<String, Object> params, int m) {
            this.url = u;
            this.method = m;
            this.params = params;
        }

        public ApiRequest(String u, Map<String, Object> params, int m, String appid) {
            this.url = u;
            this.method = m;
            this.params = params;
            this.appId = appid;
        }

        public ApiRequest(String u, Map<String, Object> params, int m, boolean encrypted,
                          String appid) {
            this.url = u;
            this.method = m;
            this.params = params;
            this.encrypted = encrypted;
            this.appId = appid;
        }

        public Map<String, Object> getParams() {
            return params;
        }

        /**
         * Extra headers are merged last in buildSignedHeaders, so they override a default header
         * of the same name. They take effect only if added before buildRequest runs.
         */
        public ApiRequest addHeaders(Map<String, String> map) {
            if (headers == null) {
                headers = new HashMap<String, String>();
            }
            headers.putAll(map);
            return this;
        }

        /**
         * version and timestamp arrive as strings made by concatenation, so a missing value
         * becomes "null". The sign covers version, the uuid, the timestamp and only the path of
         * the URL, not its host or query.
         */
        private Map<String, String> buildSignedHeaders(String url, UUID uuid, String version, String timestamp) {
            Map<String, String> headers = new HashMap<String, String>();

            // The Host header is set only when HttpUtils.needHostHeader() returns true.
            if (HttpUtils.needHostHeader()) {
                headers.put("Host", "c.service.example");
            }
            // 拼装SIGN
            if (needsSignature(url)) {
                URI u = URI.create(url);
                String path = u.getPath();
                String sign = TinyEncode.Sign(version, "" + uuid, timestamp, path);
                headers.put("sign", sign);
            }
            headers.put("udid", AnalyticsUtils.getUdid(ProxyApplication.getContext()));
            headers.put("kg_udid", AnalyticsUtils.getDeviceToken(ProxyApplication.getContext()));
            headers.put("sessionid", POGlobal.getLocalSessionId());

            headers.put("appid", appId);
            headers.put("Accept-Language", "zh-Hans");
            // The User-Agent combines the app version name, version code, channel and device info.
            headers.put("User-Agent", "Miaopai/" + ProxyApplication.getInstance().versionName + "/" + ProxyApplication.getInstance().versionCode + "/" + ProxyApplication.getInstance().getChannel() + "(" + DeviceUtils.getUserAgentDeviceInfo() + ")");

            // An extra marker header is added when AdsDownloader reports a restricted network.
            if (AdsDownloader.isNetworkRestricted(ProxyApplication.getContext()))
                headers.put("Miaopai_Free_Tag", "unicom");
            if (this.headers != null && this.headers.size() > 0) {
                headers.putAll(this.headers);
            }
            return headers;
        }

        /**
         * Returns false when the URL contains "/" followed by any exempt name. For example,
         * ".../ver.json" skips signing, but ".../myver.json" is still signed because the slash
         * must come right before the name.
         */
        private boolean needsSignature(String url) {
            boolean flag = true;
            if (SIGN_EXEMPT_FILES != null && SIGN_EXEMPT_FILES.length > 0) {
                for (int i = 0; i < SIGN_EXEMPT_FILES.length; i++) {
                    if (url.contains("/" + SIGN_EXEMPT_FILES[i])) {
                        flag = false;
                        break;
                    }
                }
            }
            return flag;
        }

        /**
         * 添加公共参数
         *
         * @param uuid
         */

        private Map<String, Object> addCommonParams(UUID uuid) {
            // Supplies vend, os, version, token, channel and weiboUid only where the caller left
            // them out. It always overwrites unique_id, timestamp (epoch milliseconds), network,
            // kg_udid and sessionid. The same params map is changed and returned.
            long date = System.currentTimeMillis();
            String versionName = AppVersionUtils.getVersionName(ProxyApplication.getContext());
            if (!params.containsKey("vend")) {
                params.put("vend", ProxyApplication.getContext().getResources().getString(R.string.vend));
            }
            if (!params.containsKey("os")) {
                params.put("os", ProxyApplication.getContext().getResources().getString(R.string.os));
            }
            if (!params.containsKey("version")) {
                params.put("version", versionName);
            }
            if (!params.containsKey("token")) {
                String token = UserManager.getInstance().getToken();
                params.put("token", token);
            }
            if (!params.containsKey("channel")) {
                params.put("channel", ProxyApplication.getInstance().getChannel());
            }
            // weiboUid is added only while UserManager holds a user.
            if (!params.containsKey("weiboUid") && UserManager.getInstance().getUser() != null) {
                String weiboid = UserManager.getInstance().getUser().weiboId;
                params.put("weiboUid", weiboid);
            }
            params.put("unique_id", uuid);
            params.put("timestamp", date);
            params.put("network", NetworkUtils.getNetworkTypeName(ProxyApplication.getContext()));
            params.put("kg_udid", AnalyticsUtils.getDeviceToken(ProxyApplication.getContext()));
            params.put("sessionid", POGlobal.getLocalSessionId());
            // AnalyticsUtils writes its device parameters into the same map, so they can replace
            // values set above.
            AnalyticsUtils.addDeviceParams(ProxyApplication.getContext(), params);
            return params;
        }

        /**
         * Writes the entries as key=value pairs joined by '&', each part URL-encoded as UTF-8, in
         * HashMap iteration order. A null value produces "key=". When encrypted is set, every
         * value except version, unique_id, timestamp, data and _method is first AES-encrypted and
         * hex-encoded, then URL-encoded.
         */
        public RequestBody toFormBody(final Map<String, Object> params) {
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return FORM_MEDIA_TYPE;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    OutputStream stream = new BufferedOutputStream(sink.outputStream());
                    // An empty map writes an empty body.
                    if (!params.isEmpty()) {
                        boolean first = true;
                        for (Map.Entry<String, Object> entry : params.entrySet()) {
                            try {
                                if (!first)
                                    stream.write('&');
                                first = false;
                                if (entry.getKey() != null) {
                                    stream.write(URLEncoder.encode(entry.getKey().toString(), "UTF-8").getBytes());
                                    stream.write('=');
                                    if (entry.getValue() != null) {
                                        if (!encrypted) {
                                            stream.write(URLEncoder.encode(entry.getValue().toString(), "UTF-8").getBytes());
                                        } else if (entry.getKey().toString().equals("version") || entry.getKey().toString().equals("unique_id") || entry.getKey().toString().equals("timestamp")
                                                || entry.getKey().toString().equals("data") || entry.getKey().toString().equals("_method"))
                                            stream.write(URLEncoder.encode(entry.getValue().toString(), "UTF-8").getBytes());
                                        else
                                            stream.write(URLEncoder.encode(encryptValue(entry.getValue().toString()), "UTF-8").getBytes());
                                    } else
                                        stream.write(URLEncoder.encode("", "UTF-8").getBytes());
                                }
                            } catch (IOException e) {

                            }
                        }
                        // The flush is needed so the bytes held in the buffered wrapper reach the
                        // sink before writeTo returns.
                        stream.flush();
                        stream.close();
                    }
                }
            };
        }

        /**
         * Key text for aesEncrypt. buildAesKey pads or cuts it to 16 characters.
         */
        private static String key = "REPLACE_WITH_KEY";

        /**
         * Converts the value to UTF-8 bytes, encrypts them with AES/ECB/PKCS5Padding, and returns
         * uppercase hex. A 5-byte value fills one 16-byte block and so gives 32 hex characters.
         */
        public String encryptValue(String value) {
            byte[] tmp = null;
            try {
                tmp = value.getBytes("UTF-8");
            } catch (Exception e) {

            }
            return toHex(aesEncrypt(tmp));
        }

        /**
         * AES加密
         *
         * @param data
         * @return
         */
        public static byte[] aesEncrypt(byte[] data) {
            // Stays null when any cipher step throws, and that null is what the method returns.
            byte[] encrypted = null;
            try {
                // 由16位密钥生成AES密钥
                SecretKeySpec skeySpec = buildAesKey(key);
                // 创建AES/ECB/PKCS5Padding密码器
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                // 以加密模式初始化
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                // 加密
                encrypted = cipher.doFinal(data);
            } catch (Exception e) {
                // ignore
            }
            return encrypted;
        }

        /**
         * 为AES加密创建密钥
         *
         * @param key
         * @return
         */
        private static SecretKeySpec buildAesKey(String key) {
            // Pads the text with '0' up to 16 characters or cuts it to 16. A 10-character key gets
            // six '0's appended. Non-ASCII characters encode to more than one UTF-8 byte, so the
            // key bytes can then exceed 16.
            if (key == null) {
                key = "";
            }
            StringBuffer realKey = new StringBuffer(16);
            realKey.append(key);
            while (realKey.length() < 16) {
                realKey.append("0");
            }
            if (realKey.length() > 16) {
                realKey.setLength(16);
            }
            // 取16位key的字节
            byte[] keyBytes = null;
            try {
                keyBytes = realKey.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // ignore
            }
            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
            return skeySpec;
        }

        /**
         * 二进制数组转化成十六进制字符串
         *
         * @param bytes
         * @return
         */
        public String toHex(byte[] bytes) {
            // Each byte is masked with 0xFF to drop sign extension, and one-digit results get a
            // leading zero. For example, byte -1 gives "ff" and byte 10 gives "0a", which become
            // "FF" and "0A" after the final uppercase.
            StringBuffer buffer = new StringBuffer(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                String str = Integer.toHexString(bytes[i] & 0xFF);
                if (str.length() == 1) {
                    buffer.append("0");
                }
                buffer.append(str);
            }
            return buffer.toString().toUpperCase();
        }

        private StringBuilder appendQuerySeparator(String baseUrl,
                                                   StringBuilder urlBuilder) {
            // A '?' is added when baseUrl has none. Otherwise '&' is added unless the '?' is the
            // last character or the URL already ends in '&'. For example, "B/x" becomes "B/x?",
            // "B/x?a=1" becomes "B/x?a=1&", and "B/x?" is left as is.
            final int firstIndex = baseUrl.indexOf('?');
            final int lastIndex = urlBuilder.length() - 1;
            if (firstIndex == -1) {
                urlBuilder.append('?');
            } else if (firstIndex < lastIndex
                    && baseUrl.charAt(lastIndex) != '&') {
                urlBuilder.append('&');
            }

            return urlBuilder;
        }

        private StringBuilder appendPathSlash(String baseUrl,
                                              StringBuilder urlBuilder) {
            final int schemeIndex = baseUrl.indexOf(':');
            final int queryIndex = baseUrl.lastIndexOf('/');
            if ((schemeIndex + 2) == queryIndex) {
                urlBuilder.append('/');
            }

            return urlBuilder;
        }

        /**
         * A null value becomes the text "null", and newlines are removed. If any control character
         * or character at or above 0x7f remains, the whole value is URL-encoded once as UTF-8,
         * because okhttp's Headers.Builder rejects such characters.
         */
        private static String encodeHeaderValue(final String str) {

            if (str == null) {
                return "null";
            }

            String encodedStr = str.replace("\n", "");

            final int len = encodedStr.length();
            char c;

            for (int i = 0; i < len; i++) {

                c = encodedStr.charAt(i);

                if ((c <= '\u001f' || c >= '\u007f')) {
                    try {
                        encodedStr = URLEncoder.encode(encodedStr, "UTF-8");
                        break;
                    } catch (UnsupportedEncodingException e) {
                        // Hopefully this is supposedly impossible!
                    }
                }

            }

            return encodedStr;
        }

        /**
         * 把Map转换为okhttp的req header
         *
         * @param headers
         * @return
         */
        private Headers toHeaders(Map<String, String> headers) {
            // Every header value passes through encodeHeaderValue before it is added.
            Headers.Builder builder = new Headers.Builder();
            if (headers != null) {
                String key;
                for (Object o : headers.keySet()) {
                    key = o.toString();
                    builder.add(key, encodeHeaderValue(headers.get(key)));
                }
            }
            return builder.build();
        }

        /**
         * Appends the entries as key=value joined by '&' in map iteration order. Values are added
         * through their toString form without URL-encoding, and a null value gives "key=". A null
         * or empty map returns the base URL unchanged.
         */
        public String buildUrl(CharSequence baseUrl, Map<?, ?> parameters) {
            CharSequence endPoint = baseUrl.toString();
            if (parameters == null || parameters.isEmpty())
                // No parameters to append, so just return
                return endPoint.toString();

            StringBuilder urlBuilder = new StringBuilder(endPoint);

            appendPathSlash(endPoint.toString(), urlBuilder);
            appendQuerySeparator(endPoint.toString(), urlBuilder);

            Iterator<?> entries = parameters.entrySet().iterator();
            Map.Entry<?, ?> entry;
            entry = (Map.Entry<?, ?>) entries.next();
            urlBuilder.append(entry.getKey().toString());
            urlBuilder.append('=');
            Object value = entry.getValue();
            if (value != null)
                urlBuilder.append(value);

            while (entries.hasNext()) {
                urlBuilder.append('&');
                entry = (Map.Entry<?, ?>) entries.next();
                urlBuilder.append(entry.getKey().toString());
                urlBuilder.append('=');
                value = entry.getValue();
                if (value != null)
                    urlBuilder.append(value);
            }

            return urlBuilder.toString();
        }

        /**
         * Builds a GET from the current params only. It adds none of the common parameters or
         * headers, and it logs the full URL.
         */
        public okhttp3.Request.Builder buildGetRequest() {
            if (params == null) {
                params = new HashMap<>();
            }
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            String requestUrl = buildUrl(url, params);
            Logger2.errorTagged("okhttp", "get url=" + requestUrl);
            okhttp3.Request.Builder request = builder.get().url(requestUrl);
            return request;
        }

        /**
         * addCommonParams must run before buildSignedHeaders, because the sign reads version and
         * timestamp from params and must match the values sent. The same uuid feeds both the
         * unique_id parameter and the sign.
         */
        public okhttp3.Request.Builder buildRequest() {
            if (params == null) {
                params = new HashMap<>();
            }

            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            //添加通用的参数
            DeviceUuid deviceUuid = new DeviceUuid(ProxyApplication.getContext());
            UUID uuid = deviceUuid.getUuid();
            Map<String, Object> mCommonParams = addCommonParams(uuid);
            builder.headers(toHeaders(buildSignedHeaders(url, uuid, params.get("version") + "", params.get("timestamp") + "")));
            okhttp3.Request.Builder request = builder;

            switch (method) {
                case 0:
                    String requestUrl = buildUrl(url, mCommonParams);
                    // 只记录地址，不记录含token的参数
                    Logger2.errorTagged("okhttp", "get url=" + url);
                    request = builder.url(requestUrl).get();
                    break;
                case 1:
                    // In debug mode the data value is posted unchanged; otherwise it is
                    // Base64-encoded. When the URL contains getBaseUrl(), every other parameter,
                    // including the common ones, is cleared so only data is sent. When the URL
                    // contains the upload-contacts name outside debug mode, data is not replaced.
                    // The raw value is then kept, unless params was cleared, in which case data is
                    // left out entirely.
                    if (params != null && params.containsKey("data")) {
                        Object dataValue = params.get("data");
                        if (dataValue != null) {
                            String logToServer = "";
                            if (Logger2.isDebugEnabled()) {
                                if (url.contains(getBaseUrl())) {
                                    params.clear();
                                }
                                params.put("data", dataValue);
                            } else {
                                logToServer = HttpRequest.Base64.encode(dataValue.toString());
                                if (url.contains(getBaseUrl())) {
                                    params.clear();
                                }
                                if (!url.contains(getUploadContactsPath())) {
                                    params.put("data", logToServer);
                                }
                            }
                        }
                    }
                    if (encrypted) {
                        // isAes is appended after the headers were set, so it sits alongside the
                        // signed headers.
                        builder.addHeader("isAes", "1");
                    }
                    // The POST uses the bare URL with no query string. Its body is the form
                    // encoding of params after the data handling above.
                    request = builder.post(toFormBody(params)).url(url);
                    break;
            }
            return request;
        }

    }

    @Override
    public <T> T getService(Class<T> service) {
        return createProxy(service);
    }

    @Override
    public void reset() {
        if (pendingCalls.size() > 0) {
            Iterator<ApiCall> iterator = pendingCalls.iterator();
            while (iterator.hasNext()) {
                Log.e("apiTest", "cancelRequest遍历中 requestCallList的size==" + pendingCalls.size());
                RxApiCall call = (RxApiCall) iterator.next();
                call.unsubscribe();
                iterator.remove();
            }
            Log.e("apiTest", "api数组cancel完毕");
        }
    }

    /**
     * Reads the debug_deliver_test flag from the "setting" preferences on every call, and picks
     * the test or production log endpoint. buildRequest uses the result to recognise log uploads.
     */
    public static String getBaseUrl() {
        boolean isDebug = PreferenceUtils.getBoolean(ProxyApplication.getContext(), "setting", "debug_deliver_test");
        Log.d("deliverDebug", "------>" + isDebug);
        return isDebug ? "http://log.service.example/mp_sdk_test" : "http://log.service.example/miaopai";
    }
    /**
     * Matched as a substring of the URL in buildRequest.
     */
    private static String getUploadContactsPath() {
        return "upload_contacts.json";
    }
}
