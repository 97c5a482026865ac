/*
 * Runs the app by hand, outside the suite, and captures what it ends up showing. run picks an
 * activity, builds it through its whole lifecycle and calls settle after every build, so posted
 * work and delayed starts happen before the next started intent is read. The chain of started
 * activities is followed until the newest one starts nothing. The last activity's decor view then
 * goes to dump for a text tree and is drawn into a bitmap saved as a PNG. settle and dump keep no
 * state; run is the only entry point.
 */
package com.yixia.videoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.StandInServer;

/**
 * The start command: mvn -q test -Dtest=RunApp [-Dactivity=com.yixia.videoeditor.SomeActivity]
 * Starts the stand-in server, lets Robolectric create the Application, opens the manifest's
 * launcher activity (or the one named), lets the main looper run, opens each activity the shown one
 * starts, in turn (the system's part), until none is started, then prints the last one's view tree
 * and writes target/screenshots/<Activity>.png. Not part of mvn verify.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        // The server has to be up before any activity is built, because activities can send
        // requests as soon as they are created.
        StandInServer.ensureStarted();
        String name = System.getProperty("activity");
        // An empty property counts as absent, so -Dactivity= with no value falls back to the
        // launcher activity.
        if (name == null || name.isEmpty()) {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            if (launch == null) {
                throw new IllegalStateException("no launcher activity in the manifest yet: give -Dactivity=<class>");
            }
            name = launch.getComponent().getClassName();
        }
        // a start after the first: the introduction a fresh install shows once over the feed was seen
        PreferenceUtils.setFirstInstall(false);
        // Class.forName fails on an unknown name, and asSubclass throws when the class is not an
        // Activity. setup() takes the activity through create, start, resume and visible before
        // get() hands it back.
        Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        // Running the looper first lets the activity post its start intents before the loop below
        // reads them.
        settle();
        // the system's part: each activity the shown one starts is opened, in turn
        for (Intent next; (next = shadowOf(a).getNextStartedActivity()) != null; ) {
            // An intent that matches no activity in the manifest ends the chain, and the current
            // activity stays the one that is dumped.
            ComponentName started = next.resolveActivity(a.getPackageManager());
            if (started == null) {
                break;
            }
            name = started.getClassName();
            // Building with next hands the new activity the intent, including its extras, that
            // started it.
            a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup().get();
            settle();
        }
        // Dumping from the decor view covers the whole window, not only the content layout.
        View root = a.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder("=== " + name + " ===\n");
        dump(root, "", sb);
        System.out.print(sb);
        // createBitmap rejects a width or height of 0. A window that was never laid out (0x0)
        // therefore gives a 1x1 image instead of an exception.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The file is named by the class's simple name, so a later run of the same activity
        // overwrites its screenshot.
        File png = new File("target/screenshots/" + a.getClass().getSimpleName() + ".png");
        // Creates the screenshots folder on the first run; when the folder already exists, mkdirs
        // returns false and nothing changes.
        png.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + png);
    }

    /** Lets the main looper run for 2 s of its clock. */
    private static void settle() throws InterruptedException {
        // 20 steps of 100 ms advance the looper's clock by 2 s. The 50 ms real sleep in each step
        // gives background threads, such as network replies, time to post their results, about 1 s
        // of wall time in all.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /**
     * Walks the tree depth first, parents before children, one line per view.
     */
    private static void dump(View v, String indent, StringBuilder sb) {
        // A GONE or INVISIBLE view is left out together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        sb.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // Ids with no resource entry, such as generated ones, throw here; the line is then
                // written without an id.
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
            }
        }
        // Only text views with non-empty text get a quoted label.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        // Sizes are the laid-out ones, so a view that was never measured shows [0x0].
        sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level down adds two spaces of indent.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", sb);
        }
    }
}
