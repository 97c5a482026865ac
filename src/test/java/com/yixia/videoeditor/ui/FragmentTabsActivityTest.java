/*
 * Exercises FragmentTabsActivity and the screens it leads to under Robolectric with native
 * graphics, with StandInServer reset before each test. Most tests reach a later start through
 * startAgain, which clears the first-install flag. They drive the UI through helpers: tap requires
 * a bottom tab to be shown, sized and labelled before it clicks it and then runs the main looper;
 * assertShown waits until a single visible fragment sits in the content frame; shows and row
 * search the view tree for text; drawsRed renders a view into a bitmap. Robolectric only records
 * the activities and services the app starts, so each test builds the next screen or service from
 * the recorded intent and goes on there.
 */
package com.yixia.videoeditor.ui;

import static com.yixia.videoeditor.Taps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.videoeditor.cropmageview.CropImage;
import com.yixia.mprecord.editvideo.ui.MpRecordEditVideoActivity;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.TestVideoApplication;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.misc.Placeholder;
import com.yixia.videoeditor.cachevideo.presenter.CacheManager;
import com.yixia.videoeditor.cachevideo.ui.CacheVideoActivity;
import com.yixia.videoeditor.category.ui.CategoryRankActivity;
import com.yixia.videoeditor.commom.download.DownLoadService;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.detail.adapter.DetailAdapter;
import com.yixia.videoeditor.detail.model.VideoTitleItem;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.detail.ui.VideoDetailFragment;
import com.yixia.videoeditor.friend.ui.FriendIndexActivity;
import com.yixia.videoeditor.guide.GuideFragment;
import com.yixia.videoeditor.home.ui.HomeTabsFragment;
import com.yixia.videoeditor.message.ui.CategoryActivity;
import com.yixia.videoeditor.my.ui.FragmentMy;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.my.ui.ProfileModifyActivity;
import com.yixia.videoeditor.my.ui.SimpleWebView;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.privatemessage.ui.PrivateMessageActivity;
import com.yixia.videoeditor.service.MessageService;
import com.yixia.videoeditor.service.UMengPushIntentService;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;
import com.yixia.videoeditor.ui.home.AttentionFragment;
import com.yixia.videoeditor.ui.upload.DraftActivity;
import com.yixia.videoeditor.videoplay.HomeFeedList;
import com.yixia.videoeditor.videoplay.MPVideoPlayerTest;
import com.yixia.videoeditor.videoplay.videoplayer.MPVideoPlayer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInServer;

