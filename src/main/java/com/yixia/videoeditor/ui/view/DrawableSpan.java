/*
 * Draws a drawable in place of the text it spans, vertically centred in the line. getSize reports
 * bounds.right as the width and, when the image is taller than the font, enlarges the line's font
 * metrics around the text's centre; draw then translates the canvas so the image sits midway
 * between the line's top and bottom.
 */
package com.yixia.videoeditor.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Shows a drawable (an emoticon) in place of the text it spans, centred on the line. The
 * drawable's bounds must be set by the caller; they give the size of the image.
 */
public class DrawableSpan extends ImageSpan {

    public DrawableSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The bounds set by the caller give both the width reported below and the height used for
        // centring.
        Rect bounds = getDrawable().getBounds();
        if (fm != null) {
            // Grow the line when the image is taller than the text, keeping it centred.
            Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
            // Example: ascent -30 and descent 8 give textHeight 38; a 48 px image gives centre -30
            // + 19 = -11, fm.ascent -11 - 24 = -35 and fm.descent 13.
            int textHeight = textMetrics.descent - textMetrics.ascent;
            int imageHeight = bounds.height();
            if (imageHeight > textHeight) {
                int centre = textMetrics.ascent + textHeight / 2;
                fm.ascent = centre - imageHeight / 2;
                fm.descent = fm.ascent + imageHeight;
                fm.top = fm.ascent;
                fm.bottom = fm.descent;
            } else {
                // An image no taller than the text keeps the font's own metrics, so the line
                // neither grows nor shrinks.
                fm.ascent = textMetrics.ascent;
                fm.descent = textMetrics.descent;
                fm.top = textMetrics.top;
                fm.bottom = textMetrics.bottom;
            }
        }
        // The advance width is bounds.right, which equals the image width when the bounds start at
        // left 0.
        return bounds.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        Drawable drawable = getDrawable();
        // save and restore keep the translation from affecting whatever is drawn after the span.
        canvas.save();
        // Example: a line from top 0 to bottom 50 with a 40 px image gives transY (50 - 40) / 2 =
        // 5.
        int transY = top + (bottom - top - drawable.getBounds().height()) / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
