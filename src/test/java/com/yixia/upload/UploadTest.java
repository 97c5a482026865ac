/*
 * Runs the upload SDK end to end under Robolectric and checks the outcome in three places. The
 * broadcasts go into events through a receiver registered in setUp. The upload-queue row is read
 * through UploaderProvider by row(). The server's side is read through StandInServer's request log
 * and UploadRoutes. The uploadConfig object in the server store sets the chunk size, and its
 * storage property switches uploads to the store's form path. failNext injects one refused
 * request. upload() is the shared entry point, and each test checks the last broadcast it returns.
 */
package com.yixia.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.yixia.upload.model.PutObjectRequest;
import com.yixia.upload.provider.UploaderProvider;
import com.yixia.upload.service.UploaderService;
import com.yixia.upload.slice.UploadTask;
import com.yixia.upload.strategy.UploadApi;
import com.yixia.upload.util.UploaderLauncher;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.TestVideoApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import stubs.server.Call;
import stubs.server.StandInServer;
import stubs.server.UploadRoutes;

/**
 * The upload SDK against the stand-in's upload API and upload host: UploaderLauncher starts
 * UploaderService, whose UploadTask gets a session, sends the cover and the video in chunks and
 * finishes; the stand-in must then hold the same bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * events holds every upload broadcast in arrival order and is cleared by each upload();
     * service is the current controller, destroyed before the next start and in tearDown.
     */
    private Application app;
    private File video;
    private File cover;
    private byte[] videoBytes;
    private final List<Intent> events = new ArrayList<Intent>();
    private ServiceController<UploaderService> service;

    @Before
    public void setUp() throws IOException {
        // Reset has to come before uploadConfig is written, since it clears the server's data as
        // well as its request log.
        StandInServer.reset();
        app = RuntimeEnvironment.getApplication();
        // Registers the provider under its authority, so UploaderProvider.CONTENT_URI queries and
        // updates resolve under Robolectric.
        Robolectric.setupContentProvider(UploaderProvider.class, UploaderProvider.AUTHORITY);
        TestVideoApplication.signIn();
        // 20000 bytes in chunks of 4096: five chunks, the last one shorter
        StandInServer.store().object("uploadConfig").addProperty("chunkSize", 4096);
        // Fixed seeds make the bytes the same on every run, and different seeds keep the video and
        // the cover apart.
        videoBytes = bytes(20000, 1);
        video = write("clip.mp4", videoBytes);
        cover = write("clip.jpg", bytes(3000, 2));
        // The launcher's receiver hands every broadcast on the upload action to events, which
        // upload() then scans for the end.
        app.registerReceiver(new UploaderLauncher().createReceiver(new UploaderLauncher.UploadListener() {
            @Override
            public void onBroadcast(Intent intent) {
                events.add(intent);
            }
        }), new IntentFilter("com.yixia.vcamera.upload.broadcast"));
    }

    @Test
    public void smallVideoUploadsInSeveralChunksAndArrivesWhole() {
        // The first broadcast with type 103 or a negative type; 103 with no status extra is the
        // successful end.
        Intent end = upload(false);

        assertEquals(103, end.getIntExtra("type", 0));
        assertFalse(end.hasExtra("status"));
        String scid = row("upload_scid");
        assertArrayEquals(videoBytes, UploadRoutes.storedFile(scid));
        assertNotNull(UploadRoutes.storedCover(scid));
        // Parts 1 to 5 in order match the five chunks worked out in setUp.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), chunkNumbers());
        // The queue row reads "0" after a successful upload, against "3" after a failed one in the
        // other tests.
        assertEquals("0", row("status"));
        // the video is the user's in the API's data
        assertNotNull(StandInServer.store().find("videos", "scid", scid));
        // UploadLogger wrote the requests to the upload log
        assertTrue(new File(VUpload.getUploadLogPath(), "log_upload.log").length() > 0);
    }

    @Test
    public void uploadCutOffAfterTwoChunksResumesFromThere() throws Exception {
        // the first attempt runs without the service (no retries); once chunk 2 is acknowledged in
        // the upload queue, the upload host refuses the next chunk
        final boolean[] armed = {false};
        // Watches the queue row; when upload_number reaches "2" it arms failNext once, so the
        // upload host refuses the third chunk, and the armed flag stops later changes from arming
        // it again.
        app.getContentResolver().registerContentObserver(UploaderProvider.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (!armed[0] && "2".equals(row("upload_number"))) {
                    armed[0] = true;
                    StandInServer.failNext("upload.example", "/video/chunk", 400);
                }
            }
        });
        // The queue row is keyed by the video path; the task updates this row and row() reads it.
        ContentValues row = new ContentValues();
        row.put("_data", video.getPath());
        row.put("thumb", cover.getPath());
        row.put("col_upload_suid", "u1");
        app.getContentResolver().insert(UploaderProvider.CONTENT_URI, row);
        final List<Long> failures = new ArrayList<Long>();
        PutObjectRequest request = new PutObjectRequest("", video.getPath(), video.length(), 0, false, null, null, "u1", 480, 480);
        request.setThumbnail(cover.getPath());
        // Resume part 0 makes this first attempt start at the first chunk.
        request.setResumePart(0);
        // The listener records each progressId it receives, so the failures list shows the one
        // failure code the run reported.
        request.setPolicy(new UploadApi.ProgressListener() {
            @Override
            public boolean onProgress(int progressId, long percent) {
                failures.add((long) progressId);
                return true;
            }
        });
        // The task is run directly as a thread here, outside the service, so it makes no retries.
        UploadTask first = new UploadTask(request, app, app.getContentResolver(), video.getPath(), true);
        first.start();
        // UploadTask is a Thread, so isAlive going false means its run has ended.
        Taps.waitFor("the end of the first attempt", () -> !first.isAlive());
        assertTrue(armed[0]);
        // A single -202 call, status "3" and upload_number "2" show the run stopped after the
        // second acknowledged chunk without assembling the file.
        assertEquals(Collections.singletonList(-202L), failures);
        assertEquals("3", row("status"));
        assertEquals("2", row("upload_number"));
        String scid = row("upload_scid");
        assertNull(UploadRoutes.storedFile(scid));

        // Clears only the request log and keeps the server's session and stored parts, so
        // chunkNumbers counts just the second run.
        StandInServer.clearRequests();
        Intent end = upload(false);

        assertEquals(103, end.getIntExtra("type", 0));
        assertFalse(end.hasExtra("status"));
        // the same session goes on from the last acknowledged chunk; the cover is not sent again
        assertEquals(Arrays.asList(2, 3, 4, 5), chunkNumbers());
        // No request ending in create.json means the second run opened no new session.
        for (Call call : StandInServer.requests()) {
            assertFalse(call.path.endsWith("create.json"));
        }
        assertEquals(scid, row("upload_scid"));
        assertArrayEquals(videoBytes, UploadRoutes.storedFile(scid));
    }

    @Test
    public void sinaPathSendsCoverAndVideoToTheStoreInForms() throws InterruptedException {
        // the store's SDK resolves its host through the device's DNS server: the stand-in's, on this machine
        ShadowSystemProperties.override("net.dns1", "127.0.0.1");
        // The storage property sends the upload down the store's form path instead of the chunk
        // API.
        StandInServer.store().object("uploadConfig").addProperty("storage", "qiniu");
        // A live activity that would show whether the crash handler closes the screens.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        Intent end = upload(true);

        assertEquals(103, end.getIntExtra("type", 0));
        // the task ends (uploader.onComplete) without the crash handler closing the screens
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof UploadTask) {
                thread.join(10000);
            }
        }
        assertFalse(screen.isFinishing());
        String scid = row("upload_scid");
        assertArrayEquals(videoBytes, UploadRoutes.storedFile(scid));
        assertNotNull(UploadRoutes.storedCover(scid));
        // No chunk requests carry a part number, so the video went as a whole form upload.
        assertTrue(chunkNumbers().isEmpty());
        assertEquals("0", row("status"));
        assertNotNull(StandInServer.store().find("videos", "scid", scid));
    }

    @Test
    public void storedFilesOnlyRepeatTheCallbackOnTheNextRun() throws InterruptedException {
        ShadowSystemProperties.override("net.dns1", "127.0.0.1");
        StandInServer.store().object("uploadConfig").addProperty("storage", "qiniu");
        // A full upload first, so both files are already in the store.
        upload(true);
        // both files are in the store, but the server's confirmation did not come through
        ContentValues unconfirmed = new ContentValues();
        // Status 3 with upload_first 1 and an empty upload_id marks the row as stored but not
        // confirmed, which is the state the next run starts from.
        unconfirmed.put("status", 3);
        unconfirmed.put("upload_first", 1);
        unconfirmed.put("upload_id", "");
        app.getContentResolver().update(UploaderProvider.CONTENT_URI, unconfirmed, "_data=?", new String[] { video.getPath() });
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals(103, upload(true).getIntExtra("type", 0));
        // Waits until no UploadTask thread is left, then runs the main looper, so any late
        // broadcast has arrived before the ends are counted.
        Taps.waitFor("the end of the task", () -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof UploadTask) {
                    return false;
                }
            }
            return true;
        });
        shadowOf(Looper.getMainLooper()).idle();
        // the end is told once, and the task ends without the crash handler closing the screens
        int ends = 0;
        // upload() cleared events before the second run, so this counts only that run's end
        // broadcasts.
        for (Intent event : events) {
            ends += event.getIntExtra("type", 0) == 103 ? 1 : 0;
        }
        assertEquals(1, ends);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aRefusedCoverEndsTheStoreUploadInTheErrorCallback() {
        ShadowSystemProperties.override("net.dns1", "127.0.0.1");
        StandInServer.store().object("uploadConfig").addProperty("storage", "qiniu");
        // Refuses the first form request to the root path, which is the cover's, so the store
        // upload fails there.
        StandInServer.failNext("upload.example", "/", 400);

        Intent end = upload(true);

        assertEquals(-202, end.getIntExtra("type", 0));
        assertEquals("3", row("status"));
    }

    @Test
    public void missingFileEndsInTheErrorCallback() {
        // The video file is deleted before upload, so the task fails before sending anything.
        assertTrue(video.delete());

        Intent end = upload(false);

        assertEquals(-202, end.getIntExtra("type", 0));
        assertEquals(3, end.getIntExtra("status", 0));
        assertEquals("3", row("status"));
    }

    @Test
    public void refusedSessionEndsInTheErrorCallback() {
        // the server no longer knows the token the app keeps for u1
        StandInServer.store().find("users", "suid", "u1").addProperty("token", "token-renewed");

        Intent end = upload(false);

        assertEquals(-202, end.getIntExtra("type", 0));
        assertEquals(3, end.getIntExtra("status", 0));
        // No chunks and no scid in the row show that the refusal stopped the upload before any
        // chunk was sent.
        assertTrue(chunkNumbers().isEmpty());
        assertEquals("", row("upload_scid"));
    }

    @After
    public void tearDown() {
        // Destroys the last service controller that upload() built, so its service does not
        // outlive the test.
        if (service != null) {
            service.destroy();
        }
    }

    // ----- helpers -----

    /** Starts the upload through UploaderLauncher and the service; the last broadcast, once it ended. */
    private Intent upload(boolean weiboCard) {
        // Clearing first means the scan below sees only this run's broadcasts.
        events.clear();
        new UploaderLauncher().startUpload(app, "srw1", video.getPath(), cover.getPath(), 12, "u1", 1, "", "", "",
                "A test clip", false, "", "", 480, 480, "", "", weiboCard, "desc");
        // Takes the service intent the launcher started; the test then builds the service from it
        // and delivers the start command itself.
        Intent started = Taps.startedService(app, UploaderService.class);
        // A controller from an earlier upload() in the same test is destroyed before a new one is
        // built.
        if (service != null) {
            service.destroy();
        }
        service = Robolectric.buildService(UploaderService.class, started).create();
        service.startCommand(0, 1);
        final Intent[] ended = new Intent[1];
        try {
            Taps.waitFor("the end of the upload (its last broadcast)", () -> {
                for (Intent event : events) {
                    int type = event.getIntExtra("type", 0);
                    // Keeps the first broadcast with type 103 or a negative type and ignores later
                    // ones, so a second end can't replace the first.
                    if (ended[0] == null && (type == 103 || type < 0)) {
                        ended[0] = event;
                    }
                }
                return ended[0] != null;
            });
        } catch (InterruptedException e) {
            // waitFor may throw InterruptedException; it is wrapped because the helper declares no
            // checked exceptions.
            throw new AssertionError(e);
        }
        return ended[0];
    }

    /** The part numbers of the chunks the upload host received, in order (the cover left out). */
    private static List<Integer> chunkNumbers() {
        List<Integer> numbers = new ArrayList<Integer>();
        for (Call call : StandInServer.requests()) {
            // The cover goes to the same path without a partNumber, and the empty-parameter check
            // is what leaves it out; parseInt throws if a part number is not a number.
            if (call.path.equals("/video/chunk") && !call.param("partNumber").isEmpty()) {
                numbers.add(Integer.parseInt(call.param("partNumber")));
            }
        }
        return numbers;
    }

    /** A column of the video's row in the upload queue, "" when empty or without a row. */
    private String row(String column) {
        // Matches the row by its _data path and reads only the first match; getString gives
        // numeric columns as text, such as "0" or "3".
        Cursor c = app.getContentResolver().query(UploaderProvider.CONTENT_URI, new String[] { column }, "_data=?",
                new String[] { video.getPath() }, null);
        try {
            String value = c.moveToFirst() ? c.getString(0) : null;
            return value == null ? "" : value;
        } finally {
            // The cursor is closed in finally, so a failing read still releases it.
            c.close();
        }
    }

    private static byte[] bytes(int size, long seed) {
        byte[] data = new byte[size];
        // The same seed always gives the same byte sequence, which keeps the chunk contents stable
        // across runs.
        new Random(seed).nextBytes(data);
        return data;
    }

    private File write(String name, byte[] data) throws IOException {
        // The file sits in the app's cache directory and is overwritten by each test's setUp.
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            // The stream is closed in finally, so a failed write still releases the file.
            out.close();
        }
        return file;
    }
}
