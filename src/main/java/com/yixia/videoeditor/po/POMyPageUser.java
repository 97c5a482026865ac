/*
 * Builds a page header from up to two JSON objects. With a separate user object, the user comes
 * from it and only relation is taken from the header. Otherwise the header itself is read as the
 * user. When both are null, user and shopWindow stay null.
 */
package com.yixia.videoeditor.po;

import org.json.JSONObject;

/**
 * A user's page header: the user (in its own object, or the header itself when there is none)
 * and the optional shop window under "shopWindow".
 */
public class POMyPageUser {

    public POUser user;
    public POShopWindow shopWindow;

    public POMyPageUser(JSONObject header, JSONObject userObj) {
        if (userObj != null) {
            user = new POUser(userObj);
            if (header != null) {
                // The fallback is the relation POUser already read, so a header without "relation"
                // keeps that value.
                user.relation = header.optInt("relation", user.relation);
            }
        } else if (header != null) {
            user = new POUser(header);
        }
        JSONObject shop = header != null ? header.optJSONObject("shopWindow") : null;
        if (shop != null) {
            shopWindow = new POShopWindow(shop);
        }
    }
}
