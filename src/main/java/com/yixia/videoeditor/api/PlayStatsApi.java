/*
 * Reports playback and install-conversion statistics and loads play lists over HTTP. The two play
 * reporters send the same fields to one fixed endpoint and discard the reply;
 * reportPlayWithPageInfo also adds the current and referring page codes held in AppGlobals.
 * getPlayList parses a list reply into a POVideoPlayList with a status code. reportConversion
 * builds an MD5-signed activation report, and ConversionTask calls it on a background thread.
 */
package com.yixia.videoeditor.api;

import android.content.Context;

import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.Md5Utils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POVideoPlay;
import com.yixia.videoeditor.po.POVideoPlayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayStatsApi extends HttpUtils {


    public static void reportPlayWithPageInfo(String scid, int total_time, String file_size, long ff_time, int status_code, String cdn, String cdnip, String token) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("scid", scid);
        params.put("file_size", file_size);
        params.put("total_time", total_time);
        params.put("ff_time", ff_time);
        params.put("status_code", status_code);
        params.put("cdn", cdn);
        params.put("cdnip", cdnip);
        params.put("token", token);
        // pg and refer_pg are read from AppGlobals when this runs, so they hold whatever page
        // codes are set at that moment.
        params.put("pg", AppGlobals.requestCodeM);
        params.put("refer_pg", AppGlobals.requestCodeN);
        request("https://vq.yixia.com/vq/v2_play.json", params);
    }

    public static void reportPlayBasic(String scid, int total_time, String file_size, long ff_time, int status_code, String cdn, String cdnip, String token) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("scid", scid);
        params.put("file_size", file_size);
        params.put("total_time", total_time);
        params.put("ff_time", ff_time);
        params.put("status_code", status_code);
        params.put("cdn", cdn);
        params.put("cdnip", cdnip);
        params.put("token", token);
        request("https://vq.yixia.com/vq/v2_play.json", params);
    }


    public static POVideoPlayList getPlayList(String url) {
        POVideoPlayList pvu = new POVideoPlayList();
        try {
            // The url is requested exactly as given, with no extra parameters.
            String json = request(url, null);
            JSONObject jsonObject = new JSONObject(json);
            int status_code = jsonObject.optInt("status");
            // Only status 200 fills the list. An empty result array leaves it null rather than
            // empty, and a missing result array throws and ends as status 1000.
            if (status_code == 200) {
                JSONArray jArray = jsonObject.getJSONArray("result");
                List<POVideoPlay> playList = null;
                if (jArray != null && jArray.length() > 0) {
                    playList = new ArrayList<POVideoPlay>();
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonItem = jArray.getJSONObject(i);
                        POVideoPlay po = new POVideoPlay(jsonItem);
                        playList.add(po);
                    }
                }
                pvu.setList(playList);
            }
            // Any other status is copied through unchanged, so callers can tell a server status
            // apart from a parse failure.
            pvu.status = jsonObject.optInt("status");
        } catch (JSONException e) {
            // 1000 is the status set when the reply cannot be parsed as the expected JSON.
            pvu.status = 1000;
        }
        return pvu;
    }


    // 上报广点通激活转化，encstr 为签名串的摘要
    public static String reportConversion(Context context) {
        // Stays empty when there is no IMEI or hashing fails, and is then sent as an empty muid
        // both in the signed string and in the request.
        String mUid = "";
        StringBuilder sb = new StringBuilder();
        // The signing string joins its fields in a fixed key order with click_id empty; conv_time,
        // client_ip and muid are sent again below as separate parameters, so each is held in one
        // variable used for both.
        sb.append("app_type=ANDROID&click_id=&client_ip=");
        String client_ip = NetworkUtils.getIPAddress(true);
        sb.append(client_ip);
        // Whole seconds, e.g. 12345678 ms becomes 12345.
        long conv_time = System.currentTimeMillis() / 1000;
        sb.append("&conv_time=" + conv_time);
        sb.append("&muid=");
        String imei = DeviceUtils.getIMEI(context);
        if (StringUtils.isNotEmpty(imei)) {
            try {
                // The IMEI is lowercased before hashing, so muid is the MD5 of the lowercase IMEI.
                mUid = Md5Utils.md5(imei.toLowerCase());
                sb.append(mUid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sb.append("&sign_key=YOUR_SIGN_KEY");
        String encstr = "";
        try {
            // encstr is the MD5 of the whole signing string, including the sign_key part, which is
            // not itself sent as a parameter.
            encstr = Md5Utils.md5(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.errorTagged("MM", "encstr=" + encstr);
        HashMap<String, Object> map = new HashMap<>();
        map.put("click_id", "");
        map.put("muid", mUid);
        map.put("appid", "YOUR_APP_ID");
        map.put("conv_time", conv_time);
        map.put("client_ip", client_ip);
        map.put("encstr", encstr);
        map.put("encver", "1.0");
        map.put("advertiser_id", "YOUR_ADVERTISER_ID");
        map.put("app_type", "ANDROID");
        map.put("conv_type", "MOBILEAPP_ACTIVITE");
        // The reply is logged and returned raw; ConversionTask hands it on without parsing.
        String json = HttpUtils.requestWithOption("https://t.gdt.qq.com/conv/app/YOUR_APP_ID/conv", map, false);
        Logger2.errorTagged("MM", "json=" + json);
        return json;
    }



}
