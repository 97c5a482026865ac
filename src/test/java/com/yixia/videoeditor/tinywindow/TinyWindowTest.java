package com.yixia.videoeditor.tinywindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.PlayStatsApi;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POVideoPlay;
import com.yixia.videoeditor.videoplay.HomeFeedList;
import com.yixia.videoeditor.videoplay.utils.VideoPlayerHolder;
import com.yixia.videoeditor.videoplay.videoplayer.MPVideoPlayer;
import com.yixia.videoeditor.videoplay.views.FullscreenTextureView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.StandInServer;

/**
 * The tiny floating window: a video playing in the home feed moves into it as the list does when
 * the row leaves the screen (VideoListFragment.showTinyWindow: TinyWindowManager.showTinyWindow
 * with the list's player), TinyWindowVideoPlayService shows it in a TinyWindowView over the
 * screen, and the window's close button (MPVideoPlayerControllerTiny) gives the video back to
 * the list and closes the window.
 */
@RunWith(RobolectricTestRunner.class)
public class TinyWindowTest {

    /**
     * Written by the create listener and read inside waitFor lambdas, hence volatile; null until a
     * MediaPlayer is created in the current test.
     */
    private volatile MediaPlayer mediaPlayer;
    private volatile ShadowMediaPlayer shadowPlayer;

