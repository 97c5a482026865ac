package com.yixia.videoeditor.setting.blacklist;

import static com.yixia.videoeditor.Taps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.TestVideoApplication;
import com.yixia.videoeditor.my.ui.UserInfoActivity;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.view.BlackUserDialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInServer;

/**
 * Blocking from a user's info page (UserInfoActivity, as the user page opens it with the user): its
 * menu blocks the user once confirmed, which also clears the private chat with them, and then
 * offers to unblock.
 */
@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {

    @Test
    public void theInfoPageBlocksAUserClearingTheChatAndThenUnblocksIt() throws Exception {
        StandInServer.reset();
        TestVideoApplication.signIn();
        // Only suid and nickname are set; the page receives this object as its user extra.
        POUser ben = new POUser();
        ben.suid = "u2";
        ben.nickname = "Ben";
        final UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("user", ben)).setup().get();

        BlackUserDialog add = openMenu(page);
        assertEquals(page.getString(R.string.add_blackuser_dialog), label(add));
        Taps.tap(add.findViewById(R.id.tv_add_blackuser));
        // The first tap only asks; the confirmation dialog is then the latest dialog, and its
        // positive button performs the block.
        Taps.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive));
        // the conversation with Ben (ss1) leaves u1's view
        waitFor(() -> hiddenFor("pm1").contains("u1"));
        assertTrue(hiddenFor("pm1").contains("u1"));
        // The toast shows only after the server answers, so wait for its text before asserting it.
        waitFor(() -> page.getString(R.string.add_blackuser_message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(page.getString(R.string.add_blackuser_message), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("u2"), blockedBy("u1"));
        // The API is called with u1's token for page 1 with 20 per page, and its users are mapped
        // to suids.
        assertEquals(Arrays.asList("u2"), listed(BlacklistApi.fetchBlacklist("token-u1", 1, 20).result));
        // Blocking leaves the page open, so the same page is used for the unblock.
        assertFalse(page.isFinishing());

        BlackUserDialog remove = openMenu(page);
        assertEquals(page.getString(R.string.remove_blackuser_dialog), label(remove));
        // The same menu button now unblocks, with no confirmation dialog tapped.
        Taps.tap(remove.findViewById(R.id.tv_add_blackuser));
        waitFor(() -> blockedBy("u1").isEmpty());
        assertEquals(new ArrayList<String>(), listed(BlacklistApi.fetchBlacklist("token-u1", 1, 20).result));
    }

    /** Taps the page's menu button; the menu it shows. */
    private static BlackUserDialog openMenu(UserInfoActivity page) {
        Taps.tap(page.findViewById(R.id.titleRight));
        // Fails early if the tap showed any other dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof BlackUserDialog);
        return (BlackUserDialog) ShadowDialog.getLatestDialog();
    }

    private static String label(BlackUserDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_add_blackuser)).getText().toString();
    }

    /** The users whose view the stand-in's private message smid left. */
    private static List<String> hiddenFor(String smid) {
        List<String> suids = new ArrayList<String>();
        // Iterates the stored array under the store's lock, since the app's background work can
        // write to the same store.
        synchronized (StandInServer.store()) {
            // Reads the hiddenFor array of the message with that smid, keeping its stored order.
            for (JsonElement suid : StandInServer.store().find("privateMessages", "smid", smid).getAsJsonArray("hiddenFor")) {
                suids.add(suid.getAsString());
            }
        }
        return suids;
    }

    /** The users the stand-in's blacklist holds for suid. */
    private static List<String> blockedBy(String suid) {
        List<String> targets = new ArrayList<String>();
        // Each blacklist entry with this suid is one block and its target is the blocked user, so
        // a duplicate entry would show up twice.
        for (JsonObject entry : StandInServer.store().findAll("blacklist", "suid", suid)) {
            targets.add(entry.get("target").getAsString());
        }
        return targets;
    }

    /**
     * Keeps the API's order, so the equality checks against a list also check order.
     */
    private static List<String> listed(List<POUser> users) {
        List<String> suids = new ArrayList<String>();
        for (POUser user : users) {
            suids.add(user.suid);
        }
        return suids;
    }
}
