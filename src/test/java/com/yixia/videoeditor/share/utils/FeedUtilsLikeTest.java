package com.yixia.videoeditor.share.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.UserApi;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POUser;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServer;

/**
 * The like button of a feed item (FeedUtils.goodAction, channel_mark.json) for a signed-in user;
 * the count read back with the video (UserApi.getChannelsByIds, batch_channels.json).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedUtilsLikeTest {

    @Before
    public void setUp() {
        StandInServer.reset();
        POUser me = new POUser();
        me.suid = "u1";
        me.token = "token-u1";
        me.status = 200;
        VideoApplication.setCurrentUser(me);
    }

    @Test
    public void aLikeIsCountedOnTheServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Ben's and Cho's likes in the seed; not Ana's
        POChannel video = UserApi.getChannelsByIds("v1").get(0);
        assertEquals(2, video.like_count);
        TextView count = new TextView(activity);
        ImageView icon = new ImageView(activity);
        final AtomicReference<Boolean> marked = new AtomicReference<Boolean>();
        FeedUtils feedUtils = new FeedUtils(activity);
        feedUtils.setCallbackVideoMarkResult(new FeedUtils.VideoMarkCallback() {
            @Override
            public void onVideoMarkResult(boolean isSuccess) {
                marked.set(isSuccess);
            }
        });

        feedUtils.goodAction(activity, count, icon, video, true, false);
        assertEquals("3", count.getText().toString());
        for (int i = 0; i < 200 && marked.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(marked.get());
        assertTrue(marked.get());

        POChannel reread = UserApi.getChannelsByIds("v1").get(0);
        assertEquals(3, reread.like_count);
        assertTrue(reread.isGood());
    }
}
