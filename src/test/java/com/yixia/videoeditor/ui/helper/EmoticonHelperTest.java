/*
 * Checks that EmoticonHelper.addEmoticonSpans leaves the text unchanged while putting one
 * ImageSpan over each emoticon code from the string resources, each backed by that code's own
 * drawable. Bracketed text that is not a code gets no span, and a null input yields empty text.
 */
package com.yixia.videoeditor.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;
import com.yixia.videoeditor.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class EmoticonHelperTest {

    @Test
    public void emoticonCodesBecomeTheirImages() {
        Context context = RuntimeEnvironment.getApplication();
        String love = context.getString(R.string.d_aini);
        String hug = context.getString(R.string.d_baobao);
        String bye = context.getString(R.string.d_baibai);
        // bye and hug are adjacent, so each code must be matched on its own; the bracketed word
        // gets no span.
        String text = "hi " + love + " and " + bye + hug + " [not_an_emoticon]";

        Spanned out = (Spanned) EmoticonHelper.addEmoticonSpans(context, text);

        assertEquals(text, out.toString());
        // Three spans for three codes; the test reads spans[1] and spans[2] as bye and hug, the
        // order in which they appear in the text.
        ImageSpan[] spans = out.getSpans(0, out.length(), ImageSpan.class);
        assertEquals(3, spans.length);
        assertEquals(text.indexOf(love), out.getSpanStart(spans[0]));
        assertEquals(text.indexOf(love) + love.length(), out.getSpanEnd(spans[0]));
        // every code shows its own image
        int byeImage = Shadows.shadowOf(spans[1].getDrawable()).getCreatedFromResId();
        int hugImage = Shadows.shadowOf(spans[2].getDrawable()).getCreatedFromResId();
        assertEquals(R.drawable.d_baibai, byeImage);
        assertEquals(R.drawable.d_baobao, hugImage);
        assertNotEquals(byeImage, hugImage);
        // A null input returns an empty text rather than failing.
        assertEquals("", EmoticonHelper.addEmoticonSpans(context, null).toString());
    }
}