/**
 * The main screen (FragmentTabsActivity) from the program's start: what it shows and opens; its
 * bottom tabs each show a word and a tap shows that tab's page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentTabsActivityTest {

    @Before
    public void setUp() {
        // Every test starts from the same server seed, so counts, nicknames and store lookups
        // below can be fixed values.
        StandInServer.reset();
    }

    /** The main screen as a start after the first one opens it. */
    static FragmentTabsActivity startAgain() {
        // The flag is cleared before setup, so this start skips the GuideFragment that
        // aFreshInstallShowsTheIntroduction sees.
        PreferenceUtils.setFirstInstall(false);
        return Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();
    }

    @Test
    public void aFreshInstallShowsTheIntroduction() {
        // startAgain is not used here, so the first-install flag stays as a fresh test leaves it
        // and this start takes the introduction path.
        FragmentTabsActivity activity = Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.introducefragment_group) instanceof GuideFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.introducefragment_group).getVisibility());
        // shown once: the next start goes to the feed
        assertFalse(PreferenceUtils.isFirstInstall());
    }

    @Test
    public void theUnreadTotalShowsOnTheMainScreen() throws Exception {
        TestVideoApplication.signIn();
        FragmentTabsActivity activity = startAgain();
        // the reminder counts the main screen asks for (MessageService), fetched as it fetches them
        Intent started = Taps.startedService(activity, MessageService.class);
        // handleIntent runs the service's work on the test thread; idling the main looper
        // afterwards delivers the counts to the badge.
        Robolectric.buildIntentService(MessageService.class, started).handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        // u1 in the seed: 2 fans, 2 likes and 2 comments from others on its videos, 2 system
        // messages and 2 unread private messages
        TextView badge = (TextView) activity.findViewById(R.id.bottom_my_tip_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Worked sum from the seed: 2 fans + 2 likes + 2 comments + 2 system messages + 2 private
        // messages = 10.
        assertEquals("10", badge.getText().toString());
    }

    @Test
    public void aPushReceivedOpensItsScreen() throws Exception {
        TestVideoApplication.signIn();
        // a later start: the introduction was shown and the first start's device check is done
        PreferenceUtils.setFirstInstall(false);
        // Stores true under "device_chackH5" / "is_activity", the values that mark the first
        // start's device check as done.
        PreferenceUtils.putBoolean(VideoApplication.getInstance(), "device_chackH5", "is_activity", true);
        UMengPushIntentService service = Robolectric.buildService(UMengPushIntentService.class).create().get();
        JSONObject body = new JSONObject().put("title", "Ben").put("text", "Ben sent you a message")
                .put("custom", new JSONObject().put("type", 29).put("action", "u2").put("taskid", "t1").put("notifyId", "7").toString());
        service.onMessage(service, new Intent().putExtra("body",
                new JSONObject().put("msg_id", "m1").put("display_type", "custom").put("body", body).toString()));

        // the notification's tap opens the app (the splash, then the main screen), which opens the talk with the sender
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // contentIntent is a PendingIntent; its shadow returns the Intent it wraps, which is the
        // first screen to build.
        Intent talk = shadowOf(shadowOf(notifications).getNotification(7).contentIntent).getSavedIntent();
        // Each pass builds the screen the current intent names, with that intent, and takes the
        // next activity it starts. The loop stops at PrivateMessageActivity or after three
        // screens, which covers the splash and the main screen before the talk.
        for (int screens = 0; screens < 3 && !PrivateMessageActivity.class.getName().equals(talk.getComponent().getClassName()); screens++) {
            final Activity screen = Robolectric.buildActivity(
                    Class.forName(talk.getComponent().getClassName()).asSubclass(Activity.class), talk).setup().get();
            // A screen may start the next one only after its looper or worker threads run, so the
            // test waits until a start is recorded.
            waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            talk = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(PrivateMessageActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals("u2", talk.getStringExtra("suid"));
    }

    @Test
    public void aLinkWithTheAppsSchemeReachesItsScreen() {
        PreferenceUtils.setFirstInstall(false);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("miaopai://open?type=0&scid=v1"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the link against the manifest's intent filters, as the system does, shows
        // which activity declares the scheme.
        ResolveInfo handler = VideoApplication.getInstance().getPackageManager().resolveActivity(link, 0);
        assertEquals(FragmentTabsActivity.class.getName(), handler.activityInfo.name);

        // Robolectric does not route the intent by itself, so the resolved component is set on the
        // intent before the activity is built with it.
        link.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        FragmentTabsActivity activity = Robolectric.buildActivity(FragmentTabsActivity.class, link).setup().get();
        // type=0 with scid=v1 must open VideoDetailActivity1 carrying that scid.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity1.class.getName(), detail.getComponent().getClassName());
        assertEquals("v1", detail.getStringExtra("scid"));
    }

    @Test
    public void aLinkThatImportsAVideoOpensItsCopyInTheEditor() throws Exception {
        PreferenceUtils.setFirstInstall(false);
        TestVideoApplication.signIn();
        File video = new File(VideoApplication.getInstance().getExternalFilesDir(null), "clip.mp4");
        // Three known bytes make the editor's copy easy to compare. The path is passed through
        // Uri.encode because it contains slashes.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("miaopai://open?type=25&videoPath=" + Uri.encode(video.getPath())));

        FragmentTabsActivity activity = Robolectric.buildActivity(FragmentTabsActivity.class, link).setup().get();
        Intent edit;
        // The activity may start other screens first, so recorded starts are read in turn until
        // one names the editor.
        do {
            edit = shadowOf(activity).getNextStartedActivity();
        } while (!MpRecordEditVideoActivity.class.getName().equals(edit.getComponent().getClassName()));
        // EXTRA_OUTPUT names the copy handed to the editor; its bytes must equal the source file's
        // bytes.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(edit.getStringExtra(MediaStore.EXTRA_OUTPUT)).toPath()));
    }

    @Test
    public void aVideoCachedFromTheFeedIsOnTheCachePage() throws Exception {
        TestVideoApplication.signIn();
        HomeFeedList.onWifi();
        // room for it: caching needs 200 MB free (blocks of 4 KB)
        ShadowStatFs.registerStats(VideoApplication.getInstance().getBaseDirectory(), 100000, 100000, 100000);
        // the system's part: the download service the app started runs
        Intent started = shadowOf(VideoApplication.getInstance()).getNextStartedService();
        // The application itself started DownLoadService before any screen exists, so it is the
        // next recorded service. It is run here with start flags 0 and start id 1.
        assertEquals(DownLoadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownLoadService.class, started).create().startCommand(0, 1);
        final FragmentTabsActivity activity = startAgain();
        // The cache mark is part of a feed row, so the test waits until the feed has loaded and
        // inflated one.
        waitFor(() -> activity.findViewById(R.id.video_cache_layout) != null);
        // the first download fails (server 500); on the cache page a tap on the row's mark retries it
        StandInServer.failNext("gslb.videoapp.example", "/stream/v3.mp4", 500);
        Taps.tap(activity.findViewById(R.id.video_cache_layout));
        // The test waits until the first cache entry's download_status is 4 before it opens the
        // cache page.
        waitFor(() -> CacheManager.getCacheChannels().get(0).download_status == 4);
        final CacheVideoActivity cache = Robolectric.buildActivity(CacheVideoActivity.class).setup().get();
        waitFor(() -> shows(cache.getWindow().getDecorView(), "Noodles at midnight"));
        // A tap on the row's status mark retries the download; the confirmation dialog comes
        // first, as the comment below explains.
        Taps.tap(cache.findViewById(R.id.cachevideo_statusfalg));
        // the page still counts the network the app started on (mobile data) and asks first
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.cachevideo_go));

        // the first row's video (v3) is downloaded whole, as the stand-in serves its stream
        final byte[] served;
        // The expected bytes come from the same stream the retried download fetches.
        try (InputStream in = new URL("http://gslb.videoapp.example/stream/v3.mp4").openStream()) {
            served = in.readAllBytes();
        }
        // The cache file is named by the video's scid plus ".mp4".
        final File cached = new File(VideoApplication.getInstance().getVideoCacheDir(), "v3.mp4");
        waitFor(() -> cached.length() >= served.length);
        assertArrayEquals(served, Files.readAllBytes(cached.toPath()));

        // The row and the count label update after the download ends, so both texts are waited for
        // together.
        waitFor(() -> shows(cache.getWindow().getDecorView(), "Noodles at midnight")
                && shows(cache.getWindow().getDecorView(), "Cached videos: 1"));
        assertTrue(shows(cache.getWindow().getDecorView(), "Noodles at midnight"));
        assertTrue(shows(cache.getWindow().getDecorView(), "Cached videos: 1"));
        // the list holds it once
        ListView rows = (ListView) cache.findViewById(android.R.id.list);
        // The adapter's count includes header and footer views; subtracting them leaves data rows.
        // The result 1 shows the retried video is not listed twice.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

        // Edit -> Delete all -> OK frees the cached file
        Taps.tap(cache.findViewById(R.id.titleRight));
        Taps.tap(cache.findViewById(R.id.edited_deleteall));
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.cachevideo_go));
        // Deletion and the label's update run asynchronously, so both are polled until the file is
        // gone and the count reads 0.
        waitFor(() -> !cached.exists() && shows(cache.getWindow().getDecorView(), "Cached videos: 0"));
        assertFalse(cached.exists());
        assertTrue(shows(cache.getWindow().getDecorView(), "Cached videos: 0"));
    }

    /** Whether a view under root shows the text. */
    static boolean shows(View root, String text) {
        // Depth-first search for an exact match of a TextView's whole text. Visibility is not
        // checked, so hidden views also match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void tappingAFeedRowShowsItsDetailPage() throws Exception {
        // The Wi-Fi state is set before the screen is built, so the feed and the player start
        // under it.
        HomeFeedList.onWifi();
        final FragmentTabsActivity activity = startAgain();
        // findViewById returns the first match in tree order, which is the first feed row once the
        // list is inflated.
        waitFor(() -> activity.findViewById(R.id.list_ripple_holder) != null);
        activity.findViewById(R.id.list_ripple_holder).performClick();

        VideoDetailFragment detail = VideoDetailFragment.from(activity);
        assertTrue(detail.isDetailShowing());
        // the newest video of the stand-in's store is the first row
        String title = null;
        RecyclerView list = (RecyclerView) detail.getView().findViewById(R.id.detail_list);
        // If several VideoTitleItems are present, the last one wins.
        for (Placeholder item : ((DetailAdapter) list.getAdapter()).getItems()) {
            if (item instanceof VideoTitleItem) {
                title = ((VideoTitleItem) item).title;
            }
        }
        assertEquals("Noodles at midnight", title);

        // its video plays; Back closes the page over the feed
        final MPVideoPlayer player = MPVideoPlayerTest.find(detail.getView(), MPVideoPlayer.class);
        MPVideoPlayerTest.addMedia(player.getPoChannel());
        final MediaPlayer[] media = new MediaPlayer[1];
        // The create listener captures the MediaPlayer the video player makes; a one-element array
        // lets the lambda store it.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> media[0] = created);
        HomeFeedList.centerButton((ViewGroup) player.getController()).performClick();
        waitFor("the media player preparing", () -> media[0] != null
                && shadowOf(media[0]).getState() == ShadowMediaPlayer.State.PREPARING);
        // Reporting a 480x480 size and then advancing the looper's clock 300 ms runs the posted
        // steps that move the player from PREPARING to STARTED.
        MPVideoPlayerTest.reportVideoSize(media[0], 480, 480);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor("the media player started", () -> shadowOf(media[0]).getState() == ShadowMediaPlayer.State.STARTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        waitFor("the first video playing", player::isPlaying);
        // Back must close only the detail page over the feed, leaving the activity unfinished.
        activity.onBackPressed();
        assertFalse(detail.isDetailShowing());
        assertFalse(activity.isFinishing());

        // the second row's page plays its own video: the play button fetches that video's address
        final View firstRow = activity.findViewById(R.id.list_ripple_holder);
        View feed = firstRow;
        while (!(feed instanceof ListView)) {
            feed = (View) feed.getParent();
        }
        for (int i = 0; i < ((ListView) feed).getChildCount(); i++) {
            View row = ((ListView) feed).getChildAt(i).findViewById(R.id.list_ripple_holder);
            if (row != null && row != firstRow) {
                row.performClick();
                break;
            }
        }
        assertTrue(detail.isDetailShowing());
        assertEquals("v2", player.getPoChannel().scid);
        // Requests are cleared first so that streamRequests counts only what this tap sends;
        // exactly one fetch is expected.
        StandInServer.clearRequests();
        HomeFeedList.centerButton((ViewGroup) player.getController()).performClick();
        waitFor("the second video's address fetched", () -> HomeFeedList.streamRequests(player.getPoChannel()) == 1);
    }

    /**
     * The feed's category entry opens CategoryActivity, whose rank row opens the category's ranking:
     * the signed-in user's own row shows no follow button, and "How to get on the list" opens its page.
     */
    @Test
    public void aCategoryEntryOfTheFeedShowsItsRankRowWhichOpensTheRanking() throws Exception {
        TestVideoApplication.signIn();
        final FragmentTabsActivity activity = startAgain();
        waitFor(() -> activity.findViewById(R.id.list_ripple_holder) != null);
        // The row's grandparent is taken as the feed ListView, which ties the test to the current
        // row layout.
        ListView list = (ListView) activity.findViewById(R.id.list_ripple_holder).getParent().getParent();
        int at = 0;
        // Scans adapter positions up to the first POFeed whose type is "category".
        while (!(list.getItemAtPosition(at) instanceof POFeed && "category".equals(((POFeed) list.getItemAtPosition(at)).type))) {
            at++;
        }
        // setSelection scrolls that item into view and idle lays it out. The child index is the
        // adapter position minus the first visible one, for example position 5 with 3 first
        // visible gives child 2.
        list.setSelection(at);
        idle();
        list.getChildAt(at - list.getFirstVisiblePosition()).findViewById(R.id.topic_bg).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        final CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, opened).setup().get();
        final View rankRow = category.findViewById(R.id.rank_user_include);
        waitFor(rankRow::isShown);
        Taps.tap(rankRow.findViewById(R.id.title));

        Intent rank = shadowOf(category).getNextStartedActivity();
        assertEquals(CategoryRankActivity.class.getName(), rank.getComponent().getClassName());
        final CategoryRankActivity ranking = Robolectric.buildActivity(CategoryRankActivity.class, rank).setup().get();
        assertTrue(shows(ranking.getWindow().getDecorView(), "Pets and hobbies"));
        waitFor(() -> shows(ranking.getWindow().getDecorView(), "Ana"));
        assertTrue(shows(ranking.getWindow().getDecorView(), "Ana"));
        // The signed-in user's own row in the ranking has a hidden relation button, so the user
        // cannot follow themselves.
        assertFalse(ranking.findViewById(R.id.relation).isShown());

        Taps.tap(ranking.findViewById(R.id.titleRightTextView));
        Intent howTo = shadowOf(ranking).getNextStartedActivity();
        assertEquals(SimpleWebView.class.getName(), howTo.getComponent().getClassName());
        // The page address carries the signed-in user's token.
        assertEquals("https://m.videoapp.example/v2_index/tobe_talent?token=token-u1", howTo.getStringExtra("url"));
    }

    @Test
    public void tappingTheBottomTabsSwitchesThePage() throws Exception {
        FragmentTabsActivity activity = startAgain();
        assertShown(activity, HomeTabsFragment.class);

        tap(activity, R.id.bottom_friend_lay);
        assertShown(activity, AttentionFragment.class);
        tap(activity, R.id.bottom_my_lay);
        assertShown(activity, FragmentMy.class);
        tap(activity, R.id.bottom_feed_lay);
        assertShown(activity, HomeTabsFragment.class);
    }

    @Test
    public void theFriendsFeedsTitleButtonOpensTheFriendIndexWhereAnInvitePostsToWeibo() throws Exception {
        TestVideoApplication.signIn();
        // The Friends tab shows the feed only for a saved user, so signIn alone is not enough
        // here.
        VideoApplication.getInstance().saveUser(); // as a sign-in keeps it: the Friends tab shows the feed
        FragmentTabsActivity activity = startAgain();
        tap(activity, R.id.bottom_friend_lay);
        View page = assertShown(activity, AttentionFragment.class);

        Taps.tap(page.findViewById(R.id.titleRightTextView));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FriendIndexActivity.class.getName(), opened.getComponent().getClassName());
        final FriendIndexActivity index = Robolectric.buildActivity(FriendIndexActivity.class, opened).setup().get();
        final ViewGroup list = (ViewGroup) index.findViewById(android.R.id.list);
        // Dora, u1's Weibo friend in the seed, has no account: her row offers "Invite"
        waitFor(() -> row(list, "Dora") != null);
        Taps.tap(row(list, "Dora").findViewById(R.id.status));
        waitFor(() -> index.getString(R.string.toast_invite_ok).equals(ShadowToast.getTextOfLatestToast()));
        // The expected status is "@" and the nickname, then the invite text and the web address
        // strings joined with no separator, as stored for suid u1.
        assertEquals("@Dora " + index.getString(R.string.invite_text3) + index.getString(R.string.miaopai_web_url),
                StandInServer.store().find("weiboPosts", "suid", "u1").get("status").getAsString());
    }

    /** The list's row showing the nickname, or null. */
    private static View row(ViewGroup list, String nickname) {
        // Only attached children are searched, so rows scrolled out of the list are not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_nickname);
            if (name != null && nickname.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theMyTabOpensWithTheUserAndItsEntries() throws Exception {
        TestVideoApplication.signIn();
        FragmentTabsActivity activity = startAgain();

        tap(activity, R.id.bottom_my_lay);
        View page = assertShown(activity, FragmentMy.class);
        // the nickname comes from the stand-in's profile of u1, not from the sign-in
        TextView nickname = (TextView) page.findViewById(R.id.nickname);
        // getText returns a CharSequence, so contentEquals compares it without converting it to a
        // String.
        waitFor("the profile's nickname", () -> "Ana".contentEquals(nickname.getText()));
        assertEquals("Ana", nickname.getText().toString());
        // Each entry must be shown, sized and labelled, the same check tap applies to the bottom
        // tabs.
        for (int id : new int[]{R.id.my_messages, R.id.my_private_messages, R.id.my_rewards, R.id.my_drafts,
                R.id.my_cached_videos, R.id.my_settings}) {
            assertTappable(page.findViewById(id));
        }
        // "Get verified" opens the talent verification page
        TextView verify = (TextView) page.findViewById(R.id.daren);
        assertEquals("Get verified", verify.getText().toString());
        Taps.tap(verify);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(InternalBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://m.videoapp.example/v2_index/certificate?token=token-u1", browser.getStringExtra("url"));
    }

    @Test
    public void anIntentToTheDraftsShowsTheMyTabAndOpensTheDraftsOnce() throws Exception {
        TestVideoApplication.signIn();
        PreferenceUtils.setFirstInstall(false);
        // The controller is kept so that a new intent can be delivered to the same running
        // activity.
        ActivityController<FragmentTabsActivity> controller = Robolectric.buildActivity(FragmentTabsActivity.class).setup();
        FragmentTabsActivity activity = controller.get();
        tap(activity, R.id.bottom_my_lay);
        tap(activity, R.id.bottom_feed_lay);
        // Drains the starts recorded so far, so the checks below see only what the new intent
        // causes.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }

        // as the publish screen's "saved to drafts" sends it
        controller.newIntent(new Intent(activity, FragmentTabsActivity.class).putExtra("to", "FragmentDraft"));
        // The new intent is handled on the main looper, so it is run before the tab is checked.
        idle();
        assertShown(activity, FragmentMy.class);
        assertEquals(DraftActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // No second start follows, which is the "once" in the test's name.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theMyTabChangesTheAvatarToAnUploadedPicture() throws Exception {
        TestVideoApplication.signIn();
        FragmentTabsActivity activity = startAgain();
        tap(activity, R.id.bottom_my_lay);
        Taps.tap(assertShown(activity, FragmentMy.class).findViewById(R.id.user_info_layout));
        final MyPage page = Robolectric.buildActivity(MyPage.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(() -> shows(page.getWindow().getDecorView(), "Ana"));
        Taps.tap(page.findViewById(R.id.edit_icon));
        ProfileModifyActivity profile = Robolectric.buildActivity(ProfileModifyActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();

        // the picture picked from the gallery: a small red square
        File picked = new File(profile.getCacheDir(), "red.png");
        // A 40x40 PNG filled with red is written to the cache directory; the profile reads it
        // through the file Uri.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Taps.tap(profile.findViewById(R.id.profile_icon));
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.reset_abum));
        // The pick's result is answered against the intent the profile started, as the gallery
        // would return it.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent cropping = shadowOf(profile).getNextStartedActivity();
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropping).setup().get();
        Taps.tap(crop.findViewById(R.id.crop_save));
        // The crop screen's own result code and intent are passed back to the profile as its
        // activity result.
        shadowOf(profile).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // u1's icon in the stand-in's store is the new address, which serves the red picture
        waitFor(() -> StandInServer.store().find("users", "suid", "u1").get("icon").getAsString().contains("/icon/u1-"));
        // The icon address is read again after the wait, because the store is only updated
        // asynchronously after the upload.
        String icon = StandInServer.store().find("users", "suid", "u1").get("icon").getAsString();
        assertTrue(icon, icon.contains("/icon/u1-"));
        Bitmap served;
        try (InputStream in = new URL(icon).openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        // The middle pixel is checked with margins (red above 240, green and blue below 16) so
        // that scaling and compression still pass.
        int middle = served.getPixel(served.getWidth() / 2, served.getHeight() / 2);
        assertTrue(Color.red(middle) > 240 && Color.green(middle) < 16 && Color.blue(middle) < 16);
        // The current user's icon updates asynchronously after the server accepts the upload.
        waitFor(() -> icon.equals(VideoApplication.getCurrentUser().icon));
        assertEquals(icon, VideoApplication.getCurrentUser().icon);

        // Back: the own page, and then the my tab, draw the new picture
        profile.onBackPressed();
        final View pageIcon = page.findViewById(R.id.icon_header);
        // drawsRed needs a laid-out view, because Bitmap.createBitmap throws on a zero width or
        // height.
        waitFor(() -> drawsRed(pageIcon));
        assertTrue(drawsRed(pageIcon));
        page.onBackPressed();
        final View tabIcon = assertShown(activity, FragmentMy.class).findViewById(R.id.icon_header);
        waitFor(() -> drawsRed(tabIcon));
        assertTrue(drawsRed(tabIcon));
    }

    /** Whether the view, drawn as it is, shows red at its middle. */
    private static boolean drawsRed(View view) {
        // The view draws itself into an offscreen bitmap of its own size, so the pixel checked is
        // what it would show.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        int middle = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
        return Color.red(middle) > 240 && Color.green(middle) < 16 && Color.blue(middle) < 16;
    }

    /** A tab is tapped as a user taps it: it must show on screen, with a word, before the tap. */
    private static void tap(FragmentTabsActivity activity, int id) throws Exception {
        View tab = activity.findViewById(id);
        // A tab must be visible, sized and labelled, the way a user would see it, before it is
        // clicked.
        assertTappable(tab);
        tab.performClick();
        idle();
    }

    private static void assertTappable(View view) {
        // isShown requires the view and all its ancestors to be visible and attached; a nonzero
        // size shows it has been laid out.
        assertTrue(view + " has no size", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(view + " shows no word", hasWord(view));
    }

    private static boolean hasWord(View view) {
        if (view instanceof TextView) {
            // A TextView counts only if it is itself shown and has at least one character; groups
            // count if any child does.
            return view.isShown() && ((TextView) view).getText().length() > 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasWord(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until the one visible page in the tab frame is of the given class; returns its view. */
    private static View assertShown(FragmentTabsActivity activity, Class<? extends Fragment> page) throws Exception {
        // A one-element array carries the fragment found inside the lambda back to the caller.
        final Fragment[] shown = new Fragment[1];
        waitFor("a " + page.getSimpleName() + " alone in the tab frame", () -> {
            // Reset on each poll, so a fragment found on an earlier pass does not linger.
            shown[0] = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Only fragments in content_frame whose view is shown count. A second match fails
                // at once with "two pages show at once".
                if (f != null && f.getView() != null && f.getView().isShown() && f.getId() == R.id.content_frame) {
                    assertTrue("two pages show at once", shown[0] == null);
                    shown[0] = f;
                }
            }
            // A height above zero is also required, so the page is laid out before its view is
            // returned.
            return page.isInstance(shown[0]) && shown[0].getView().getHeight() > 0;
        });
        return shown[0].getView();
    }

    private static void idle() throws InterruptedException {
        // idleFor advances the paused main looper's clock by 100 ms and runs the tasks that fall
        // due; the 20 ms sleep gives background threads real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }
}
