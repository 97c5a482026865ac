/*
 * Plays the first home-feed video on VideoDetailActivity1 through Robolectric's ShadowMediaPlayer.
 * setUp resets the server, registers a create listener that captures each MediaPlayer and its
 * shadow, and reports Wi-Fi. addMedia registers DURATION ms of media under the address built from
 * the channel's first play-list entry, and openDetail builds the screen and finds its
 * MPVideoPlayer. startPlaying drives prepare and start by advancing the main looper's clock. The
 * tests tap the controller, check its views and the shadow's state, and move the video into full
 * screen and back, and tearDown destroys the screen.
 */
package com.yixia.videoeditor.videoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.FeedApi;
import com.yixia.videoeditor.api.PlayStatsApi;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POVideoPlay;
import com.yixia.videoeditor.videoplay.videoplayer.MPVideoPlayer;
import com.yixia.videoeditor.videoplay.views.FullscreenTextureView;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.StandInServer;

/**
 * The video player (MPVideoPlayer over SystemPlayer, Android's MediaPlayer, which
 * ShadowMediaPlayer plays) on the detail screen (VideoDetailActivity1 / VideoDetailFragment), with
 * the first video of the stand-in's home feed: the play button fetches the video's play list
 * (stream.base) and plays its first address. The controller (MPVideoPlayerControllerBase) shows the
 * states; full screen (VideoFullManager) moves the video into a player over the whole window, and
 * its back button or the back key moves it back.
 */
@RunWith(RobolectricTestRunner.class)
public class MPVideoPlayerTest {

    /**
     * Length of the registered media in ms. The completion checks advance the clock by this much
     * in total.
     */
    private static final int DURATION = 15000;
    /**
     * Time in ms that the shadow spends preparing. startPlaying advances the clock by exactly this
     * amount to finish preparing.
     */
    private static final int PREPARE_DELAY = 300;

    /**
     * Kept so that tearDown can take down the screen the test built.
     */
    private ActivityController<VideoDetailActivity1> screen;
    // set on the media player's thread when the app makes one
    private volatile MediaPlayer mediaPlayer;
    /**
     * Written together with mediaPlayer by the create listener. A retry that makes a new
     * MediaPlayer replaces both fields, and the retry test relies on that.
     */
    private volatile ShadowMediaPlayer shadowPlayer;

