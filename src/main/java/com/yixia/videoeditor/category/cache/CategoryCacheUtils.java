/*
 * Keeps one timestamp per home category in the "cache_category_home" preferences. saveCacheTime
 * records the current time, and isCacheExpired compares it with the recommend refresh interval to
 * decide whether to fetch again. It also reports whether a recommend id string is stored.
 */
package com.yixia.videoeditor.category.cache;

import android.content.Context;

import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POGlobal;

/**
 * Home页分类数据缓存辅助类
 */
public class CategoryCacheUtils 
{
    /**
     * 缓存是否已过期，过期则需要再次发起请求
     *
     * @param context
     * @param categoryId
     * @return
     */
    public static boolean isCacheExpired(Context context, int categoryId)
    {
        long currentTime = System.currentTimeMillis();

        long cacheTime = getCacheTime(context, categoryId);

        // A stored time of 0 counts as not expired. The interval is in seconds; the 1000L turns it
        // into milliseconds using long arithmetic. Example: with an interval of 300, data saved
        // 400,000 ms ago gives 400000 > 300000, so it is expired.
        return cacheTime != 0 && (currentTime - cacheTime > POGlobal.getLocalRefreshTimeRecommendInner() * 1000L);
    }

    /**
     * 缓存时间
     *
     * @param context
     * @param categoryId
     */
    public static void saveCacheTime(Context context, int categoryId)
    {
        // The key ends with the category id, so id 5 is stored under "cache_category_home_time5";
        // getCacheTime reads the same key.
        PreferenceUtils.putLong(context, "cache_category_home", "cache_category_home_time" + categoryId, System.currentTimeMillis());
    }

    private static long getCacheTime(Context context, int categoryId)
    {
        return PreferenceUtils.getLongFromPrefs(context, "cache_category_home", "cache_category_home_time" + categoryId);
    }

    /**
     * 是否已缓存推荐流数据
     * 
     * @param context
     */
    public static boolean hasCachedRecommendId(Context context){
        String lastCacheIds = PreferenceUtils.getString(
        		context,"cache_category_home", 
        		"cache_category_home_idrecommend");
		return  StringUtils.isNotEmpty(lastCacheIds);
    }
}
