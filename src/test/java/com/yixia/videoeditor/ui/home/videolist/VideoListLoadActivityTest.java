/*
 * Opens the user-video list screen the way an app link would, with an intent carrying only a suid
 * extra, against a freshly reset StandInServer. It polls the rendered list until two video rows
 * show and then checks their titles in order. collectTitles walks the view tree depth-first, so
 * the titles come out in layout order, top row first.
 */
package com.yixia.videoeditor.ui.home.videolist;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.VideoApplication;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServer;

/**
 * A user's video list opened by an app link (VideoListLoadActivity with the user's suid, as
 * MiaopaiSchemeInterceptor opens it): the user's videos (plain channels) show as player rows.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListLoadActivityTest {

    @Test
    public void showsTheUsersVideos() throws Exception {
        // Each test resets StandInServer before it builds a screen, so what the server serves
        // starts from the same state in every run.
        StandInServer.reset();
        Intent intent = new Intent(VideoApplication.getInstance(), VideoListLoadActivity.class);
        intent.putExtra("suid", "u1");
        VideoListLoadActivity activity = Robolectric.buildActivity(VideoListLoadActivity.class, intent).setup().get();

        List<String> titles = new ArrayList<String>();
        // The list fills asynchronously, so the titles are rebuilt from scratch on each poll.
        // Without clear(), a row found on two polls would be counted twice.
        Taps.waitFor("two video rows", () -> {
            titles.clear();
            collectTitles(activity.findViewById(android.R.id.list), titles);
            return titles.size() >= 2;
        });
        assertEquals("[Sleepy cat, A cat meets a kite]", titles.toString());
    }

    /** The titles of the video rows shown with a size, top down. */
    private static void collectTitles(View view, List<String> titles) {
        // Only rows that are laid out with a height count, so unmeasured row views add no title. A
        // matching view is not searched any further.
        if (view.getId() == R.id.content && view.isShown() && view.getHeight() > 0) {
            titles.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTitles(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }
}
