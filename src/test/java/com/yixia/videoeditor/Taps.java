/*
 * Helpers that stand in for a user's finger, and for waiting on what the finger causes, in
 * Robolectric tests. tap and pull build MotionEvents and dispatch them. tap then drains the main
 * looper; pull does not, so callers follow it with waitFor. waitFor polls a condition while
 * running only work that is already due, because the looper clock is not advanced, and sleeps in
 * real time so background threads can post. startedService reads from the shadow's queue of
 * started services, and each read removes an entry.
 */
package com.yixia.videoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.util.function.BooleanSupplier;
import org.junit.Assert;

/**
 * A finger in a test: a tap (down and up at the middle of the view as it is laid out on screen), a
 * pull; and the wait for what comes of it (the main looper, a started service).
 */
public final class Taps {

    /**
     * Only static helpers; no instances.
     */
    private Taps() {
    }

    /** Taps where the view shows, through its window: a view of no size or off screen gets nothing. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // getLocationInWindow gives the top-left corner in window coordinates, and half the size
        // is added to reach the centre. For example, a view at (40, 100) that is 200x80 is tapped
        // at (140, 140).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Dispatching from the root runs normal hit testing, so a view lying on top of this one at
        // that point receives the touch instead.
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share one down time, and the up comes 50 ms later, well under the long-press
        // timeout, so the gesture is a click.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A click is handled through posted work, so the looper is drained before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (its clock stands still) until done, at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms give about 10 s of real time. The condition is checked before the
        // first round, so a condition that is already true returns at once. Running out of time
        // returns silently.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** As waitFor(done), and fails saying what was awaited when it did not come. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        waitFor(done);
        // The condition is checked once more after the wait, and the failure message names what
        // was awaited.
        Assert.assertTrue("waited in vain: " + what, done.getAsBoolean());
    }

    /** The next started service of the class, others skipped; fails with a message when none was. */
    public static Intent startedService(ContextWrapper context, Class<?> service) {
        Intent started;
        do {
            // Each call removes an intent from the queue, so services skipped on the way are no
            // longer there for later calls.
            started = shadowOf(context).getNextStartedService();
        } while (started != null && !service.getName().equals(started.getComponent().getClassName()));
        // A null result means the queue ran out without a start of that class.
        Assert.assertNotNull(service.getSimpleName() + " was not started", started);
        return started;
    }

    /** A finger dragging a list down from its top and letting go (a pull to refresh). */
    public static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        // The finger stays in the middle horizontally. y is in the list's own coordinates,
        // starting 10 px below its top.
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Ten moves, at y = 60, 110, ..., 510, make a 500 px drag downward. Event times grow with
        // y, so the events stay in order.
        for (int y = 60; y <= 510; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts at the last move's point. The looper is not run here, so the refresh
        // happens when the caller waits.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, 510, 0));
    }
}
