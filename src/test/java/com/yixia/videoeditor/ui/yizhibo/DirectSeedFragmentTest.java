package com.yixia.videoeditor.ui.yizhibo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import com.yixia.videoeditor.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServer;

/**
 * The live list (DirectSeedFragment in DirectSeedingActivity): the stand-in's broadcasts on air
 * (live_list.json), two to a row; the seed's one broadcast fills the left card of the only row and
 * leaves its right card empty.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectSeedFragmentTest {

    @Test
    public void anOddLastRowShowsItsLeftCardOnly() throws Exception {
        StandInServer.reset();
        DirectSeedingActivity activity = Robolectric.buildActivity(DirectSeedingActivity.class).setup().get();
        DirectSeedFragment fragment = (DirectSeedFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        for (int i = 0; i < 500 && fragment.getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fragment.getCount());
        assertEquals("l1", fragment.getItem(0).poDoubltLiveArr.LiveBean.getScid());

        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, row.findViewById(R.id.video_item_small).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.video_item_small2).getVisibility());
    }
}
