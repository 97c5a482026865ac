/*
 * Builds DirectSeedingActivity on a freshly reset server and takes its DirectSeedFragment from the
 * fragment container. firstRow waits until the adapter has items, runs the main looper so the list
 * lays out, and returns the first data row. One test checks that the single broadcast fills the
 * left card and hides the right one. The other signs in first, taps the card and waits for the
 * progress dialog it opens to close.
 */
package com.yixia.videoeditor.ui.yizhibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.TestVideoApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.StandInServer;

/**
 * The live list (DirectSeedFragment in DirectSeedingActivity): the stand-in's broadcasts on air
 * (live_list.json), two to a row; the seed's one broadcast fills the left card of the only row and
 * leaves its right card empty. A tapped broadcast signs in to the live service first.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectSeedFragmentTest {

    /** The first row of the live list, once the list has loaded. */
    private static View firstRow(DirectSeedFragment fragment) throws InterruptedException {
        Taps.waitFor("the live list", () -> fragment.getCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Header views come first among the children, and subtracting the first visible position
        // turns an adapter position into a child index. For example, with one header and no
        // scrolling, this is child 1.
        return list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static DirectSeedFragment open() {
        StandInServer.reset();
        DirectSeedingActivity activity = Robolectric.buildActivity(DirectSeedingActivity.class).setup().get();
        return (DirectSeedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void anOddLastRowShowsItsLeftCardOnly() throws Exception {
        DirectSeedFragment fragment = open();
        View row = firstRow(fragment);
        // One broadcast makes one row, since two broadcasts share a row. The right card is
        // INVISIBLE rather than GONE, so it keeps its space.
        assertEquals(1, fragment.getCount());
        assertEquals("l1", fragment.getItem(0).poDoubltLiveArr.LiveBean.getScid());
        assertEquals(View.VISIBLE, row.findViewById(R.id.video_item_small).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.video_item_small2).getVisibility());
    }

    /** Signed in, a tapped broadcast signs in to the live service (1/user/mploginyzb.json) under a progress dialog. */
    @Test
    public void aTappedBroadcastSignsInToTheLiveServiceAndEndsTheWait() throws Exception {
        // Signed in before the screen is built, so the tap takes the signed-in path.
        TestVideoApplication.signIn();
        DirectSeedFragment fragment = open();
        firstRow(fragment).findViewById(R.id.video_item_small).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog must already be showing right after the click, before any waiting.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Taps.waitFor("the end of the progress dialog", () -> !progress.isShowing());
        assertFalse(progress.isShowing());
    }
}
