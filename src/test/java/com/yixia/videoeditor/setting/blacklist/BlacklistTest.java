package com.yixia.videoeditor.setting.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.view.BlackUserDialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {

    @Test
    public void theDialogBlocksAUserAndThenUnblocksIt() {
        StandInServer.reset();
        POUser me = new POUser();
        me.suid = "u1";
        me.token = "token-u1";
        VideoApplication.setCurrentUser(me);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        POUser ben = new POUser();
        ben.suid = "u2";

        BlackUserDialog add = showShieldMenu(activity, ben, 0);
        assertEquals(activity.getString(R.string.add_blackuser_dialog), label(add));
        add.findViewById(R.id.tv_add_blackuser).performClick();
        assertFalse(add.isShowing());
        assertEquals(1, ben.shield);
        assertEquals(Arrays.asList("u2"), blockedBy("u1"));
        assertEquals(Arrays.asList("u2"), listed(BlacklistApi.fetchBlacklist("token-u1", 1, 20).result));

        BlackUserDialog remove = showShieldMenu(activity, ben, ben.shield);
        assertEquals(activity.getString(R.string.remove_blackuser_dialog), label(remove));
        remove.findViewById(R.id.tv_add_blackuser).performClick();
        assertEquals(0, ben.shield);
        assertEquals(new ArrayList<String>(), blockedBy("u1"));
        assertEquals(new ArrayList<String>(), listed(BlacklistApi.fetchBlacklist("token-u1", 1, 20).result));
    }

    /**
     * The menu as UserInfoActivity.showShieldMenu wires it, the tap submitting as its submitShield
     * does (inline here instead of in an AsyncTask; the add mode's confirm dialog left out).
     */
    private static BlackUserDialog showShieldMenu(Activity activity, final POUser user, final int shield) {
        BlackUserDialog dialog = new BlackUserDialog(activity, R.style.ListDialog, shield);
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_add_blackuser) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("token", VideoApplication.getToken());
                    params.put("suid", user.suid);
                    params.put("action", shield == 0 ? "post" : "delete");
                    params.put("black_obj", "user");
                    if (ResponseParser.isSuccess(HttpUtils.post(HttpUtils.getApiUrl() + "shield.json", params))) {
                        user.shield = shield > 0 ? 0 : 1;
                    }
                }
            }
        });
        dialog.showWithGravity(Gravity.BOTTOM);
        return dialog;
    }

    private static String label(BlackUserDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_add_blackuser)).getText().toString();
    }

    /** The users the stand-in's blacklist holds for suid. */
    private static List<String> blockedBy(String suid) {
        List<String> targets = new ArrayList<String>();
        for (JsonObject entry : StandInServer.store().findAll("blacklist", "suid", suid)) {
            targets.add(entry.get("target").getAsString());
        }
        return targets;
    }

    private static List<String> listed(List<POUser> users) {
        List<String> suids = new ArrayList<String>();
        for (POUser user : users) {
            suids.add(user.suid);
        }
        return suids;
    }
}
