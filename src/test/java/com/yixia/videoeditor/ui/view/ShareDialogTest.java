/*
 * Shows ShareDialog at the bottom of a plain activity and sets its QR code text. It checks that
 * all six share targets are visible and labelled and that the text reaches the qrcode view.
 * Tapping one target must hand its view to the click listener exactly once and dismiss the dialog.
 */
package com.yixia.videoeditor.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import com.yixia.videoeditor.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Test
    public void listsTheTargetsAndHandsTheTappedOneOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> tapped = new ArrayList<>();
        ShareDialog dialog = new ShareDialog(activity);
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording the view id lets the test tell which target was tapped.
                tapped.add(v.getId());
            }
        });
        dialog.showWithGravity(Gravity.BOTTOM);
        dialog.setQrcodeText("http://m.videoshare.example/v/abc");

        int[] targets = {R.id.sina_weibo, R.id.weixin, R.id.weixin_friends, R.id.qq, R.id.qq_zone, R.id.copy_url};
        for (int id : targets) {
            TextView target = (TextView) dialog.findViewById(id);
            assertEquals(View.VISIBLE, target.getVisibility());
            assertTrue(target.getText().length() > 0);
        }
        assertEquals("http://m.videoshare.example/v/abc", ((TextView) dialog.findViewById(R.id.qrcode)).getText().toString());

        dialog.findViewById(R.id.weixin).performClick();
        assertEquals(1, tapped.size());
        assertEquals(R.id.weixin, (int) tapped.get(0));
        // The listener only records the id, so the dialog dismisses itself after a target is
        // tapped.
        assertFalse(dialog.isShowing());
    }
}
