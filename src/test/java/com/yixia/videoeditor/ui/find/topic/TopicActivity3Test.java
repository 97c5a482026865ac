/*
 * Opens the topic page for topic t1 as a signed-in user, collects the video rows that are actually
 * on screen, and follows the intents that taps start: a row's detail, the head's lead video and
 * the recommended-topics manager. The manager is then built from the captured intent and one topic
 * is removed through its list. A fresh topic page started with the original intent must then pass
 * on only the topic that remains. collectRowsOnScreen walks the window's views and records each
 * visible row under its title.
 */
package com.yixia.videoeditor.ui.find.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.Taps;
import com.yixia.videoeditor.TestVideoApplication;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POTopic;
import com.yixia.videoeditor.ui.find.RecommendTopicActivity;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServer;

/**
 * The topic page (TopicActivity3 and its TopicListFragment), opened with the extras a topic feed
 * row puts in: the topic's videos show as rows on screen, and tapping one opens its detail; its
 * host removing one recommended topic leaves the others.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicActivity3Test {

    @Test
    public void showsTheTopicsVideosAsRowsThatOpenTheirDetail() throws Exception {
        StandInServer.reset();
        TestVideoApplication.signIn();
        Intent intent = new Intent(VideoApplication.getInstance(), TopicActivity3.class);
        // The page loads its topic from these two extras, stpId t1 and the name Cats.
        intent.putExtra("stpId", "t1");
        intent.putExtra("stpName", "Cats");
        TopicActivity3 topic = Robolectric.buildActivity(TopicActivity3.class, intent).setup().get();

        // A TreeMap keeps the titles sorted, so the asserted order does not depend on layout
        // order.
        Map<String, View> rows = new TreeMap<String, View>();
        Taps.waitFor("two video rows on screen", () -> {
            // The map is cleared on every poll, so each check counts only the current layout.
            rows.clear();
            collectRowsOnScreen(topic.getWindow().getDecorView(), rows);
            return rows.size() >= 2;
        });
        // the seed's videos of topic t1
        assertEquals("[A cat meets a kite, Sleepy cat]", rows.keySet().toString());

        // performClick runs the row's click listener directly, without a touch event.
        rows.get("Sleepy cat").performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each later call
        // sees only the intents started after it.
        Intent detail = shadowOf(topic).getNextStartedActivity();
        assertEquals(VideoDetailActivity1.class.getName(), detail.getComponent().getClassName());
        // The detail receives the row's video as a serialized POChannel; v2 is the Sleepy cat row.
        assertEquals("v2", ((POChannel) detail.getSerializableExtra("channel")).scid);

        // the head's lead video (the topic's newest) and its recommended topics (the seed's others)
        Taps.tap(topic.findViewById(R.id.info));
        // The head's info area opens the same video, v2.
        assertEquals("v2", ((POChannel) shadowOf(topic).getNextStartedActivity().getSerializableExtra("channel")).scid);
        Taps.tap(topic.findViewById(R.id.add_recommend_topic));
        Intent recommend = shadowOf(topic).getNextStartedActivity();
        assertEquals(RecommendTopicActivity.class.getName(), recommend.getComponent().getClassName());
        // The list extra is cast without a check and carries the recommended topics in order.
        List<POTopic> topics = (List<POTopic>) recommend.getSerializableExtra("list");
        assertEquals("street food, kites", topics.get(0).topic + ", " + topics.get(1).topic);

        // the host (u1) deletes one recommended topic; the other stays when the page is opened again
        RecommendTopicActivity manage = Robolectric.buildActivity(RecommendTopicActivity.class, recommend).setup().get();
        // it opens with its title and a search box that says what to type
        assertEquals("Recommended topics", ((TextView) manage.findViewById(R.id.titleText)).getText().toString());
        assertEquals("Search topics to recommend", ((TextView) manage.findViewById(R.id.search)).getHint().toString());
        ListView list = (ListView) manage.findViewById(R.id.list);
        // One row for each of the two recommended topics before anything is removed.
        Taps.waitFor(() -> list.getChildCount() == 2);
        // The first row's second child is its remove control; since only kites remains afterwards,
        // this removes street food.
        Taps.tap(((ViewGroup) list.getChildAt(0)).getChildAt(1));
        // The adapter drops to one row once the removal has gone through.
        Taps.waitFor(() -> list.getAdapter().getCount() == 1);
        // A new instance from the original intent loads the topic again, so what it passes on
        // reflects the removal.
        TopicActivity3 again = Robolectric.buildActivity(TopicActivity3.class, intent).setup().get();
        // The recommend control is waited for until it shows, and only then tapped.
        Taps.waitFor(() -> again.findViewById(R.id.add_recommend_topic).isShown());
        Taps.tap(again.findViewById(R.id.add_recommend_topic));
        topics = (List<POTopic>) shadowOf(again).getNextStartedActivity().getSerializableExtra("list");
        assertEquals(1, topics.size());
        assertEquals("kites", topics.get(0).topic);
    }

    /** The video rows (item_rl) that show on screen, by their titles. */
    private static void collectRowsOnScreen(View view, Map<String, View> rows) {
        // A row counts only if it is shown and some part of it lies inside the window;
        // getGlobalVisibleRect returns false for a row laid out fully off screen.
        if (view.getId() == R.id.item_rl && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            TextView title = (TextView) view.findViewById(R.id.tv_recommend_title);
            // A title with zero width means the row has not been laid out yet.
            assertTrue(title.getWidth() > 0);
            rows.put(title.getText().toString(), view);
        } else if (view instanceof ViewGroup) {
            // A matched row is not searched further; any other view group is walked child by
            // child.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectRowsOnScreen(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }
}
