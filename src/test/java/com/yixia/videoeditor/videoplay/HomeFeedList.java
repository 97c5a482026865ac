/*
 * Builds a ListView of the home feed in a given activity for the player tests. The constructor
 * fetches the feed through FeedApi, sets the list as the content view, attaches a
 * SingleListAdapter with a minimal ListItemProvider, and runs the main looper so the rows lay out.
 * positionOf and row map a video's scid to its row view, scrolling the list when needed. The
 * static helpers fake a connected Wi-Fi network, count the play-list requests StandInServer saw
 * for a channel, and find the center ImageView of a controller.
 */
package com.yixia.videoeditor.videoplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.FeedApi;
import com.yixia.videoeditor.category.ui.singlelist.SingleListAdapter;
import com.yixia.videoeditor.category.ui.singlelist.callback.ListItemProvider;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.ui.view.NotLikeDialog;
import com.yixia.videoeditor.videoplay.callback.PlayerEventListener;
import com.yixia.videoeditor.videoplay.videoplayer.VideoPlayerBase;
import java.util.List;
import org.robolectric.shadows.ShadowNetworkInfo;
import stubs.server.Call;
import stubs.server.StandInServer;

/**
 * For the player tests: the stand-in's home feed (FeedApi.getRecommendFeed) shown in a list the
 * way CategoryFeedFragment2/4 show it, a SingleListAdapter whose rows are SingleChannelVideoRenderB
 * (player, its controller and the bottom bar). The fragment's part as the rows' list manager is
 * reduced to what the rows ask of it.
 */
public final class HomeFeedList {

    public final List<POFeed> feeds;
    public final ListView list;

    public HomeFeedList(Activity activity) {
        // The feed is fetched on the calling thread and the result list becomes the adapter's
        // data, so feeds and row positions share indexes.
        feeds = FeedApi.getRecommendFeed(activity, "up", 1, 0, System.currentTimeMillis(), 1).result;
        list = new ListView(activity);
        activity.setContentView(list);
        SingleListAdapter adapter = new SingleListAdapter(activity, feeds);
        // The adapter asks its list manager for callbacks, and Rows answers them with empty or
        // null ones.
        adapter.setListManager(new Rows());
        list.setAdapter(adapter);
        // Without idling, the ListView has no children yet and row() would find nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The position of the video's row. */
    public int positionOf(String scid) {
        for (int i = 0; i < feeds.size(); i++) {
            // Entries without a channel are skipped. An unknown scid fails the test with an
            // AssertionError instead of returning -1.
            if (feeds.get(i).channel != null && scid.equals(feeds.get(i).channel.scid)) {
                return i;
            }
        }
        throw new AssertionError("no row for " + scid);
    }

    /** The row's view, scrolled into sight when it is not. */
    public View row(int position) {
        // setSelection takes effect only after the looper runs. The child index is the position
        // minus the first visible position: position 5 with rows 3 to 6 visible gives child 2.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** On Wi-Fi, where the list preloads and the player plays without asking first. */
    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) VideoApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is connected, of type Wi-Fi with subtype 0, and marked available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Requests for the channel's play list that reached the stand-in. */
    public static int streamRequests(POChannel channel) {
        int count = 0;
        for (Call call : StandInServer.requests()) {
            // A request counts when the channel's stream_base ends with the request's path, so
            // stream_base is taken to end in the path the server saw.
            if (channel.stream_base.endsWith(call.path)) {
                count++;
            }
        }
        return count;
    }

    /** The play/pause/replay button in the middle of a player's controller. */
    public static View centerButton(ViewGroup controller) {
        for (int i = 0; i < controller.getChildCount(); i++) {
            // The exact class is compared instead of using instanceof, so ImageView subclasses are
            // passed over and the first plain ImageView is taken.
            if (controller.getChildAt(i).getClass() == ImageView.class) {
                return controller.getChildAt(i);
            }
        }
        throw new AssertionError("no center button");
    }

    /**
     * Rows keeps no state. Its player listener ignores start and stop, the menu, click and options
     * callbacks are null, and isEnabled2 is false.
     */
    private static class Rows implements ListItemProvider {
        @Override
        public PlayerEventListener getPlayInfo() {
            return new PlayerEventListener() {
                @Override
                public void onPlayStart(VideoPlayerBase player, int index) {
                }

                @Override
                public void onPlayStop(VideoPlayerBase player, int index) {
                }
            };
        }

        @Override
        public MoreMenuClickListener.MenuItemListener getPlayCallback() {
            return null;
        }

        @Override
        public View.OnClickListener getClickListener() {
            return null;
        }

        @Override
        public boolean isEnabled2() {
            return false;
        }

        @Override
        public NotLikeDialog.OnNotLikeSelectedListener getOptionsDialog() {
            return null;
        }
    }
}
