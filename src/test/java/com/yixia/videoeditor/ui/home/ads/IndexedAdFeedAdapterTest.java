/*
 * Checks IndexedAdFeedAdapter.mergeAds, which takes a feed list and a SparseArray of ad feeds
 * keyed by slot position and returns the merged list. adFeed builds each ad through createFeed
 * from a single idea and checks that it is typed as an owner ad carrying the idea's title. The
 * other helpers make plain feeds and read titles back so that whole orders can be compared. The
 * tests cover ordinary positive slots, the keys -2, -1 and 0, keys past the end, and empty or null
 * inputs.
 */
package com.yixia.videoeditor.ui.home.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.SparseArray;

import com.yixia.sdk.model.AdResponse;
import com.yixia.sdk.model.XResponseEntity;
import com.yixia.videoeditor.po.POFeed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Ad feeds merged into a feed list at their slot indexes, the way SdkAdLoader.filterAds does it:
 * each slot's ideas become a feed through createFeed and is put under the slot position, then
 * mergeAds places them into the list.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexedAdFeedAdapterTest {

    /**
     * JUnit creates a new test instance for every test, so each test gets its own adapter.
     */
    private final IndexedAdFeedAdapter adapter = new IndexedAdFeedAdapter();

    private POFeed adFeed(String title) {
        AdResponse.AdIdea idea = new AdResponse.AdIdea();
        idea.setIdeaTitle(title);
        idea.setSourceImgUrl("http://ad.example/" + title + ".jpg");
        List<XResponseEntity.XIdeaEntity> ideas = new ArrayList<>();
        ideas.add(idea);
        // createFeed takes a list of ideas; one idea here yields one feed.
        POFeed feed = adapter.createFeed(ideas);
        assertEquals(POFeed.FEED_TYPE_OWNER_AD, feed.type);
        assertEquals(title, feed.title);
        return feed;
    }

    private static POFeed feed(String title) {
        POFeed feed = new POFeed();
        feed.title = title;
        return feed;
    }

    private static List<POFeed> feeds(String... titles) {
        List<POFeed> list = new ArrayList<>();
        for (String title : titles) {
            list.add(feed(title));
        }
        return list;
    }

    private static List<String> titles(List<POFeed> list) {
        List<String> out = new ArrayList<>();
        for (POFeed feed : list) {
            out.add(feed.title);
        }
        return out;
    }

    @Test
    public void adsLandAtTheirPositionsAndEveryFeedStaysOnce() {
        List<POFeed> list = feeds("f1", "f2", "f3", "f4");
        POFeed ad1 = adFeed("ad1");
        POFeed ad3 = adFeed("ad3");
        SparseArray<POFeed> ads = new SparseArray<>();
        // The keys are put out of order, but SparseArray keeps its keys sorted, so the merge sees
        // 1 before 3 either way.
        ads.put(3, ad3);
        ads.put(1, ad1);

        List<POFeed> merged = adapter.mergeAds(list, ads);

        // Slot position k ends up as the k-th item (index k-1) of the merged list.
        assertEquals(Arrays.asList("ad1", "f1", "ad3", "f2", "f3", "f4"), titles(merged));
        // ad1 at key 1 takes index 0 and pushes f1 to index 1; ad3 at key 3 then takes index 2,
        // ahead of f2.
        assertSame(ad1, merged.get(0));
        assertSame(ad3, merged.get(2));
        // isad is 1 on the ads and 0 on the plain feeds.
        assertEquals(1, merged.get(0).isad);
        assertEquals(0, merged.get(1).isad);
    }

    @Test
    public void headTailBeyondAndZeroKeys() {
        SparseArray<POFeed> ads = new SparseArray<>();
        // With only two feeds, key 9 lies past the end, and it lands after tail.
        ads.put(-2, adFeed("head"));
        ads.put(-1, adFeed("tail"));
        ads.put(0, adFeed("zero"));
        ads.put(9, adFeed("beyond"));

        List<POFeed> merged = adapter.mergeAds(feeds("f1", "f2"), ads);

        // -2 goes first, -1 and keys past the end are appended, key 0 is dropped.
        assertEquals(Arrays.asList("head", "f1", "f2", "tail", "beyond"), titles(merged));
    }

    @Test
    public void noAdsOrNoFeeds() {
        List<POFeed> list = feeds("f1", "f2");
        // With no ads the same list object comes back, unchanged.
        assertSame(list, adapter.mergeAds(list, new SparseArray<POFeed>()));
        assertEquals(Arrays.asList("f1", "f2"), titles(list));

        SparseArray<POFeed> ads = new SparseArray<>();
        ads.put(5, adFeed("b"));
        ads.put(2, adFeed("a"));
        // With a null feed list the ads alone come back, in key order: a (key 2) and then b (key
        // 5), with no gaps.
        assertEquals(Arrays.asList("a", "b"), titles(adapter.mergeAds(null, ads)));
        // A null ad map with an empty feed list gives an empty list.
        assertEquals(Collections.<String>emptyList(), titles(adapter.mergeAds(new ArrayList<POFeed>(), null)));
    }
}
