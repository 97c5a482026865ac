/*
 * Shows NotLikeDialog for a hand-built video with a listener, taps two reasons and then the bottom
 * button. It checks that the dialog closes, that the listener gets back the position given to
 * bindChannel, and that a negative_feedback event with the video id and the chosen reasons reaches
 * the server's store. idle() runs the queued main-thread work after each step, because the rows
 * and the button text update through the looper. negativeFeedback() polls the stored deliveries
 * until such an event appears.
 */
package com.yixia.videoeditor.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.po.POChannel;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServer;
import stubs.server.Store;

/**
 * The "not interested" menu as MoreMenuClickListener opens it for a video: tapping reasons and
 * then the button below sends them with the video to the report host (negative_feedback event).
 */
@RunWith(RobolectricTestRunner.class)
public class NotLikeDialogTest {

    @Test
    public void theChosenReasonsReachTheReportHost() throws Exception {
        StandInServer.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        POChannel video = new POChannel();
        video.scid = "v3";
        video.nick = "Ben";
        final List<Integer> closed = new ArrayList<Integer>();
        NotLikeDialog dialog = new NotLikeDialog(activity);
        dialog.bindChannel(new NotLikeDialog.OnNotLikeSelectedListener() {
            @Override
            public void onSelected(int position) {
                closed.add(position);
            }
        }, 4, video);
        dialog.showWithGravity(Gravity.BOTTOM);
        // The list rows exist only after the looper has run, so the child count is read after
        // idling.
        idle();

        ListView reasons = (ListView) dialog.findViewById(R.id.menu_list);
        assertEquals(3, reasons.getChildCount());
        // the third reason is the video's author
        assertEquals("Ben", rowText(reasons, 2));
        TextView button = (TextView) dialog.findViewById(R.id.cancel_button);
        assertEquals(activity.getString(R.string.not_like), button.getText().toString());

        // tap the second and the third reason, then the button, which now submits
        reasons.getChildAt(1).findViewById(R.id.not_like_layout).performClick();
        idle();
        reasons.getChildAt(2).findViewById(R.id.not_like_layout).performClick();
        idle();
        // Once reasons are chosen, the button text changes from not_like to cachevideo_editover,
        // and a click then submits instead of only closing.
        assertEquals(activity.getString(R.string.cachevideo_editover), button.getText().toString());
        button.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[4]", closed.toString());

        JsonObject event = negativeFeedback();
        assertEquals("v3", event.get("videoId").getAsString());
        // Reasons are reported as 1-based row numbers joined by commas. Rows 1 and 2, counted from
        // zero, give "2,3". A submit value of "1" marks the button press.
        assertEquals("2,3", event.get("reasonClick").getAsString());
        assertEquals("1", event.get("submit").getAsString());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String rowText(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.not_like_tv)).getText().toString();
    }

    /** The negative_feedback event the report host received (waits for it). */
    private static JsonObject negativeFeedback() throws InterruptedException {
        Store store = StandInServer.store();
        JsonObject[] found = new JsonObject[1];
        Taps.waitFor("a negative_feedback report at the host", () -> {
            // Deliveries are read under the store's lock because the server may add them while
            // this runs. Each delivery's data.event array must hold at least one event, and only
            // the first is checked.
            synchronized (store) {
                for (JsonElement delivery : store.list("deliveries")) {
                    JsonObject event = delivery.getAsJsonObject().getAsJsonObject("data")
                            .getAsJsonArray("event").get(0).getAsJsonObject();
                    if ("negative_feedback".equals(event.get("eventId").getAsString())) {
                        // A later matching delivery overwrites an earlier one, so the last
                        // negative_feedback event found is the one returned.
                        found[0] = event;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
