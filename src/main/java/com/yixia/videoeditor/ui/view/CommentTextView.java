/*
 * Makes @mentions in a comment clickable while letting taps elsewhere fall through to the row.
 * MentionMovementMethod finds the ClickableSpan under a down or up touch, highlights it on down
 * and clicks it on up, and sets mentionTouched on the CommentTextView. onTouchEvent resets that
 * flag, lets the movement method run through TextView's own handling, and with this movement
 * method reports the touch as handled only when the flag was set.
 */
package com.yixia.videoeditor.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Text of a comment or message whose @mentions are clickable spans (see
 * FeedViewHelper.applyMentionSpans). A touch on a mention runs that mention's span; any other
 * touch is left to the list row that holds the text.
 */
public class CommentTextView extends TextView {

    /** Set by MentionMovementMethod while the current touch lands on a mention. */
    boolean mentionTouched;

    public CommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared before every event so a flag set during an earlier touch cannot make an
        // unrelated touch look handled.
        mentionTouched = false;
        boolean handled = super.onTouchEvent(event);
        // With the mention movement method only touches on a mention are consumed here, so taps
        // on the rest of the text reach the row.
        if (getMovementMethod() instanceof MentionMovementMethod) {
            // Returning false on ACTION_DOWN outside a mention means this view gets no more events
            // of that gesture, so the parent row receives the click.
            return mentionTouched;
        }
        return handled;
    }

    /**
     * Runs the ClickableSpan under the finger on release and reports touches outside any span as
     * not handled.
     */
    public static class MentionMovementMethod extends LinkMovementMethod {
        /**
         * One shared instance serves every view that uses it; it is created on the first
         * getInstance call.
         */
        private static MentionMovementMethod instance;

        public static MentionMovementMethod getInstance() {
            if (instance == null) {
                instance = new MentionMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                // Moves and cancels go to Touch, which handles scrolling the text, and never reach
                // the span lookup.
                return Touch.onTouchEvent(widget, buffer, event);
            }
            // Turns view coordinates into layout coordinates: e.g. a touch at x = 50 with 10 px of
            // left padding and no scroll gives layout x 40.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            ClickableSpan[] spans = new ClickableSpan[0];
            if (layout != null) {
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                // getSpans with the same start and end returns the spans that cover that character
                // offset.
                spans = buffer.getSpans(offset, offset, ClickableSpan.class);
            }
            if (spans.length == 0) {
                // A touch outside every mention clears any highlight left by an earlier down.
                Selection.removeSelection(buffer);
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                // The span is clicked on release; a down only selects its text range as a
                // highlight.
                spans[0].onClick(widget);
            } else {
                Selection.setSelection(buffer, buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]));
            }
            // Only a CommentTextView carries the flag; any other TextView using this method relies
            // on the return value alone.
            if (widget instanceof CommentTextView) {
                ((CommentTextView) widget).mentionTouched = true;
            }
            return true;
        }
    }
}
