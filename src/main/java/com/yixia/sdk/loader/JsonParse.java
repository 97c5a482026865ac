/*
 * Turns the ad server's JSON reply into an AdsTuple of AdResponse objects, one per position, each
 * holding AdIdea creatives. parseReply checks the status code, then walks data with parseResponse,
 * which in turn walks ideaList with parseIdea. parseIdea fills every field with org.json's lenient
 * opt getters, so missing fields become "", 0 or null instead of errors. Malformed text fails with
 * JSONException, and a non-zero code fails with RefusedException.
 */
package com.yixia.sdk.loader;

import android.text.TextUtils;
import android.util.Pair;

import com.yixia.sdk.model.AdResponse;
import com.yixia.sdk.model.AdsTuple;
import com.yixia.sdk.model.XResponseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the ad server's reply:
 * {"code":0,"msg":"","data":[{"cid":..,"adType":..,"ideaList":[idea, ...]}, ...]}, where an idea
 * carries the fields of {@link AdResponse.AdIdea} under their own names (the names its toString
 * writes, so {@link #idea2JsonString} output reads back).
 */
public final class JsonParse {

    private JsonParse() {
    }

    /** Thrown for a reply the ad server refused (code other than 0). */
    public static class RefusedException extends Exception {
        public final int code;

        RefusedException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** The replies of all positions; throws JSONException for text that is no ad reply. */
    public static AdsTuple parseReply(String json) throws JSONException, RefusedException {
        JSONObject root = new JSONObject(json);
        // A missing or non-numeric code reads as -1 and so counts as refused; e.g. {"data":[]} is
        // refused with code -1.
        int code = root.optInt("code", -1);
        if (code != 0) {
            throw new RefusedException(code, root.optString("msg"));
        }
        AdsTuple tuple = new AdsTuple();
        // A missing data array is not an error: the tuple comes back empty, which a
        // single-position load reports as ERROR_NO_AD.
        JSONArray data = root.optJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item != null) {
                    // Entries that are not objects are skipped. A later entry with the same cid
                    // replaces an earlier one in the tuple.
                    tuple.put(parseResponse(item));
                }
            }
        }
        return tuple;
    }

    public static AdResponse parseResponse(JSONObject json) {
        AdResponse response = new AdResponse();
        // optString gives "" when cid is absent, and AdsTuple still stores such a reply, under the
        // key "".
        response.setCid(json.optString("cid"));
        response.setAdType(json.optString("adType"));
        List<XResponseEntity.XIdeaEntity> ideas = new ArrayList<>();
        JSONArray list = json.optJSONArray("ideaList");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject idea = list.optJSONObject(i);
                if (idea != null) {
                    // Each idea inherits the position's cid unless it names its own.
                    ideas.add(parseIdea(idea, response.getCid()));
                }
            }
        }
        response.setIdeaList(ideas);
        return response;
    }

    /** One idea; its cid defaults to the position's. GIF material is shown as GIF. */
    public static AdResponse.AdIdea parseIdea(JSONObject json, String cid) {
        AdResponse.AdIdea idea = new AdResponse.AdIdea();
        idea.setAdId(json.optString("adId"));
        idea.setIdeaId(json.optString("ideaId"));
        idea.setIdeaTitle(json.optString("ideaTitle"));
        idea.setIdeaDesc(json.optString("ideaDesc"));
        idea.setDescribe(json.optString("describe"));
        // has() is used instead of an emptiness check, so an idea carrying "cid":"" keeps the
        // empty value rather than the position's.
        idea.setCid(json.has("cid") ? json.optString("cid") : cid);
        idea.setExt(json.optString("ext"));
        idea.setTemplate(json.optInt("template"));
        idea.setSourceType(json.optInt("sourceType"));
        idea.setImageSourceType(json.optInt("imageSourceType"));
        idea.setSourceImgUrl(json.optString("sourceImgUrl"));
        idea.setSourceVideoUrl(json.optString("sourceVideoUrl"));
        idea.setSourceImageSize(size(json.optJSONObject("sourceImageSize")));
        idea.setSourceVideoSize(size(json.optJSONObject("sourceVideoSize")));
        idea.setTargetType(json.optInt("targetType"));
        // targetValue may be any JSON type and is kept as text: 123 becomes "123", and an object
        // becomes its JSON text. An absent value or JSON null leaves the field unset.
        Object target = json.opt("targetValue");
        if (target != null && target != JSONObject.NULL) {
            idea.setTargetValue(target.toString());
        }
        idea.setShareText(json.optString("shareText"));
        idea.setShareIcon(json.optString("shareIcon"));
        idea.setButtonText(json.optString("buttonText"));
        idea.setHasCloseBtn(json.optInt("hasCloseBtn"));
        idea.setShowTime(json.optInt("showTime"));
        idea.setSeconds(json.optInt("seconds"));
        idea.setFrom(json.optString("from"));
        idea.setAdFlag(json.optInt("adFlag"));
        idea.setAdTypeId(json.optInt("adTypeId"));
        idea.setOverlayText(json.optString("overlayText"));
        idea.setTrackUrls(trackUrls(json.opt("trackUrls")));
        // Set for every idea, whatever sourceType says.
        idea.setGifEnabled(true);
        return idea;
    }

    private static Pair<Integer, Integer> size(JSONObject json) {
        // An absent size object gives a null pair; an absent width or height inside it reads as 0.
        return json == null ? null : Pair.create(json.optInt("width"), json.optInt("height"));
    }

    /** Track URLs come as an object, or as its JSON text (as AdIdea.toString writes them). */
    private static AdResponse.TrackUrls trackUrls(Object value) {
        JSONObject json = null;
        if (value instanceof JSONObject) {
            json = (JSONObject) value;
        } else if (value instanceof String && !TextUtils.isEmpty((String) value)) {
            try {
                json = new JSONObject((String) value);
            } catch (JSONException e) {
                json = null;
            }
        }
        if (json == null) {
            return null;
        }
        AdResponse.TrackUrls urls = new AdResponse.TrackUrls();
        // A missing array yields a null list; a present one yields a list, which may be empty.
        urls.setClickUrls(strings(json.optJSONArray("clickUrls")));
        urls.setImpUrls(strings(json.optJSONArray("impUrls")));
        urls.setVideoCompleteUrls(strings(json.optJSONArray("videoCompleteUrls")));
        urls.setVideoStartUrls(strings(json.optJSONArray("videoStartUrls")));
        urls.setSkipUrls(strings(json.optJSONArray("skipUrls")));
        urls.setExtraUrls(strings(json.optJSONArray("extraUrls")));
        return urls;
    }

    private static List<String> strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            String s = array.optString(i);
            // Empty entries are dropped, so ["", "u"] yields a one-element list.
            if (!TextUtils.isEmpty(s)) {
                list.add(s);
            }
        }
        return list;
    }

    /** The idea as JSON text (its fields under their own names), "" for null. */
    public static String idea2JsonString(XResponseEntity.XIdeaEntity idea) {
        return idea == null ? "" : idea.toString();
    }
}
