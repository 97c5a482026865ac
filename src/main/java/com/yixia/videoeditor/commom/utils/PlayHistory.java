/*
 * Keeps played scids as one JSON array string in the play_scid_db preferences, newest first.
 * Adding folds case-insensitive duplicates and keeps at most 200 entries. Every write goes
 * straight to preferences and resets the static cache, which only getHistoryPage fills and then
 * reuses. The instance offset is just the cursor of the last page read.
 */
package com.yixia.videoeditor.commom.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.yixia.videoeditor.commom.preferences.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 播放记录存储
 */
public class PlayHistory {

    private static JSONArray historyCache;
    private int offset;

    /**
     * 获取播放记录总数
     */
    public static long getHistoryCount(Context context) {
        // Counts from preferences rather than the cache; a missing or unreadable store counts 0.
        JSONArray data = loadHistory(context);
        return data != null ? data.length() : 0;
    }

    /**
     * 添加历史记录
     */
    public static void addHistory(String scid, Context context) {
        if (context == null || StringUtils.isEmpty(scid)) return;
        JSONArray datas = loadHistory(context);
        List<String> o_datas = new ArrayList<String>();
        if (datas != null) {
            // Entries that cannot be read as strings are skipped, so they vanish on the next
            // write.
            for (int i = 0; i < datas.length(); i++) {
                try {
                    // 筛出重复数据
                    if (!scid.equalsIgnoreCase(datas.getString(i)))
                        o_datas.add(datas.getString(i));
                } catch (Exception e) {
                }
            }
        }
        // 记录最多200条
        if (o_datas.size() == 200)
            o_datas.remove(199);
        // With 200 kept entries the oldest is dropped first, so adding to a full list leaves 200,
        // with the new scid at index 0.
        o_datas.add(0, scid);

        JSONArray n_datas = new JSONArray();
        for (int i = 0; i < o_datas.size(); i++) {
            n_datas.put(o_datas.get(i));
        }
        // Forces the next getHistoryPage to reload the written list.
        historyCache = null;
        PreferenceUtils.putString(context, "play_scid_db",
                "play_scid", n_datas.toString());
    }

    //删除记录
    public static void removeHistory(String scid, Context context) {

        if (context == null || StringUtils.isEmpty(scid)) return;
        JSONArray datas = loadHistory(context);
        List<String> o_datas = new ArrayList<String>();
        if (datas != null) {
            for (int i = 0; i < datas.length(); i++) {
                try {
                    o_datas.add(datas.getString(i));
                } catch (Exception e) {
                }
            }
        }

        JSONArray n_datas = new JSONArray();
        for (int i = 0; i < o_datas.size(); i++) {
            // Matching here is exact and case-sensitive, unlike in addHistory.
            if (!StringUtils.equals(scid, o_datas.get(i))) {
                n_datas.put(o_datas.get(i));
            }
        }
        historyCache = null;
        PreferenceUtils.putString(context, "play_scid_db",
                "play_scid", n_datas.toString());
    }

    /**
     * 加载历史记录
     */
    private static JSONArray loadHistory(Context context) {
        // Returns null when nothing is stored or the string is not a JSON array.
        String historyData = PreferenceUtils.getString(context,
                "play_scid_db", "play_scid");

        if (StringUtils.isNotEmpty(historyData)) {
            try {
                return new JSONArray(historyData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * 获取历史记录，返回以逗号分隔的一页scid
     */
    public String getHistoryPage(Context context, int page, int size) {
        StringBuffer scids = new StringBuffer();
        if (historyCache == null)
            historyCache = loadHistory(context);

        // No stored history gives an empty string.
        if (historyCache == null || page > historyCache.length())
            return scids.toString();

        // Pages are 1-based. With 25 entries and size 10, page 2 reads indices 10 to 19 and page 3
        // reads 20 to 24, with the end clamped to the length.
        offset = (page - 1) * size;

        int endPos = page * size;
        if (endPos > historyCache.length())
            endPos = historyCache.length();

        for (; offset < endPos; offset++) {
            try {
                scids.append(historyCache.getString(offset));
                scids.append(",");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Removes the trailing comma after the last scid.
        if (scids.length() > 1)
            scids.deleteCharAt(scids.length() - 1);

        return scids.toString();
    }

    /**
     * 清空历史记录
     */
    public static void clearHistory(Context context) {
        if (historyCache != null)
            historyCache = null;
        // Clears the whole preferences file, not only the history key; commit writes
        // synchronously.
        SharedPreferences settings = context
                .getSharedPreferences("play_scid_db",
                        Context.MODE_MULTI_PROCESS);
        if (settings != null && settings.edit() != null)
            settings.edit().clear().commit();
    }
}
