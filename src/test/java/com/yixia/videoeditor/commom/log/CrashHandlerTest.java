/*
 * Checks FileLogger's event and upload logs and CrashHandler's handling of an uncaught exception.
 * The event test reads log_event.log as pipe-separated lines. The upload test opens a logger that
 * was created before an event was written, and checks the two logs stay apart. The crash test
 * calls the handler directly and runs the ErrorReportService it started, then looks for the crash_
 * file in the crash log folder.
 */
package com.yixia.videoeditor.commom.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.service.ErrorReportService;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void eventLogLineIsAppended() throws Exception {
        VideoApplication app = VideoApplication.getInstance();
        new FileLogger("share", "scid=abc");
        new FileLogger("play", "scid=def");

        // Trimmed and split on newlines: each constructor call above adds one line, so two are
        // expected.
        String[] lines = read(new File(app.getEventLogCacheDir(), "log_event.log")).trim().split("\n");
        assertEquals(2, lines.length);
        String[] fields = lines[1].split("\\|");
        // Nine fields per line; the second line has its text at index 7 ("scid=def") and its event
        // name at index 8 ("play").
        assertEquals(9, fields.length);
        assertEquals("scid=def", fields[7]);
        assertEquals("play", fields[8]);
    }

    @Test
    public void aLoggerThatOpensAfterAnEventWasLoggedWritesToItsOwnFolder() throws Exception {
        VideoApplication app = VideoApplication.getInstance();
        FileLogger upload = new FileLogger(app.getLogDir(), "log_upload.log");
        new FileLogger("share", "scid=abc");
        // Opened only after the event was written, yet it must write under getLogDir while the
        // event log keeps its single line.
        upload.open();
        upload.writeUploadEntry("sent");

        assertTrue(read(new File(app.getLogDir(), "log_upload.log")).trim().endsWith("|sent"));
        assertEquals(1, read(new File(app.getEventLogCacheDir(), "log_event.log")).trim().split("\n").length);
    }

    @Test
    public void crashIsWrittenToTheCrashLogAndTheAppCloses() throws Exception {
        VideoApplication app = VideoApplication.getInstance();
        Activity open = Robolectric.buildActivity(Activity.class).setup().get();

        // Called on the test thread, so its effects can be checked right away: the open activity
        // finishing and the service it started.
        new CrashHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        assertTrue(open.isFinishing());
        Intent report = Taps.startedService(app, ErrorReportService.class);
        // The captured intent is handled on the test thread, and the crash file is looked for only
        // after that.
        Robolectric.buildIntentService(ErrorReportService.class, report).create().handleIntent();

        // Exactly one file whose name starts with crash_ must exist.
        File[] logs = app.getCrashLogDir().listFiles((dir, name) -> name.startsWith("crash_"));
        assertEquals(1, logs.length);
        String log = read(logs[0]);
        assertTrue(log, log.contains("java.lang.IllegalStateException: boom"));
        assertTrue(log.contains("crash"));
    }
}
