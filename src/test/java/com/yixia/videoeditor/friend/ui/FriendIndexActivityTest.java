package com.yixia.videoeditor.friend.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.TestVideoApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInServer;

/**
 * Finding friends (FriendIndexActivity, WeiboFriendFragment): the signed-in user's Weibo friends;
 * one who is not on the app has an "Invite", which posts the invite to Weibo (share-weibo.json).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendIndexActivityTest {

    @Test
    public void invitingAWeiboFriendPostsTheInvite() throws Exception {
        StandInServer.reset();
        TestVideoApplication.signIn();
        final FriendIndexActivity activity = Robolectric.buildActivity(FriendIndexActivity.class).setup().get();
        final ViewGroup list = (ViewGroup) activity.findViewById(android.R.id.list);
        // Dora, u1's Weibo friend in the seed, has no account
        Taps.waitFor(() -> row(list, "Dora") != null);
        Taps.tap(row(list, "Dora").findViewById(R.id.status));
        Taps.waitFor(() -> activity.getString(R.string.toast_invite_ok).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(activity.getString(R.string.toast_invite_ok), ShadowToast.getTextOfLatestToast());
        JsonObject post = StandInServer.store().find("weiboPosts", "suid", "u1");
        assertEquals("@Dora " + activity.getString(R.string.invite_text3) + activity.getString(R.string.miaopai_web_url),
                post.get("status").getAsString());
    }

    /** The list's row showing the nickname, or null. */
    private static View row(ViewGroup list, String nickname) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_nickname);
            if (name != null && nickname.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
