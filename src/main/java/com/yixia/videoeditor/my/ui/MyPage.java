/*
 * Hosts MyVideosFragment with the "suid" and "nick" extras as arguments. It also forwards two
 * broadcasts, channel deletion and profile change, to the fragment through the base class's
 * observable. The receiver is registered in onCreate and removed in onDestroy, so it lives only as
 * long as the screen.
 */
package com.yixia.videoeditor.my.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.base.SingleFragmentActivity;
import com.yixia.widget.statusbar.StatusBarUtil;

/**
 * A user's page: the profile header and the user's videos, shown by {@link MyVideosFragment}.
 * <p>
 * Extras: "suid" (the user's id) and/or "nick" (the nickname, used to look the user up when no
 * suid is given). Callers also mark where the page was opened from ("isBack" from a video list,
 * "fromTab" from the "my" tab, with "viewy"/"channel" when a list video goes on playing in the
 * tiny window); the page itself looks the same either way.
 */
public class MyPage extends SingleFragmentActivity {

    /** Opens the page of user (by suid, with the nick); nothing for a user without suid. */
    public static void open(Context context, POUser user) {
        // Users without a suid are skipped, so an empty page is never opened.
        if (user != null && StringUtils.isNotEmpty(user.suid)) {
            Intent intent = new Intent(context, MyPage.class);
            intent.putExtra("suid", user.suid);
            intent.putExtra("nick", user.nickname);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The header's cover runs under a transparent status bar; MyVideosFragment moves its
        // title bar below it and switches the bar's style while the list scrolls.
        setImmersiveEnabled(false);
        super.onCreate(savedInstanceState);
        // The status bar is made transparent with light content, so the cover shows under it.
        StatusBarUtil.getInstance().setDarkModeWithColor(this, false, Color.TRANSPARENT);
        IntentFilter userActionFilter = new IntentFilter("com.yixia.videoeditor.broadcast.activity.del.channel");
        userActionFilter.addAction("com.yixia.videoeditor.broadcast.activity.profile.suc");
        // Registered here and removed in onDestroy; the two calls must stay paired, or the
        // receiver leaks or unregistering fails.
        registerReceiver(userActionReceiver, userActionFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(userActionReceiver);
        super.onDestroy();
    }

    /** Hands the user's changes to the page's fragment, as the main screen does for its tabs. */
    private final BroadcastReceiver userActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A profile change is sent as the number 11, which FragmentMy.update also reacts to; a
            // channel deletion passes the whole intent on.
            if ("com.yixia.videoeditor.broadcast.activity.profile.suc".equals(intent.getAction())) {
                observable.notifyObservers(11);
            } else {
                observable.notifyObservers(intent);
            }
        }
    };

    @Override
    protected Fragment createFragment() {
        MyVideosFragment fragment = new MyVideosFragment();
        Bundle args = new Bundle();
        // The page always starts at position 0.
        args.putInt("position", 0);
        args.putString("suid", getIntent().getStringExtra("suid"));
        args.putString("nick", getIntent().getStringExtra("nick"));
        fragment.setArguments(args);
        return fragment;
    }

    /** Leaves the page (the title bar's back button). */
    public void goBack() {
        finish();
    }
}
