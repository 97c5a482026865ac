/*
 * Wraps an ad idea so it can travel with a serializable feed. Only the JSON text is serialized,
 * while the parsed SDK entity is transient and getIdea rebuilds it lazily. parseIdea turns empty
 * text or malformed JSON into null instead of throwing. POAdUser is a separate Gson holder for the
 * advertiser shown as the author.
 */
package com.yixia.videoeditor.po;

import com.yixia.sdk.loader.JsonParse;
import com.yixia.sdk.model.XResponseEntity;
import com.yixia.videoeditor.commom.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * An SDK ad idea kept with a feed or channel. The idea is held as its JSON text (from
 * JsonParse.idea2JsonString), so the feed stays serializable; the SDK entity is rebuilt from that
 * text (JsonParse.parseIdea) on first use, and again after the object has been deserialized.
 */
public class POIdea implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This field is final and not transient, so it is the only state that survives serialization.
     */
    private final String ideaJson;

    /**
     * Because this is transient, it is null after deserialization until getIdea parses the text
     * again.
     */
    private transient XResponseEntity.XIdeaEntity idea;

    public POIdea(String ideaJson) {
        this.ideaJson = ideaJson;
        // Parsed right away, so a new object needs no parse on its first read. A failure just
        // leaves null, and getIdea tries again.
        this.idea = parseIdea(ideaJson);
    }

    /**
     * The SDK entity used for click, exposure and video reports; null when the text was empty or
     * could not be read back.
     */
    public XResponseEntity.XIdeaEntity getIdea() {
        // A null result is not remembered, so text that cannot be read is parsed again on every
        // call.
        if (idea == null) {
            idea = parseIdea(ideaJson);
        }
        return idea;
    }

    private static XResponseEntity.XIdeaEntity parseIdea(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The JSONObject constructor throws JSONException on malformed text, which the catch
            // below turns into null.
            return JsonParse.parseIdea(new JSONObject(json), null);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The advertiser shown as the feed's author, read with Gson from the idea's ext JSON, e.g.
     * {"uid":"123","nickname":"name","avatar":"http://..."}.
     */
    public static class POAdUser implements Serializable {
        private static final long serialVersionUID = 1L;

        private String uid;
        private String nickname;
        private String avatar;

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
