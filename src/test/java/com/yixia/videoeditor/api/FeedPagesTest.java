package com.yixia.videoeditor.api;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.RadioButton;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.result.FeedResult;
import com.yixia.videoeditor.category.data.CategoryRepository;
import com.yixia.videoeditor.category.ui.CategoryFeedFragment2;
import com.yixia.videoeditor.category.ui.CategoryFeedFragment4;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.home.ui.HomeTabsFragment;
import com.yixia.videoeditor.po.POCategoryIndex;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.po.POTopic;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.Store;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedPagesTest {

    @Before
    public void setUp() {
        StandInServer.reset();
    }

    /** The store's videos with one of the topics (all when topics is null), newest first. */
    private static List<String> storeVideos(List<String> topics) {
        List<JsonObject> videos = new ArrayList<>();
        Store store = StandInServer.store();
        synchronized (store) {
            for (JsonElement v : store.list("videos")) {
                List<String> own = new ArrayList<>();
                for (JsonElement t : v.getAsJsonObject().getAsJsonArray("topics")) own.add(t.getAsString());
                // A video matches when it shares at least one topic with the filter. For example,
                // filter [a, b] keeps a video with topics [b, c] and drops one with [c].
                if (topics == null || !Collections.disjoint(topics, own)) videos.add(v.getAsJsonObject());
            }
        }
        // Sorted by createTime in descending order. Collections.sort is stable, so videos with the
        // same time keep their store order.
        Collections.sort(videos, new Comparator<JsonObject>() {
            @Override public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong());
            }
        });
        List<String> scids = new ArrayList<>();
        for (JsonObject v : videos) scids.add(v.get("scid").getAsString());
        return scids;
    }

    /** The videos of the feed items, in order (entries that open other screens left out). */
    private static List<String> scids(List<POFeed> items) {
        List<String> out = new ArrayList<>();
        // item.channel is read only for items of type channel, the ones that carry a video.
        for (POFeed item : items) if ("channel".equals(item.type)) out.add(item.channel.scid);
        return out;
    }

    @Test
    public void homeFeedAndACategoryShowTheStoreVideos() throws Exception {
        VideoApplication app = VideoApplication.getInstance();
        Store store = StandInServer.store();

        // the home screen's recommend feed (CategoryFeedFragment2)
        FeedResult home = FeedApi.getRecommendFeed(app, "up", 1, 0, System.currentTimeMillis(), 1);
        assertEquals(200, home.status);
        // The whole home feed must list every store video, newest first.
        assertEquals(storeVideos(null), scids(home.result));
        // and on its first page the entries that open a category, the masters' ranking and the live list
        List<String> slots = new ArrayList<>();
        for (POFeed item : home.result) if (!"channel".equals(item.type)) slots.add(item.type);
        // The non-video entries must appear in exactly this order on the first page.
        assertEquals(Arrays.asList("category", "mouth_list", "0"), slots);
        POFeed first = home.result.get(0);
        // The first item's fields are traced back to the store: ftitle from the video's title,
        // nick from the uploader's user record, and like_count from the number of likes rows for
        // that video.
        JsonObject video = store.find("videos", "scid", first.channel.scid);
        assertEquals(video.get("title").getAsString(), first.channel.ftitle);
        assertEquals(store.find("users", "suid", video.get("suid").getAsString()).get("nick").getAsString(),
                first.channel.nick);
        assertEquals(store.findAll("likes", "scid", first.channel.scid).size(), first.channel.like_count);

        // a category screen (CategoryFeedFragment3): the videos of its topics, and the topics
        JsonObject category = store.find("categories", "id", "1");
        List<String> topics = new ArrayList<>();
        for (JsonElement t : category.getAsJsonArray("topics")) topics.add(t.getAsString());
        FeedResult pets = ChannelTopicApi.getChannelFeed(app, 1, "", 1, "", 1);
        // catogoryName is the field's name as the result declares it.
        assertEquals(category.get("name").getAsString(), pets.catogoryName);
        assertEquals(storeVideos(topics), scids(pets.result));
        List<String> shownTopics = new ArrayList<>();
        for (POTopic t : pets.topics) shownTopics.add(t.stpid);
        // The category's topics come back in the same order as in its store record.
        assertEquals(topics, shownTopics);
    }

    @Test
    public void aChannelTabOfTheHomeScreenShowsItsCategorysVideos() throws Exception {
        // at start (SplashManager) the categories become the home screen's tabs (index_cate.json)
        new CategoryRepository().loadCategoryIndex();
        FragmentTabsActivity activity = Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();
        HomeTabsFragment home = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeTabsFragment) home = (HomeTabsFragment) f;
        }
        JsonObject category = StandInServer.store().find("categories", "id", "1");
        ViewGroup tabs = (ViewGroup) home.getView().findViewById(R.id.main_radio);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            // The tab is chosen by its label matching the category name and clicked directly, with
            // no touch events.
            if (tab.getText().toString().equals(category.get("name").getAsString())) tab.performClick();
        }
        // the tab's list (CategoryFeedFragment4, 1/recommend/cateChannel.json)
        CategoryFeedFragment4 channel = (CategoryFeedFragment4) home.getCurrentFragment();
        // The list loads in the background. This waitFor has no message, so if nothing arrives the
        // failure comes from the assert below.
        Taps.waitFor(() -> channel.getCount() > 0);
        List<String> topics = new ArrayList<>();
        for (JsonElement t : category.getAsJsonArray("topics")) topics.add(t.getAsString());
        List<POFeed> shown = new ArrayList<>();
        for (int i = 0; i < channel.getCount(); i++) shown.add(channel.getItem(i));
        assertEquals(storeVideos(topics), scids(shown));
    }

    @Test
    public void theInterestsPickedInTheGuideOrderTheCategories() throws Exception {
        // the guide's choice: Food, then Pets and hobbies
        PreferenceUtils.saveString("guideinterstsort", "{\"select\":[{\"categoryid\":2},{\"categoryid\":1}]}");
        CategoryRepository repository = new CategoryRepository();
        repository.loadCategoryIndex();
        List<Integer> order = new ArrayList<>();
        // loadCategoryIndex writes the sorted index to the cache_feed_types preference, and
        // parseCachedIndex reads it back in stored order.
        for (POCategoryIndex c : repository.parseCachedIndex(PreferenceUtils.getString("cache_feed_types", ""))) {
            order.add(c.category.categoryId);
        }
        // The -3 entry stays first, and the guide's picks follow in the chosen order, 2 then 1,
        // instead of their ids' order.
        assertEquals(Arrays.asList(-3, 2, 1), order);
    }

    @Test
    public void aPullOnTheHomeFeedPutsTheNewVideoOnTopOnce() throws Exception {
        FragmentTabsActivity activity = Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();
        HomeTabsFragment home = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeTabsFragment) home = (HomeTabsFragment) f;
        }
        CategoryFeedFragment2 feed = (CategoryFeedFragment2) home.getCurrentFragment();
        List<String> before = storeVideos(null);
        // before is taken from the store ahead of the wait, and the wait ends once at least that
        // many videos are shown.
        Taps.waitFor(() -> scids(items(feed)).size() >= before.size());
        assertEquals(before, scids(items(feed)));

        // a video published meanwhile, then a finger pulls the list down from its top
        Store store = StandInServer.store();
        // The copy and the add happen under the store's lock so the server never reads a
        // half-added record.
        synchronized (store) {
            // deepCopy keeps v1's own record unchanged. The copy gets a new scid and the current
            // time, so it sorts above every other video.
            JsonObject video = store.find("videos", "scid", "v1").deepCopy();
            video.addProperty("scid", "v4");
            video.addProperty("title", "Kites at dawn");
            video.addProperty("createTime", System.currentTimeMillis());
            store.add("videos", video);
        }
        Taps.pull(feed.getView().findViewById(android.R.id.list));
        // Waiting for more videos than before, then asserting exact equality, shows that v4 is on
        // top and appears only once, with no video repeated.
        Taps.waitFor(() -> scids(items(feed)).size() > before.size());
        assertEquals(storeVideos(null), scids(items(feed)));
    }

    /**
     * Reads the feed's items one by one through getCount and getItem, in display order.
     */
    private static List<POFeed> items(CategoryFeedFragment2 feed) {
        List<POFeed> shown = new ArrayList<>();
        for (int i = 0; i < feed.getCount(); i++) shown.add(feed.getItem(i));
        return shown;
    }
}
