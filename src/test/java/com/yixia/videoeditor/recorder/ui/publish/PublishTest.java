package com.yixia.videoeditor.recorder.ui.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yixia.mprecord.po.MpRecord;
import com.yixia.mprecord.po.MpRecordMedia;
import com.yixia.upload.service.UploaderService;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.TestVideoApplication;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;
import com.yixia.videoeditor.ui.upload.DraftActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArraySet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Call;
import stubs.server.StandInServer;
import stubs.server.UploadRoutes;

/**
 * Publishing a recorded video as the publish screen does it (NewRecorderPublishActivity opened the way
 * the edit screen opens it): a publish without a title is refused, the upload goes to the store's
 * default hosts (the card setting is off) and the main screen reports it once done, drafts are saved
 * and reopened from the drafts box (DraftActivity), and a failed upload is retried from there; on the
 * seed's chunked path the main screen's progress bar follows the upload; the page's "How to get on the
 * home page" opens its page. The host runs no services by itself: the test starts the UploaderService
 * the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /**
     * Shared by publish and awaitVideo: the store is searched by this exact title, so a video
     * published under any other title is never found.
     */
    private static final String TITLE = "A kite over the hills at dawn";

    private Application app;
    /**
     * At most one upload service is alive at a time: runUpload destroys the previous one before
     * creating the next, and tearDown destroys whatever is left.
     */
    private ServiceController<UploaderService> service;

    @Before
    public void setUp() {
        // Reset comes first, since a reset after the storage property is set below would discard
        // it.
        StandInServer.reset();
        app = RuntimeEnvironment.getApplication();
        // the server hands out the store ("qiniu") storage; its SDK asks the device's DNS server
        StandInServer.store().object("uploadConfig").addProperty("storage", "qiniu");
        // Pointing the device's DNS property at loopback keeps the storage SDK's own name lookups
        // inside the test host.
        ShadowSystemProperties.override("net.dns1", "127.0.0.1");
        TestVideoApplication.signIn();
    }

    @After
    public void tearDown() {
        // Null when the test never ran an upload.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void aRecordedVideoIsPublishedToTheDefaultStore() throws Exception {
        NewRecorderPublishActivity page = open(NewRecorderPublishActivity.class, recorded());
        // Hands the page a topic as though a result had come back with request code 303; the page
        // later sends that topic with the video.
        page.onActivityResult(303, Activity.RESULT_OK, new Intent().putExtra("topic", "#kites#"));
        Intent upload = publish(page, TITLE);
        // Publishing starts the main screen; its intent is taken and the activity built, so the
        // main screen can show the upload and later report it.
        final FragmentTabsActivity main = open(FragmentTabsActivity.class, nextStarted(FragmentTabsActivity.class));
        Taps.waitFor("the upload is shown", () -> main.findViewById(R.id.upload_layout).getVisibility() == View.VISIBLE);

        // The service runs only after the main screen is up, so the main screen is there to see
        // the upload finish.
        runUpload(upload);

        JsonObject video = awaitVideo();
        assertEquals("u1", video.get("suid").getAsString());
        // 12 is the duration set in recorded().
        assertEquals(12, video.get("length").getAsInt());
        // The request log must include the default upload host, which shows the upload went to the
        // default store.
        assertTrue(hostsAsked().contains("upload.qiniu.com"));
        // once done, the main screen publishes it with its topic, reports it and stays open
        final String scid = video.get("scid").getAsString();
        // The report is looked up by this video's scid, so only a report for this upload satisfies
        // the wait.
        Taps.waitFor("the upload is reported", () -> StandInServer.store().find("uploadReports", "scid", scid) != null);
        assertFalse(main.isFinishing());
        // the publish's topic (kites) is on the video
        assertEquals("[\"t3\"]", StandInServer.store().find("videos", "scid", scid).get("topics").toString());
        // the recorded file and its cover arrived whole
        assertArrayEquals(new byte[30000], UploadRoutes.storedFile(scid));
        assertNotNull(UploadRoutes.storedCover(scid));
    }

    @Test
    public void publishWithoutATitleIsRefused() throws Exception {
        NewRecorderPublishActivity page = open(NewRecorderPublishActivity.class, recorded());
        // Both fields start empty, so the tap below publishes without a title.
        assertTrue(((EditText) page.findViewById(R.id.edit_title)).getText().toString().isEmpty());
        assertTrue(((EditText) page.findViewById(R.id.edit_desc)).getText().toString().isEmpty());

        Taps.tap(page.findViewById(R.id.ll_publish));
        // The refusal is a toast, compared by text against the string resource the page uses.
        assertEquals(page.getString(R.string.recorder_publish_title_send_tip_none), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHomePageLinkOpensItsPage() throws Exception {
        NewRecorderPublishActivity page = open(NewRecorderPublishActivity.class, recorded());
        // The title bar's right text opens the internal browser; nextStarted skips any other
        // started activities until it finds that one.
        Taps.tap(page.findViewById(R.id.titleRightTextView));
        assertEquals("http://wap.publisher.example/activity/index/OsaK2jRKD94_",
                nextStarted(InternalBrowserActivity.class).getStringExtra("url"));
    }

    @Test
    public void theMainScreenShowsTheProgressOfAChunkedUpload() throws Exception {
        // the seed's storage: the chunked path; the finish waits until the bar was read
        StandInServer.store().object("uploadConfig").addProperty("storage", "weibo");
        // With a count of one, the held finish request stays blocked until countDown, so the
        // upload cannot complete and hide the bar before it is read.
        CountDownLatch finish = new CountDownLatch(1);
        StandInServer.holdNext("api.example", "/open/video/finish_upload.json", finish);
        Intent upload = publish(open(NewRecorderPublishActivity.class, recorded()), TITLE);
        final FragmentTabsActivity main = open(FragmentTabsActivity.class, nextStarted(FragmentTabsActivity.class));
        final ProgressBar bar = (ProgressBar) main.findViewById(R.id.upload_progress_progressbar);
        runUpload(upload);
        try {
            Taps.waitFor("the progress bar moves", () -> bar.isShown() && bar.getProgress() > 0);
        } finally {
            // countDown runs in finally, so a failed wait still releases the held request and the
            // upload thread can end instead of hanging into the next test.
            finish.countDown();
        }
    }

    @Test
    public void aSavedDraftReopensWithItsTopicsAndItsLength() throws Exception {
        NewRecorderPublishActivity page = open(NewRecorderPublishActivity.class, recorded());
        ((EditText) page.findViewById(R.id.edit_title)).setText(TITLE);
        // Two topics are added in order; the reopened draft must list them in the same order.
        page.onActivityResult(303, Activity.RESULT_OK, new Intent().putExtra("topic", "#kite#"));
        page.onActivityResult(303, Activity.RESULT_OK, new Intent().putExtra("topic", "#hills#"));
        page.findViewById(R.id.tv_save_draft).performClick();
        // Saving finishes the page; waiting on isFinishing means the draft is stored before the
        // drafts box reads it.
        Taps.waitFor("the draft is saved and the page left", page::isFinishing);

        // the drafts box lists the draft each time it is opened
        openFirstDraft(open(DraftActivity.class, new Intent(app, DraftActivity.class)));
        NewRecorderPublishActivity reopened = open(NewRecorderPublishActivity.class,
                openFirstDraft(open(DraftActivity.class, new Intent(app, DraftActivity.class))));

        // Topics are read back as the text of each child of the topic view, in child order.
        assertEquals(Arrays.asList("#kite#", "#hills#"), texts(reopened.findViewById(R.id.topicView)));
        // A null title leaves the title field as the reopened page filled it.
        Intent upload = publish(reopened, null);
        // 12 matches the record's duration, carried through the saved draft.
        assertEquals(12, upload.getIntExtra("duration", 0));
    }

    @Test
    public void aFailedUploadIsRetriedFromTheDraftsBox() throws Exception {
        // Only the next create request fails with status 500, so the retry later in this test goes
        // through.
        StandInServer.failNext("api.example", "/open/video/create.json", 500);
        NewRecorderPublishActivity page = open(NewRecorderPublishActivity.class, recorded());
        Intent upload = publish(page, TITLE);
        final FragmentTabsActivity main = open(FragmentTabsActivity.class, nextStarted(FragmentTabsActivity.class));
        Taps.waitFor("the upload is shown", () -> main.findViewById(R.id.upload_layout).getVisibility() == View.VISIBLE);
        runUpload(upload);

        // the failure's notification opens the drafts box, which shows the video's cover
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted from the upload's work, so poll until it exists before
        // reading it.
        Taps.waitFor("the failure is notified", () -> shadowOf(notifications).getNotification(16) != null);
        Notification failed = shadowOf(notifications).getNotification(16);
        // A concurrent set, because the loader's listener can add to it while the test thread
        // polls it.
        final Set<String> shown = new CopyOnWriteArraySet<String>();
        // Only successful loads are recorded, so a failed cover load never satisfies the wait
        // below.
        ImageLoader.registerListener((success, uri, costTime, method, message) -> {
            if (success) {
                shown.add(uri);
            }
        });
        // The box is built from the intent saved in the notification's content intent, just as
        // tapping the notification would start it.
        DraftActivity box = open(DraftActivity.class, shadowOf(failed.contentIntent).getSavedIntent());
        // as the window manager shows it: the host leaves windows hidden, and hidden pictures don't load
        box.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        Intent reopen = openFirstDraft(box);
        // The expected uri is built with localFileUri from the draft record's cover path, to match
        // the uri the listener reports.
        String cover = ImageLoader.localFileUri(((MpRecord) reopen.getSerializableExtra("extra_record")).coverPath).toString();
        Taps.waitFor("the draft's cover is shown", () -> shown.contains(cover));
        assertFalse(box.isFinishing());

        // The retry reopens the draft, publishes it with its saved title and runs its upload;
        // create succeeds now, as only one failure was queued.
        runUpload(publish(open(NewRecorderPublishActivity.class, reopen), null));

        JsonObject video = awaitVideo();
        assertEquals("u1", video.get("suid").getAsString());
        assertEquals(12, video.get("length").getAsInt());
    }

    // ----- helpers -----

    /** A recorded video as the edit screen hands it to the publish screen: 12 s, 320x320. */
    private Intent recorded() throws IOException {
        // Writes a 30000-byte file of zeros under the app's external files; the first test
        // compares the stored upload against exactly these bytes.
        File dir = new File(app.getExternalFilesDir(null), "camera");
        dir.mkdirs();
        File video = new File(dir, "1600000000000.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[30000]);
        }
        MpRecord record = new MpRecord();
        record.targetPath = video.getPath();
        // Both durations give 12 s: 12f on the record and 12000 on the media.
        record.duration = 12f;
        MpRecordMedia media = new MpRecordMedia();
        media.duration = 12000;
        media.videoWidth = 320;
        media.videoHeight = 320;
        // The publish screen reads both extras under these keys, and a reopened draft's intent
        // carries extra_record as well.
        return new Intent(app, NewRecorderPublishActivity.class).putExtra("extra_record", record)
                .putExtra("extra_media_object", media);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so the returned activity
        // already has its views.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types the title (when given) and taps publish; the upload the app then asks to start. */
    private Intent publish(NewRecorderPublishActivity page, String title) throws InterruptedException {
        if (title != null) {
            ((EditText) page.findViewById(R.id.edit_title)).setText(title);
        }
        page.findViewById(R.id.ll_publish).performClick();
        // Waits until some started service is UploaderService and then takes that start intent;
        // the service itself is not run here.
        Taps.waitFor("the upload is started", () -> shadowOf(app).getAllStartedServices().stream()
                .anyMatch(started -> UploaderService.class.getName().equals(started.getComponent().getClassName())));
        return Taps.startedService(app, UploaderService.class);
    }

    private void runUpload(Intent upload) {
        if (service != null) {
            service.destroy();
        }
        // Robolectric runs the service only as far as it is called: create, then one startCommand
        // with start id 1.
        service = Robolectric.buildService(UploaderService.class, upload).create();
        service.startCommand(0, 1);
    }

    /** Taps the first draft of the drafts box; the publish screen's intent it starts. */
    private Intent openFirstDraft(DraftActivity box) throws InterruptedException {
        final ListView list = (ListView) box.findViewById(R.id.draft_list);
        // Waits for exactly one row, so a second stored draft would make this wait time out.
        Taps.waitFor("the drafts box lists the draft", () -> list.getAdapter().getCount() == 1);
        // Clicks position 0 with no row view and id 0; the list's item-click listener then starts
        // the publish screen.
        list.performItemClick(null, 0, 0);
        return nextStarted(NewRecorderPublishActivity.class);
    }

    private Intent nextStarted(final Class<?> type) throws InterruptedException {
        // A one-slot array lets the lambda hand the found intent back.
        final Intent[] started = new Intent[1];
        Taps.waitFor(type.getSimpleName() + " is opened", () -> {
            // Drains started activities in order and drops those of other classes until a match;
            // dropped intents are gone for later calls.
            for (Intent next; started[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Intents without a component are skipped, so the class-name check never
                // dereferences null.
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    private JsonObject awaitVideo() throws InterruptedException {
        // Polls until a video with TITLE is stored, then looks it up again to return it.
        Taps.waitFor("the video is in the store", () -> StandInServer.store().find("videos", "title", TITLE) != null);
        return StandInServer.store().find("videos", "title", TITLE);
    }

    private static List<String> hostsAsked() {
        List<String> hosts = new ArrayList<String>();
        for (Call call : StandInServer.requests()) {
            hosts.add(call.host);
        }
        return hosts;
    }

    private static List<String> texts(View group) {
        List<String> texts = new ArrayList<String>();
        // Each child is cast to TextView, so a child of another type would throw.
        for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
            texts.add(((TextView) ((ViewGroup) group).getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
