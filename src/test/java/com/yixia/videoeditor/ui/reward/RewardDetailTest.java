package com.yixia.videoeditor.ui.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.TestVideoApplication;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.Reward.POReward;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.wxapi.WXPayEntryActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInServer;

/**
 * A reward's detail (RewardDetailAvtivity2 and its RewardVideoRankFragment) reached from the
 * rewards list (RewardforSystemAvtivity): the reward's row is tapped, the detail shows its entry
 * videos as cards on screen, and tapping a card opens the video. Putting up a reward
 * (StartRewardActivity, from the my tab's "My rewards" and its sponsor tab's "Start a reward"): a
 * WeChat payment the server has not received leaves the order unpaid. In the sponsor list, a running
 * reward's row reused for an ended one shows the ended reward's bounty layout.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardDetailTest {

    @Test
    public void aRewardTappedInTheListShowsItsVideos() throws Exception {
        StandInServer.reset();
        RewardforSystemAvtivity rewards = Robolectric.buildActivity(RewardforSystemAvtivity.class).setup().get();
        Taps.waitFor("the reward's row", () -> onScreen(rewards, R.id.reward_detail, "The best kite video", R.id.desc) != null);
        View row = onScreen(rewards, R.id.reward_detail, "The best kite video", R.id.desc);
        row.performClick();
        Intent intent = shadowOf(rewards).getNextStartedActivity();
        assertEquals("r1", intent.getStringExtra("rewardID"));

        RewardDetailAvtivity2 detail = Robolectric.buildActivity(RewardDetailAvtivity2.class, intent).setup().get();
        List<View> covers = new ArrayList<View>();
        Taps.waitFor("two entry covers", () -> {
            covers.clear();
            collect(detail.getWindow().getDecorView(), covers);
            return covers.size() >= 2;
        });
        // the two entries of r1, both by Ana
        assertEquals(2, covers.size());
        assertEquals("Ana", ((TextView) ((View) covers.get(0).getParent()).findViewById(R.id.nickname)).getText().toString());

        covers.get(0).performClick();
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoDetailActivity1.class.getName(), video.getComponent().getClassName());
        assertNotNull(((POChannel) video.getSerializableExtra("channel")).scid);
    }

    @Test
    public void aRewardWhosePaymentDidNotGoThroughStaysUnpaid() throws Exception {
        StandInServer.reset();
        TestVideoApplication.signIn();
        // WeChat on the phone, naming its pay screen (the stand-in WeChat bears no Tencent signature:
        // the app's WeChat API leaves that check out)
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        weixin.applicationInfo = new ApplicationInfo();
        weixin.applicationInfo.packageName = "com.tencent.mm";
        weixin.applicationInfo.metaData = new Bundle();
        weixin.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "PayUI");
        shadowOf(app.getPackageManager()).installPackage(weixin);
        AppGlobals.wxApi = WXAPIFactory.createWXAPI(app, null, false);

        // my tab -> "My rewards" -> the sponsor tab -> "Start a reward"
        PreferenceUtils.setFirstInstall(false);
        FragmentTabsActivity main = Robolectric.buildActivity(FragmentTabsActivity.class).setup().get();
        Taps.tap(main.findViewById(R.id.bottom_my_lay));
        Taps.waitFor("the my tab's \"My rewards\"", () -> tappable(main.findViewById(R.id.my_rewards)));
        Taps.tap(main.findViewById(R.id.my_rewards));
        Intent mine = shadowOf(main).getNextStartedActivity();
        assertEquals(RewardListForMeAvtivity.class.getName(), mine.getComponent().getClassName());
        RewardListForMeAvtivity rewards = Robolectric.buildActivity(RewardListForMeAvtivity.class, mine).setup().get();
        View sponsorTab = ((ViewGroup) ((ViewGroup) rewards.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1);
        assertTrue(tappable(sponsorTab));
        Taps.tap(sponsorTab);
        Taps.waitFor("\"Start a reward\" on the sponsor tab", () -> {
            drawFrame(rewards); // the page slides in frame by frame
            return tappable(rewards.findViewById(R.id.now_new_reward));
        });
        Taps.tap(rewards.findViewById(R.id.now_new_reward));
        Intent create = shadowOf(rewards).getNextStartedActivity();
        assertEquals(StartRewardActivity.class.getName(), create.getComponent().getClassName());
        StartRewardActivity start = Robolectric.buildActivity(StartRewardActivity.class, create).setup().get();
        ((EditText) start.findViewById(R.id.des)).setText("The best kite at dusk");
        RecyclerView amounts = (RecyclerView) start.findViewById(R.id.recyclerView);
        Taps.tap(amounts.getChildAt(1));
        Taps.tap(start.findViewById(R.id.titleRightTextView));
        Intent[] pay = new Intent[1];
        Taps.waitFor(() -> (pay[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm", pay[0].getComponent().getPackageName());

        // WeChat answers that the payment went through; the app asks the order, which is not paid
        PayResp answer = new PayResp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        MMessageActV2.Args reply = new MMessageActV2.Args();
        reply.targetPkgName = app.getPackageName();
        reply.targetClassName = WXPayEntryActivity.class.getName();
        reply.bundle = new Bundle();
        answer.toBundle(reply.bundle);
        reply.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, reply);
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        String notPaid = start.getString(R.string.reward_not_paid);
        Taps.waitFor(() -> notPaid.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(notPaid, ShadowToast.getTextOfLatestToast());
        assertFalse(start.isFinishing());
        JsonObject order = StandInServer.store().find("orders", "desc", "The best kite at dusk");
        assertFalse(order.get("paid").getAsBoolean());
    }

    @Test
    public void aSponsorRowReusedForAnEndedRewardShowsTheEndedBountyLayout() throws Exception {
        StandInServer.reset();
        TestVideoApplication.signIn("u2");
        // Ben's running reward r1, and an ended one
        JsonObject ended = StandInServer.store().find("rewards", "srwid", "r1").deepCopy();
        ended.addProperty("srwid", "r9");
        ended.addProperty("endTime", 1600000000000L);
        StandInServer.store().add("rewards", ended);
        RewardListForMeAvtivity rewards = Robolectric.buildActivity(RewardListForMeAvtivity.class).setup().get();
        Taps.tap(((ViewGroup) ((ViewGroup) rewards.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1));
        ListView[] list = new ListView[1];
        Taps.waitFor("both rewards in the sponsor list", () -> {
            drawFrame(rewards);
            return (list[0] = sponsorList(rewards.getWindow().getDecorView())) != null;
        });
        ListAdapter adapter = list[0].getAdapter();
        View row = adapter.getView(position(list[0], 1001), null, list[0]);
        assertEquals(View.VISIBLE, row.findViewById(R.id.bounty_title1).getVisibility());
        // the list hands the running reward's row on to the ended one
        View reused = adapter.getView(position(list[0], 0), row, list[0]);
        assertEquals(View.GONE, reused.findViewById(R.id.bounty_title1).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.bounty_title2).getVisibility());
    }

    /** The list that holds a running and an ended reward, or null. */
    private static ListView sponsorList(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null
                && position((ListView) view, 1001) >= 0 && position((ListView) view, 0) >= 0) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = sponsorList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The adapter position of the first reward in status displayStatus; -1 when none. */
    private static int position(ListView list, int displayStatus) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof POReward && ((POReward) adapter.getItem(i)).displayStatus == displayStatus) {
                return i;
            }
        }
        return -1;
    }

    /** Shown on screen with a size and a word, as a user finds it to tap. */
    private static boolean tappable(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect())
                && ((TextView) view).getText().length() > 0;
    }

    /** The screen draws one frame and 16 ms pass (Robolectric draws none itself, so nothing animates). */
    private static void drawFrame(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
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