    @Before
    public void setUp() {
        StandInServer.reset();
        // The create listener is registered through a static setter, so each test sets it again.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                mediaPlayer = player;
                shadowPlayer = shadow;
            }
        });
        // On Wi-Fi the play button starts playback without asking first.
        HomeFeedList.onWifi();
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // Runs only when openDetail was called, taking the lifecycle down in order.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void playsPausesAndCompletes() throws Exception {
        POChannel channel = feedChannel();
        addMedia(channel);
        MPVideoPlayer player = openDetail(channel);
        ViewGroup controller = (ViewGroup) player.getController();
        assertTrue(player.isIdle());
        assertTrue(HomeFeedList.centerButton(controller).isShown());

        startPlaying(player);
        assertTrue(shadowPlayer.isReallyPlaying());
        // The spinner hides after the first frame, signalled by the rendering-start info, and the
        // center button hides while the video plays.
        assertEquals(View.GONE, spinner(controller).getVisibility());
        assertEquals(View.GONE, HomeFeedList.centerButton(controller).getVisibility());

        // 5 s in, a tap shows the controls and the pause button pauses
        advance(5000);
        // A tap on the controller shows the controls, including the bottom bar.
        tap(controller);
        assertTrue(bottomBar(controller).isShown());
        HomeFeedList.centerButton(controller).performClick();
        assertTrue(player.isPaused());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowPlayer.getState());
        assertTrue(HomeFeedList.centerButton(controller).isShown());
        assertTrue(bottomBar(controller).isShown());

        // the play button goes on from there to the end
        HomeFeedList.centerButton(controller).performClick();
        assertTrue(player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowPlayer.getState());
        // 5000 ms already played plus 10000 ms more reaches DURATION = 15000 ms, where the shadow
        // completes playback.
        advance(DURATION - 5000);
        Taps.waitFor("the end of the video", player::isCompleted);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowPlayer.getState());
        assertTrue(HomeFeedList.centerButton(controller).isShown());
        // On completion the center button shows again while the bottom bar is hidden.
        assertEquals(View.GONE, bottomBar(controller).getVisibility());
    }

    @Test
    public void aSourceThePlayerCannotOpenShowsTheErrorAndItsRetryPlaysAgain() throws Exception {
        POChannel channel = feedChannel();
        // no media for the video's address yet: MediaPlayer.setDataSource fails
        MPVideoPlayer player = openDetail(channel);
        ViewGroup controller = (ViewGroup) player.getController();
        HomeFeedList.centerButton(controller).performClick();
        // With no registered media, setDataSource fails and the player switches to its error
        // state, which shows the player_error_retry text.
        Taps.waitFor("the error", player::isError);
        TextView error = errorText(controller);
        assertTrue(error.isShown());
        assertEquals(View.GONE, spinner(controller).getVisibility());
        assertEquals(View.GONE, HomeFeedList.centerButton(controller).getVisibility());

        // the media is there now; a tap on the error text fetches the address again and opens it
        addMedia(channel);
        // The failed MediaPlayer is remembered so the wait below can tell the new one from it.
        // Clearing the requests makes the play-list count start at zero.
        final MediaPlayer failed = mediaPlayer;
        StandInServer.clearRequests();
        error.performClick();
        assertTrue(player.isStarting());
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(spinner(controller).isShown());
        Taps.waitFor("the new media player preparing", () ->
                mediaPlayer != failed && shadowPlayer.getState() == ShadowMediaPlayer.State.PREPARING);
        // There is exactly one play-list request after clearRequests, so the retry fetched the
        // address once.
        assertEquals(1, HomeFeedList.streamRequests(channel));
    }

    @Test
    public void theFullScreenButtonMovesTheVideoOverTheWindowAndBack() throws Exception {
        POChannel channel = feedChannel();
        addMedia(channel);
        final MPVideoPlayer player = openDetail(channel);
        ViewGroup controller = (ViewGroup) player.getController();
        startPlaying(player);
        // The same texture view object must move between the players, which assertSame checks
        // later.
        FullscreenTextureView video = player.getPlayerVideoTextureView();
        assertNotNull(video);
        VideoDetailActivity1 activity = screen.get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);

        // the full-screen button of the controls
        tap(controller);
        fullScreenButton(controller).performClick();
        idle();
        // The full-screen player is looked up under the content view by its fixed id and must be
        // attached directly to content.
        MPVideoPlayer full = (MPVideoPlayer) content.findViewById(33797);
        assertNotNull(full);
        assertSame(content, full.getParent());
        assertTrue(full.isFullscreenMode());
        assertSame(video, full.getPlayerVideoTextureView());
        // The detail player gives up its texture view while the full-screen player holds it. The
        // shadow stays STARTED throughout, so playback is not restarted.
        assertNull(player.getPlayerVideoTextureView());
        assertTrue(full.isPlaying());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowPlayer.getState());

        // the back button of the full-screen controls: the video goes back to the detail player
        fullScreenBackButton((ViewGroup) full.getController()).performClick();
        idle();
        assertNull(content.findViewById(33797));
        assertSame(video, player.getPlayerVideoTextureView());
        assertTrue(player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowPlayer.getState());

        // the back key leaves full screen too, not the screen
        tap(controller);
        fullScreenButton(controller).performClick();
        idle();
        assertNotNull(content.findViewById(33797));
        // The back key is taken to leave full screen, so the activity does not finish.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertNull(content.findViewById(33797));
        assertSame(video, player.getPlayerVideoTextureView());
        // the media player's events reach the detail player again
        advance(DURATION);
        // Playback went on from its current position, so advancing a whole DURATION passes the end
        // no matter how much has already played.
        Taps.waitFor("the end of the video", player::isCompleted);
        assertTrue(HomeFeedList.centerButton(controller).isShown());
    }

    // ------------------------------------------------------------------ the app's paths

    /** The first video of the stand-in's home feed, as the home screen gets it. */
    private static POChannel feedChannel() {
        // Uses the same arguments as HomeFeedList, so both see the same first video.
        return FeedApi.getRecommendFeed(VideoApplication.getInstance(), "up", 1, 0, System.currentTimeMillis(), 1)
                .result.get(0).channel;
    }

    /**
     * The device can play the video's address (the first entry of its play list) for DURATION ms;
     * the first frame shows right after playback starts.
     */
    public static void addMedia(POChannel channel) {
        // Fetches the channel's play list and takes its first entry. The address is scheme + host
        // + path + "?" + sign, and it must equal the string the player hands to setDataSource for
        // the shadow to find this media.
        POVideoPlay play = PlayStatsApi.getPlayList(channel.stream_base).getList().get(0);
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(DURATION, PREPARE_DELAY);
        // Rendering-start info arrives 1 ms after playback begins. It is what lets startPlaying
        // see the player playing after advancing 10 ms.
        info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.scheme + play.host + play.path + "?" + play.sign),
                info);
    }

    /** The detail screen of the channel; returns its player. */
    private MPVideoPlayer openDetail(POChannel channel) {
        Intent intent = new Intent(VideoApplication.getInstance(), VideoDetailActivity1.class);
        intent.putExtra("channel", channel);
        screen = Robolectric.buildActivity(VideoDetailActivity1.class, intent).setup();
        // The first MPVideoPlayer found depth-first inside the detail layout is taken.
        MPVideoPlayer player = find(screen.get().findViewById(R.id.detail_player_layout), MPVideoPlayer.class);
        assertNotNull(player);
        // Checks that the player is bound to the channel passed in the intent.
        assertEquals(channel.scid, player.getPoChannel().scid);
        return player;
    }

    /** The play button: the address is fetched, the media player prepares and starts. */
    private void startPlaying(final MPVideoPlayer player) throws InterruptedException {
        ViewGroup controller = (ViewGroup) player.getController();
        HomeFeedList.centerButton(controller).performClick();
        assertTrue(player.isStarting());
        assertTrue(spinner(controller).isShown());
        // Preparing begins only after the address arrives, so the test polls until the create
        // listener has run and the shadow reports PREPARING.
        Taps.waitFor("the media player preparing", () ->
                shadowPlayer != null && shadowPlayer.getState() == ShadowMediaPlayer.State.PREPARING);
        // This must follow the PREPARING wait, because the size listener is read from the
        // MediaPlayer the app has just set up.
        reportVideoSize(mediaPlayer, 480, 480);
        // Advancing by exactly PREPARE_DELAY completes the shadow's prepare, after which the
        // player starts the media player.
        advance(PREPARE_DELAY);
        // prepared: the player starts the media player; the spinner stays until the first frame
        Taps.waitFor("the media player started", () -> shadowPlayer.getState() == ShadowMediaPlayer.State.STARTED);
        assertTrue(spinner(controller).isShown());
        // 10 ms passes the 1 ms rendering-start offset, after which the player reports playing.
        advance(10);
        Taps.waitFor("the player playing", player::isPlaying);
    }

    /** The device reports the video's size while preparing (ShadowMediaPlayer does not). */
    public static void reportVideoSize(MediaPlayer mediaPlayer, int width, int height) {
        // Reads the private listener field the app set on the MediaPlayer and calls it directly.
        // If the app has not set a listener yet, the call throws.
        MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField(mediaPlayer,
                "mOnVideoSizeChangedListener");
        listener.onVideoSizeChanged(mediaPlayer, width, height);
    }

    // ------------------------------------------------------------------ the controller's views

    private static ProgressBar spinner(ViewGroup controller) {
        return find(controller, ProgressBar.class);
    }

    /** The bottom bar: position, seek bar, duration and the full-screen button. */
    private static ViewGroup bottomBar(ViewGroup controller) {
        // Taken as the first LinearLayout in the controller's tree, so this lookup depends on the
        // layout order.
        return find(controller, LinearLayout.class);
    }

    private static View fullScreenButton(ViewGroup controller) {
        ViewGroup bar = bottomBar(controller);
        // The full-screen button is taken as the last child of the bottom bar.
        return bar.getChildAt(bar.getChildCount() - 1);
    }

    /** The back button at the start of the full-screen controller's top bar. */
    private static View fullScreenBackButton(ViewGroup fullScreenController) {
        for (int i = 0; i < fullScreenController.getChildCount(); i++) {
            // The first child whose exact class is LinearLayout is taken as the top bar, and its
            // first child as the back button.
            if (fullScreenController.getChildAt(i).getClass() == LinearLayout.class) {
                return ((ViewGroup) fullScreenController.getChildAt(i)).getChildAt(0);
            }
        }
        throw new AssertionError("no top bar");
    }

    private static TextView errorText(ViewGroup controller) {
        // Matched by the player_error_retry text. contentEquals is used because getText returns a
        // CharSequence.
        String text = controller.getContext().getString(R.string.player_error_retry);
        for (int i = 0; i < controller.getChildCount(); i++) {
            View child = controller.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return (TextView) child;
            }
        }
        throw new AssertionError("no error text");
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point, 50 ms apart, form a tap. Both events use the current
        // uptime as their down time.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    public static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked before its children, so a match at the root is returned.
        // Returns null when nothing in the tree matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ time

    private static void idle() {
        // Runs everything queued on the main looper now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(long millis) {
        // Moves the main looper's clock forward by millis and runs the delayed work that falls
        // due. This is what advances the shadow player's preparing and playback in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
