/*
 * A plain Gson target for one search page. Gson fills the private fields by reflection, so the
 * field names must match the JSON keys, and the getters only hand the values back. user maps to
 * the Users page and channel to the Videos page; either may be null, and so may their lists or
 * specialUser when the JSON leaves them out.
 */
package com.yixia.videoeditor.ui.find.search.api;

import java.util.List;

/**
 * The "result" of v3Search.json (Gson form): one page of matching users and one page of matching
 * videos, as the res_content flag of the request asked for; a part that was not asked for stays
 * null.
 */
public class SearchResponse {

    private Users user;
    /**
     * Named channel to match its JSON key, although it holds the video results.
     */
    private Videos channel;

    public Users getUser() {
        return user;
    }

    public Videos getChannel() {
        return channel;
    }

    /**
     * A page of users. specialUser is the account whose name is the keyword itself, shown above the
     * results; currentCount is the number of users on this page.
     */
    public static class Users {
        private List<SearchUser> list;
        private SearchUser specialUser;
        private int currentCount;

        public List<SearchUser> getList() {
            return list;
        }

        public SearchUser getSpecialUser() {
            return specialUser;
        }

        public int getCurrentCount() {
            return currentCount;
        }
    }

    /** A page of videos; currentCount is the number of videos on this page. */
    public static class Videos {
        private List<SearchVideo> list;
        private int currentCount;

        public List<SearchVideo> getList() {
            return list;
        }

        public int getCurrentCount() {
            return currentCount;
        }
    }
}
