package com.yixia.videoeditor.my.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.po.POUser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServer;

/** The red envelope centre lists the envelopes received (the account lines of type income). */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeActivityTest {

    @Test
    public void theEnvelopesReceivedAreListed() throws Exception {
        StandInServer.reset();
        POUser me = new POUser();
        me.suid = "u1";
        me.token = "token-u1";
        me.status = 200;
        VideoApplication.setCurrentUser(me);
        RedEnvelopeActivity activity = Robolectric.buildActivity(RedEnvelopeActivity.class).setup().get();
        RedEnvelopeHistoryFragment history = (RedEnvelopeHistoryFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        for (int i = 0; i < 400 && history.getCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // u1's one income line of the stand-in's store (the withdrawal is another type)
        assertEquals(1, history.getCount());
        assertEquals("Red envelope", history.getItem(0).title);
    }
}
