/*
 * Fills analytics parameter maps with device, app, user and network fields and with per-event
 * fields, and queues pending uploads in a local database table. addDeviceParams and addEventParams
 * each write into a map the caller supplies, so both can fill the same map. Device identifiers are
 * looked up once and then held in static fields shared by every caller. saveDeliverCache adds a
 * row only when no row with the same data value exists.
 */
package com.yixia.videoeditor.commom.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yixia.mpcommon.R;
import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.UserSession;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.plugin.ActivityTracker;
import com.yixia.videoeditor.po.DBDeliverCacheModel;
import com.yixia.videoeditor.po.POGlobal;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计相关帮助方法
 */
public class AnalyticsUtils {

    /**
     * Checked only against null, so once set it is never recomputed, even if the IMEI or MAC
     * lookups would later return something else.
     */
    private static String cachedDeviceId;
    /**
     * Unlike cachedDeviceId, an empty string counts as unset here, so an empty lookup result is
     * fetched again on the next call.
     */
    private static String cachedUdid;

    /**
     * Kept apart from cachedUdid even though getDeviceToken fills it from the same DeviceUuid2
     * call.
     */
    private static String cachedDeviceToken;

    /**
     * 添加设备相关参数到map中
     *
     * @param context
     * @param args
     */
    public static void addDeviceParams(Context context, Map<String, Object> args) {
        // A null map is ignored. density and vApp are turned into strings by appending "", and
        // userId is stored as null when no user is logged in, so whoever reads the map must accept
        // null values.
        if (args != null) {
            // These entries read the application-wide context, while devId, mac, imei, net and the
            // other device lookups use the passed context; a null passed context gives net an
            // empty string.
            args.put("unique_id", new DeviceUuid(ProxyApplication.getContext()).getUuid());
            args.put("appName", ProxyApplication.getContext().getResources().getString(R.string.app_name));
            args.put("partnerId", "1");
            args.put("platformId", "1");
            args.put("plat", ProxyApplication.getContext().getResources().getString(R.string.os));
            args.put("vName", AppVersionUtils.getVersionName(ProxyApplication.getContext()));
            args.put("pcId", ProxyApplication.getInstance().getPcId());
            args.put("vApp", AppVersionUtils.getVersionCode(ProxyApplication.getContext()) + "");
            args.put("ip", NetworkUtils.getIPAddress(true));
            args.put("abId", POGlobal.getLocalABTestKey());
            args.put("userId", UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getCurrentUser().getSuid() : null);
            args.put("devId", getDeviceId(context));
            args.put("mac", DeviceUtils.getLocalMacAddress(context));
            args.put("imei", DeviceUtils.getIMEI(context));
            args.put("udid", getUdid(context));
            args.put("idfa", "");
            args.put("pName", ActivityTracker.getInstance().getPackageInfo(context).packageName);
            args.put("vOs", DeviceUtils.getReleaseVersion());
            args.put("model", DeviceUtils.getDeviceModel());
            args.put("brand", DeviceUtils.getDeviceBrand());
            args.put("facturer", DeviceUtils.getManufacturer());
            args.put("resolution", DeviceUtils.getResolution(context));
            args.put("density", DeviceUtils.getScreenDensity(context) + "");
            args.put("dpi", DeviceUtils.getDeviceDensityDpi(context));
            args.put("cpu", DeviceUtils.getCpuInfo());
            args.put("net", getNetworkType2(context));
            args.put("carrier", DeviceUtils.getSimOperatorInfo(context));
        }
    }

    /**
     * 添加日志事件需要的参数
     *
     * @param time    日志时间
     * @param eventID 事件ID
     * @param args    保存参数的map
     */
    public static void addEventParams(long time, String eventID, Map<String, Object> args) {
        // A null map is ignored. logTime goes in as a boxed long rather than a string, unlike the
        // version code in addDeviceParams.
        if (args != null) {
            args.put("eventId", eventID);
            args.put("logTime", time);
            args.put("sessionId", POGlobal.getLocalSessionId());
        }
    }


    public static int networkFlag = -1;

    /**
     * 网络状况判断
     *
     * @param context 上下文对象
     * @return "":无网络或非WiFi/移动网络 "1":WiFi 其他:移动网络类型编码，未知为"-1"
     */
    public static String getNetworkType2(Context context) {
        // Result codes: "" for a null context, no connectivity service, no active network or any
        // type other than Wi-Fi and mobile; "1" for Wi-Fi; for mobile, a code per radio type.
        if (context == null) {
            return "";
        }
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            final NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "1";
                } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                    final TelephonyManager tm = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // The codes do not follow the order of the cases, for example LTE gives "14"
                    // and HSPAP gives "12"; any radio type not listed falls to default and gives
                    // "-1".
                    switch (tm.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            return "2";
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            return "3";
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            return "4";
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            return "8";
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            return "9";
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            return "10";
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            return "11";
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            return "5";
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            return "6";
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            return "7";
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return "14";
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            return "15";
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return "12";
                        default:
                            return "-1";
                    }
                }
            }
        }
        return "";
    }


    public static String getDeviceId(Context context) {
        // The id is the MD5 of the IMEI text followed by the MAC text; by Java string rules a null
        // from either lookup joins in as the text "null".
        if (cachedDeviceId == null) {
            cachedDeviceId = Md5Utils.md5(DeviceUtils.getIMEI(context)
                    + DeviceUtils.getLocalMacAddress(context));
        }
        return cachedDeviceId;
    }

    public static String getUdid(Context context) {
        // TextUtils.isEmpty is true for both null and "", so an empty result from DeviceUuid2 is
        // not kept and is fetched again next time.
        if (TextUtils.isEmpty(cachedUdid)) {
            cachedUdid = DeviceUuid2.getUuid(context);
        }
        return cachedUdid;
    }

    public static String getDeviceToken(Context context) {
        // Same retry rule as getUdid, but with its own cache field.
        if (TextUtils.isEmpty(cachedDeviceToken)) {
            cachedDeviceToken = DeviceUuid2.getUuid(context);
        }
        return cachedDeviceToken;
    }

    /**
     * 统计功能总开关
     *
     * @return
     */
    public static boolean isEnabled() {
        // Hard-wired to true, so the guard in saveDeliverCache always passes.
        return true;
    }


    /**
     * 保存待发送的统计数据，相同data已存在时不重复保存
     *
     * @param url
     * @param eventId
     * @param ctime
     */
    public static void saveDeliverCache(String url, String eventId, int ctime) {
        if (isEnabled()) {
            // Looks up a row whose "data" column equals eventId; a new row with url, eventId and
            // ctime is created only when none is found, so repeated calls with the same eventId
            // store a single row.
            DbHelper<DBDeliverCacheModel> dbhelper = new DbHelper<>();
            HashMap<String, Object> params = new HashMap<>();
            params.put("data", eventId);
            DBDeliverCacheModel model = dbhelper.query(
                    DBDeliverCacheModel.class, params);
            if (model == null) {
                model = new DBDeliverCacheModel(url, eventId, ctime);
                dbhelper.create(model);
            }

        }
    }
}