    @Before
    public void setUp() {
        StandInServer.reset();
        HomeFeedList.onWifi();
        // The listener is global to ShadowMediaPlayer, so each setUp replaces it; when several
        // players are created, the last one created fills the fields.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                mediaPlayer = player;
                shadowPlayer = shadow;
            }
        });
    }

    @Test
    public void thePlayingVideoMovesIntoTheWindowAndBackWhenItCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HomeFeedList home = new HomeFeedList(activity);
        POChannel channel = home.feeds.get(0).channel;
        MPVideoPlayer listPlayer = (MPVideoPlayer) home.row(0).findViewById(R.id.videoplayer);
        // play() returns only once the list player reports playing, so the texture view read next
        // is the one already showing the video.
        play(listPlayer, channel);
        FullscreenTextureView video = listPlayer.getPlayerVideoTextureView();
        assertNotNull(video);

        // A copy of the windows present before the tiny window exists, so the later removeAll and
        // the final equality compare against a fixed list.
        List<View> screenWindows = new ArrayList<View>(windowViews());

        // the row scrolls away: the list hands its player to the tiny window
        assertSame(listPlayer, VideoPlayerHolder.getFullScreenPlayer());
        // A true result means the window was shown; the list player is then left with no texture
        // view, because that view moved with the video.
        assertTrue(TinyWindowManager.showTinyWindow(activity, listPlayer, channel, TinyWindowManager.tinyWindowSource,
                0, MPVideoPlayer.TINY_FROM_LIST));
        assertTrue(TinyWindowManager.isTinyWindowShowing);
        assertNull(listPlayer.getPlayerVideoTextureView());
        // Robolectric records started services but does not run them, so the recorded intent is
        // fed to a controller; create then startCommand follows the system's order, and idle lets
        // the service post its window.
        Intent start = Taps.startedService(VideoApplication.getInstance(), TinyWindowVideoPlayService.class);
        ServiceController<TinyWindowVideoPlayService> service = Robolectric
                .buildService(TinyWindowVideoPlayService.class, start).create().startCommand(0, 1);
        idle();
        assertSame(service.get(), TinyWindowVideoPlayService.getInstance());

        // the window over the screen holds a tiny player with the same video, still playing
        List<View> windows = new ArrayList<View>(windowViews());
        // Removing the earlier windows must leave exactly the one the service added.
        windows.removeAll(screenWindows);
        assertEquals(1, windows.size());
        MPVideoPlayer tiny = VideoPlayerHolder.getDetailPlayer();
        assertNotNull(tiny);
        assertTrue(tiny.isTinyWindowMode());
        // isInside climbs from the tiny player, so this proves the player sits inside the new
        // window and not in some other view tree.
        assertTrue(isInside(tiny, windows.get(0)));
        assertEquals(channel.scid, tiny.getPoChannel().scid);
        // The identical texture view object, not a new one, so the video surface moved without
        // being recreated; the shadow player is still STARTED.
        assertSame(video, tiny.getPlayerVideoTextureView());
        assertTrue(tiny.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowPlayer.getState());

        // the window's close button: the video goes back to the list's player, the window goes
        closeButton((ViewGroup) tiny.getController()).performClick();
        idle();
        assertFalse(TinyWindowManager.isTinyWindowShowing);
        assertNull(TinyWindowVideoPlayService.getInstance());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Equal to the first snapshot: the tiny window's view is gone and no other window was
        // added or removed.
        assertEquals(screenWindows, windowViews());
        assertNull(VideoPlayerHolder.getDetailPlayer());
        assertSame(video, listPlayer.getPlayerVideoTextureView());
        assertTrue(listPlayer.isPlaying());
    }

    @Test
    public void theWindowFollowsTheFingerThatDragsIt() {
        // No playing video is needed here; a bare service and an empty POChannel are enough to add
        // the window and move it.
        TinyWindowVideoPlayService service = Robolectric.buildService(TinyWindowVideoPlayService.class).create().get();
        TinyWindowView window = new TinyWindowView(service, new POChannel());
        window.addWindowView(0);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) windowViews().get(0).getLayoutParams();
        // These layout params are the same object that moveWindow later updates, so the reads
        // after the move see the new position.
        assertEquals(3, at.x);
        // the window sits at the bottom right: a finger moving 20 px left and up moves it away from that corner
        window.moveWindow(-20, -20);
        // Worked through: x goes from 3 to 23 for a move of -20, so the finger's delta is
        // subtracted, 3 - (-20) = 23; y ends at the same 23.
        assertEquals(23, at.x);
        assertEquals(23, at.y);
    }

    /** The row's play button; the device plays the video's address, showing a frame at once. */
    private void play(final MPVideoPlayer player, POChannel channel) throws InterruptedException {
        // The first entry of the play list for the channel's stream base is the address the player
        // will open.
        POVideoPlay address = PlayStatsApi.getPlayList(channel.stream_base).getList().get(0);
        // MediaInfo(15000, 300) describes a 15 000 ms video whose preparation takes 300 ms, which
        // is why the clock is later advanced by 300 ms; rendering start is reported 1 ms into
        // playback.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(15000, 300);
        media.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // The data source is rebuilt from the address parts, with the sign as the query, and must
        // match the string the player sets, or the shadow has no media registered for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address.scheme + address.host + address.path + "?"
                + address.sign), media);
        HomeFeedList.centerButton((ViewGroup) player.getController()).performClick();
        // PREPARING shows that the player has set the data source and begun preparing
        // asynchronously.
        Taps.waitFor("the media player preparing", () -> shadowPlayer != null
                && shadowPlayer.getState() == ShadowMediaPlayer.State.PREPARING);
        // the device reports the video's size while preparing (ShadowMediaPlayer does not)
        MediaPlayer.OnVideoSizeChangedListener sizes = ReflectionHelpers.getField(mediaPlayer,
                "mOnVideoSizeChangedListener");
        sizes.onVideoSizeChanged(mediaPlayer, 480, 480);
        // Advancing 300 ms covers the shadow's preparation delay, so the prepared callback and the
        // start that follows can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // the clock runs on, 10 ms a time, until the first frame shows
        Taps.waitFor("the player playing", () -> {
            // Each poll moves the clock 10 ms, so the rendering-start info scheduled 1 ms into
            // playback arrives within the first steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return player.isPlaying();
        });
    }

    /** The views the app has added to the window manager (windows of their own). */
    private static List<View> windowViews() {
        // The shadow of the application's window manager holds the list of views added to it as
        // windows.
        WindowManager wm = (WindowManager) VideoApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static boolean isInside(View view, View root) {
        // Climbs parents while they are Views and stops at the view root, whose parent is not a
        // View; a view outside root therefore yields false.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == root) {
                return true;
            }
        }
        return false;
    }

    /** The close button at the top right of the tiny window's controller (its last view). */
    private static View closeButton(ViewGroup tinyController) {
        // Relies on the controller placing the close button last; the instanceof check fails the
        // test if that layout changes.
        View last = tinyController.getChildAt(tinyController.getChildCount() - 1);
        assertTrue(last instanceof ImageView);
        return last;
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
