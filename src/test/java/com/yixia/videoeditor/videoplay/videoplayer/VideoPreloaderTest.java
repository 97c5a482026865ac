package com.yixia.videoeditor.videoplay.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.yixia.plugin.RService;
import com.yixia.plugin.player.IPluginPlayerFactory;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.videoplay.HomeFeedList;
import com.yixia.videoeditor.videoplay.utils.IPreloader;
import com.yixia.videoeditor.videoplay.utils.PreloadManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import stubs.server.StandInServer;

/**
 * Preloading in the home feed: when the list comes to rest (CategoryFeedFragment2/4's
 * updateListFooter), VideoPreloader asks PreloadManager for the rows from the first visible one
 * on; it fetches each video's play list (stream.base) from the stand-in and hands the play address
 * to the player plug-in's preloader (IPreloader, from PlayerManager.createPreloader2). When the next
 * row's player then starts, MPVideoPlayer takes the preloaded address instead of fetching it again.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPreloaderTest {

    /** The player plug-in's preloader (the plug-in is not part of the app): keeps what it is given. */
    private final List<String> preloaded = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Volatile so the player captured by the create listener is seen by the polling check.
     */
    private volatile MediaPlayer mediaPlayer;

    @Before
    public void setUp() {
        StandInServer.reset();
        HomeFeedList.onWifi();
        // Records each MediaPlayer as it is created; the last one created is the one whose source
        // is checked.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                mediaPlayer = player;
            }
        });
        // what the player plug-in registers when it loads
        RService.get().register(IPluginPlayerFactory.class, new IPluginPlayerFactory() {
            @Override
            public Object createPlayer(Context context) {
                return null;
            }

            @Override
            public Object createPreloader() {
                // Every call makes a new preloader, but all of them add to and clear the same
                // preloaded list.
                return new IPreloader() {
                    @Override
                    public void addUrl(String url) {
                        preloaded.add(url);
                    }

                    @Override
                    public boolean isPreloadAvailable(String url) {
                        // True only for an address added exactly as given: the same file with a
                        // different sign query counts as not preloaded.
                        return preloaded.contains(url);
                    }

                    @Override
                    public void clearAll() {
                        preloaded.clear();
                    }
                };
            }
        });
    }

    @Test
    public void theNextVideosAreFetchedAheadAndTheNextPlayUsesThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HomeFeedList home = new HomeFeedList(activity);
        List<POFeed> feeds = home.feeds;
        ListView list = home.list;
        // From here the request log holds only what preloading fetches.
        StandInServer.clearRequests();

        // the list at rest at its top (no header rows)
        new VideoPreloader().preload(list.getFirstVisiblePosition(), list.getHeaderViewsCount(), feeds);
        // Waits for at least 3 and then asserts exactly 3, so a fourth address fails the test.
        Taps.waitFor("3 addresses preloaded", () -> preloaded.size() >= 3);
        assertEquals(3, preloaded.size());
        POChannel next = feeds.get(1).channel;
        // PreloadManager keys its cache by the row's stream_base.
        String address = PreloadManager.getInstance().getPlayUrl(next.stream_base);
        String file = StandInServer.store().find("videos", "scid", next.scid).get("stream").getAsString();
        // The preloaded address must be the stored stream file followed by a sign query.
        assertTrue(address, address.startsWith(file + "?sign="));
        assertTrue(preloaded.contains(address));
        // Preloading fetched the next row's play list exactly once.
        assertEquals(1, HomeFeedList.streamRequests(next));

        // the next row's play button: the preloaded address plays, nothing is fetched again
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), new ShadowMediaPlayer.MediaInfo(9000, 100));
        // From here any stream request would mean the address was fetched again.
        StandInServer.clearRequests();
        View row = home.row(1);
        MPVideoPlayer player = (MPVideoPlayer) row.findViewById(R.id.videoplayer);
        HomeFeedList.centerButton((ViewGroup) player.getController()).performClick();
        // The player must report that it took the preloaded address.
        assertTrue(player.isPreloading());
        Taps.waitFor("the media player's source", () -> mediaPlayer != null && shadowOf(mediaPlayer).getDataSource() != null);
        assertEquals(DataSource.toDataSource(address), shadowOf(mediaPlayer).getDataSource());
        assertEquals(0, HomeFeedList.streamRequests(next));
        // Playing consumes the cached address: the entry for that stream_base is gone afterwards.
        assertNull(PreloadManager.getInstance().getPlayUrl(next.stream_base));
    }

    @Test
    public void comingToRestTwoRowsLowerDropsTheTwoOldestAddresses() throws Exception {
        // Drops the singleton so this test starts with an empty cache, not the first test's
        // addresses.
        PreloadManager.instance = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<POFeed> feeds = new HomeFeedList(activity).feeds;
        VideoPreloader preloader = new VideoPreloader();
        preloader.preload(0, 0, feeds);
        Taps.waitFor("3 addresses preloaded", () -> preloaded.size() >= 3);

        // Resting at row 2 instead of row 0 drops the addresses of rows 0 and 1 and keeps row 2's.
        preloader.preload(2, 0, feeds);
        assertNull(PreloadManager.getInstance().getPlayUrl(feeds.get(0).channel.stream_base));
        assertNull(PreloadManager.getInstance().getPlayUrl(feeds.get(1).channel.stream_base));
        assertNotNull(PreloadManager.getInstance().getPlayUrl(feeds.get(2).channel.stream_base));
    }
}
