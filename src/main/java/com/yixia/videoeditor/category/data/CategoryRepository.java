/*
 * Fetches category, recommend-feed, talent-rank and live-list data over HTTP and parses the JSON
 * into model objects. The category list passes through three steps. loadCategoryIndex hands the
 * response to parseIndexResponse, and buildIndexList builds the list and saves it to
 * "cache_feed_types". applySavedOrder then reads it back and moves the user's selected categories
 * forward, so the save must come first. loadRecommendFeeds also stores the raw response in several
 * preference keys.
 */
package com.yixia.videoeditor.category.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.result.FeedResult;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POCategory;
import com.yixia.videoeditor.po.POCategoryIndex;
import com.yixia.videoeditor.po.POCategoryRank;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.po.POV7RecommendFeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryRepository {

    /**
     * 拉取分类页
     * @return
     */
    public List<POCategoryIndex> loadCategoryIndex(){
        // The request sends no parameters. The method returns null when parsing throws, when the
        // body is empty or when the status is not 200.
        String result = HttpUtils.request(HttpUtils.getMobileBaseUrl() + "index_cate.json", null);

        Logger2.error("FeedType" + "" + result);

        try {
            List<POCategoryIndex> list = parseIndexResponse(result);
           return list;
        }catch (Exception e){
           e.printStackTrace();
        }
        return null;
    }

    /**
     * A missing "result" array makes optJSONArray return null. buildIndexList then throws inside
     * its own try and returns null.
     */
    public List<POCategoryIndex> parseIndexResponse(String result) throws Exception{
        if (StringUtils.isNotEmpty(result)) {
            JSONObject json = new JSONObject(result);
            int status = json.optInt("status");
            if (status == 200) {
                JSONArray array = json.optJSONArray("result");
                try {
                    List<POCategoryIndex> list = buildIndexList(array);
                    return list;
                } catch (Exception e) {
                    List<POCategoryIndex> list = buildIndexList(array);
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Each JSON object becomes a POCategory through Gson, wrapped in a POCategoryIndex. A fixed
     * entry with id -3 is then put at index 0, so server data [A, B] gives [-3, A, B]. The
     * returned list keeps this order; the saved-order pass changes only the copy stored in
     * preferences. Any exception makes the result null.
     */
    public ArrayList<POCategoryIndex> buildIndexList(JSONArray array){
        ArrayList<POCategoryIndex> mainCategorys;
        try {
            mainCategorys = new ArrayList<POCategoryIndex>();

            for (int i = 0; i < array.length(); i++) {// 解析后台返回来的首页分类数据
                JSONObject object = (JSONObject) array.get(i);
                if (object != null) {
                    POCategory category = new Gson().fromJson(object.toString(), new TypeToken<POCategory>() { }.getType());
                    mainCategorys.add(new POCategoryIndex(category));
                }
            }

            POCategory friendsCategory = new POCategory(
                    VideoApplication.getContext().getResources()
                            .getString(R.string.feed_tab_friend),
                    -2);
            new POCategoryIndex(friendsCategory);

            POCategory newCommentary = new POCategory(
                    VideoApplication.getContext().getResources()
                            .getString(R.string.recommend_new),
                    -3);

            mainCategorys.add(0, new POCategoryIndex(newCommentary));

            // Must be written before applySavedOrder, because reorderCategories parses this key
            // back out.
            PreferenceUtils.putString("cache_feed_types", serializeCategories(mainCategorys));

            applySavedOrder();

        } catch (Exception e) {
            mainCategorys = null;
        }
        return mainCategorys;
    }
    /**
     * 在文件更新后，获取保存的兴趣排序信息，要在缓存设置完成后再回设，提升频道index
     */
    public void applySavedOrder() {

        try {// 更新兴趣排序
             String json = PreferenceUtils.getString2(
                    "guideinterstsort", "");

            Logger2.errorTagged("sundu", "----- json 兴趣缓存"+json);

            if (StringUtils.isNotEmpty(json)) {

                ArrayList<POCategoryIndex> outCachedCategorys = new ArrayList<POCategoryIndex>();

                JSONObject object = new JSONObject(json);

                JSONArray array = object.getJSONArray("select");

                if (array != null && array.length() > 0) {

                    for (int i = 0; i < array.length(); i++) {

                        if (array.get(i) != null) {

                            JSONObject obj = (JSONObject) array.get(i);

                            String strCategoryid = obj.optString("categoryid");

                            POCategory category = new POCategory();
                            // parseInt throws on a non-numeric id, which ends the whole pass
                            // rather than skipping that entry.
                            category.categoryId = Integer.parseInt(strCategoryid);

                            POCategoryIndex poCategoryIndex = new POCategoryIndex(category);

                            outCachedCategorys.add(poCategoryIndex);
                        }

                    }
                }

                if(outCachedCategorys!=null && outCachedCategorys.size()>0){

                    reorderCategories(outCachedCategorys);
                }

            }else {
                Logger2.errorTagged("sundu", "----- json 数据为空"+json);
            }

        } catch (Exception e) { }


    }

    /**
     * 取出已经缓存的categories进行重新排序
     * @param result 需要重新排序的categories
     */
    public void reorderCategories(ArrayList<POCategoryIndex> result)throws Exception{
        // The cached list is reordered and saved back only when it is non-empty. Selected ids that
        // are not in the cache are skipped, but they still use up their index i.
        List<POCategoryIndex> cachedCategorys;// 本地缓存数据进行排序位置
        cachedCategorys = parseCachedIndex(PreferenceUtils.getString(
                "cache_feed_types", ""));

        // A list of ids parallel to cachedCategorys, so indexOf can find a category's current
        // position by id.
        List<Integer> object = new ArrayList<Integer>();

        if (cachedCategorys != null && cachedCategorys.size() > 0) {
            for (int i = 0; i < cachedCategorys.size(); i++) {
                object.add(cachedCategorys.get(i).category.categoryId);
            }

            // Example: the cache holds [X, A, B, C] and the selection is [C]. C is found at 3,
            // removed and put back at 2, which gives [X, A, C, B].
            for (int i = 0; i < result.size(); i++) {

                if (object.contains(result.get(i).category.categoryId)) {

                    int oldPosition = object.indexOf(result.get(i).category.categoryId);

                    POCategoryIndex poCategory = cachedCategorys.get(oldPosition);
                    poCategory.setDrag(true);
                    cachedCategorys.remove(poCategory);
                    // Each selected category is moved to index i + 2, which leaves the first two
                    // slots alone. For example, the first selection goes to index 2 and the second
                    // to index 3. An index past the end places the category at the end instead.
                    int newPosition = Math.min(i + 2, cachedCategorys.size());
                    cachedCategorys.add(newPosition, poCategory);

                    // The id list is moved the same way as the category list, so later lookups in
                    // this loop find the updated positions.
                    object.remove(oldPosition);
                    object.add(newPosition, result.get(i).category.categoryId);
                }

            }
            PreferenceUtils.putString("cache_feed_types", serializeCategories(cachedCategorys));
            // Stored and committed only when the cache held categories; an empty or missing cache
            // leaves preferences untouched.
            PreferenceUtils.commit();
        }
    }

    /**
     * Returns null for an empty string; otherwise Gson builds the list from the JSON written by
     * serializeCategories.
     */
    public List<POCategoryIndex> parseCachedIndex(String result) {
        List<POCategoryIndex> list = null; 
                
        if (StringUtils.isNotEmpty(result)) {

            list = new Gson().fromJson(result,
                    new TypeToken<List<POCategoryIndex>>() {
                    }.getType());//转成泛型集合

        }
        return list;
    }

    /**
     * 把泛型集合 转成 json数据
     * @param categorys
     * @return
     */
    public String serializeCategories(List<POCategoryIndex> categorys) {
        Gson gson = new Gson();
        String json = gson.toJson(categorys);
        return json;
    }


    /**
     * 加载分类频道推荐流数据，数据已经处理为列表Feed数据，并缓存返回结果
     * @param channelId
     * @param page
     * @return
     */
    public static FeedResult loadRecommendFeeds(Context context, int channelId,String typeStr,int page,long last_ipdata,int refresh){
        try{
            HashMap<String, Object> params = new HashMap<>();
            params.put("cateid", channelId);
            params.put("type", typeStr);
            params.put("withExtend", 1);
            params.put("refresh", refresh);
            params.put("page", page);
            params.put("lastUpdateTime", last_ipdata);


            if (VideoApplication.isLoggedIn()) {
                params.put("token", VideoApplication.getToken());
            }

            String jsonStr = HttpUtils.request(HttpUtils.getApiHost() +"1/recommend/cateChannel.json", params);

            if (StringUtils.isNotEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                final int status = json.optInt("status");
                if (status == 200) {
                    AppGlobals.versionV++;
                    FeedResult feedResult = new FeedResult();
                    feedResult.status = json.optInt("status");

                    if (json.has("msg")) {
                        feedResult.msg = json.optString("msg");
                    } else {
                        feedResult.msg = "";
                    }

                    POV7RecommendFeed newRecFeed = new POV7RecommendFeed();

                    List<POFeed> itemlist = new ArrayList<POFeed>();
                    JSONObject result = json.optJSONObject("result");
                    // A missing impressionId becomes an empty string, and every kept feed gets
                    // that value on its channel.
                    String impressionId = result.has("impressionId") ? result.optString("impressionId") : "";
                    long time = result.optLong("time");
                    String count = result.optString("count");
                    feedResult.time = time;
                    feedResult.count = count;
                    JSONArray array = result.optJSONArray("list");

                    for (int i = 0; i < array.length(); i++) {

                        try{
                            JSONObject object = array.optJSONObject(i);
                            POV7RecommendFeed.DataListResult feedData = newRecFeed.new DataListResult(object);
                            POFeed clipFeed = new POFeed(feedData);
                            if(clipFeed.channel!=null){
                                clipFeed.channel.impressionId = impressionId;
                            }else{
                                // A feed without a channel gets a new empty POChannel, so the
                                // impressionId can always be set.
                                clipFeed.channel = new POChannel();
                                clipFeed.channel.impressionId = impressionId;
                            }

                            //除第一条外，排除位置为"22"的视频；type为down时全部排除
                            if ((i!=0 && "22".equals(clipFeed.position))
                                    || ("down".equals(typeStr) && "22".equals(clipFeed.position)) ) {
                            } else {
                                // Kept items go into both itemlist and newRecFeed.mList, so the
                                // two lists stay in the same order; items whose parsing throws are
                                // left out of both.
                                itemlist.add(clipFeed);
                                newRecFeed.mList.add(feedData);
                            }
                        }catch (Exception e){
                            Logger2.error("json is error 308");
                        }
                    }

                    feedResult.result =itemlist;
                    //---------------------------缓存V7推荐数据---------------
                    String[] o1 = new String[1];
                    // The full raw response, including filtered-out items, replaces the earlier
                    // value under "cache_homepage_recommend". "go_out_app_time" is then reset to
                    // now. The same response is also stored per channel under
                    // "cache_category_home_id" plus the channel id.
                    o1[0] = "cache_homepage_recommend";
                    PreferenceUtils.removeKeys(o1);
                    PreferenceUtils.putString("cache_homepage_recommend", jsonStr);
                    String[] o = new String[1];
                    o[0] = "go_out_app_time";
                    PreferenceUtils.removeKeys(o);
                    PreferenceUtils.putLong("go_out_app_time", System.currentTimeMillis());
                    if(StringUtils.isNotEmpty(jsonStr)){
                        PreferenceUtils.putString(context,"cache_category_home","cache_category_home_id"+channelId, jsonStr);
                    }
                    return feedResult;
                }

            }
        }catch (Exception e){


        }
        return null;
    }

    /**
     * 加载我的达人接口
     *
     * @param channelId
     * @param page
     * @param per
     * @return
     * @throws Exception
     */
    public List<POCategoryRank> loadTalentRanks(int channelId, int page, int per) throws Exception{
        String json = ""; 
        json = HttpUtils.request(HttpUtils.getMobileBaseUrl() + "cate_talent.json", new HashMap<String, Object>() {
            {
                put("token", VideoApplication.getToken());
                put("cateId", channelId);
                put("page", page);
                put("per", per);
                // Page 1 sends chanStat 1; any other page, for example 2, sends 0.
                put("chanStat", page != 1 ? 0 : 1);
            }});
        List<POCategoryRank> list = null;
        // 解码
        if (StringUtils.isNotEmpty(json)) {
            list = new ArrayList<>();
            JSONObject object = new JSONObject(json);
            final int status = object.optInt("status");
            if (status == 200) {
                JSONObject result = object.optJSONObject("result");
                if (result != null) {
                    JSONArray array = result.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            list.add(new POCategoryRank(array.optJSONObject(i)));

                        }
                    }
                }
            }
        }
        return list;
    }


    /**
     * 直播列表加载
     *
     * @param channelId 频道ID
     * @param page     当前页
     * @return
     * @throws JSONException
     */
    public FeedResult loadLiveFeeds(int channelId, int page) throws JSONException {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("page", page);
        param.put("per", 20);
        param.put("token", VideoApplication.getToken());
        param.put("type", "news");
        param.put("columns", 2);
        param.put("cateid", channelId);
        param.put("extend", 1);

        FeedResult systemMessResult = new FeedResult();
        String json = HttpUtils.request(HttpUtils.getApiHost() + "1/yzb/livelist.json", param);

        if (StringUtils.isNotEmpty(json)) {
            JSONObject obj = new JSONObject(json);
            int status = obj.optInt("status");
            if (status == 200) {
                JSONObject result = obj.getJSONObject("result");
                if (result != null) {
                    JSONArray array = result.optJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        POFeed merge = new POFeed(object);
                        systemMessResult.result.add(merge);
                    }
                    // The banner is parsed from the whole response object, after all list items
                    // have been added.
                    systemMessResult.parseBanner(obj);
                }
            }
        }
        return systemMessResult;
    }
}
