package com.yixia.videoeditor.ui.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.po.POChannel;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServer;

/**
 * A reward's detail (RewardDetailAvtivity2 and its RewardVideoRankFragment) reached from the
 * rewards list (RewardforSystemAvtivity): the reward's row is tapped, the detail shows its entry
 * videos as cards on screen, and tapping a card opens the video.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardDetailTest {

    @Test
    public void aRewardTappedInTheListShowsItsVideos() throws Exception {
        StandInServer.reset();
        RewardforSystemAvtivity rewards = Robolectric.buildActivity(RewardforSystemAvtivity.class).setup().get();
        View row = null;
        for (int i = 0; i < 400 && row == null; i++) {
            idle();
            row = onScreen(rewards, R.id.reward_detail, "The best kite video", R.id.desc);
        }
        assertNotNull("the reward's row shows", row);
        row.performClick();
        Intent intent = shadowOf(rewards).getNextStartedActivity();
        assertEquals("r1", intent.getStringExtra("rewardID"));

        RewardDetailAvtivity2 detail = Robolectric.buildActivity(RewardDetailAvtivity2.class, intent).setup().get();
        List<View> covers = new ArrayList<View>();
        for (int i = 0; i < 400 && covers.size() < 2; i++) {
            idle();
            covers.clear();
            collect(detail.getWindow().getDecorView(), covers);
        }
        // the two entries of r1, both by Ana
        assertEquals(2, covers.size());
        assertEquals("Ana", ((TextView) ((View) covers.get(0).getParent()).findViewById(R.id.nickname)).getText().toString());

        covers.get(0).performClick();
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoDetailActivity1.class.getName(), video.getComponent().getClassName());
        assertNotNull(((POChannel) video.getSerializableExtra("channel")).scid);
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(25);
    }

    /** The first view with the id shown on screen whose child textId reads text, or null. */
    private static View onScreen(Activity activity, int id, String text, int textId) {
        List<View> found = new ArrayList<View>();
        collectById(activity.getWindow().getDecorView(), id, found);
        for (View view : found) {
            TextView label = (TextView) ((View) view.getParent()).findViewById(textId);
            if (label != null && text.equals(label.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /** The entry covers (left and right card) shown on screen with a size. */
    private static void collect(View view, List<View> covers) {
        collectById(view, R.id.cover, covers);
        collectById(view, R.id.cover2, covers);
    }

    private static void collectById(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectById(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }
}
