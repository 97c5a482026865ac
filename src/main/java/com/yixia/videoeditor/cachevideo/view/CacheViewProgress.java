/*
 * Paints a translucent rectangle whose width follows the percentage set through
 * setDowningProgress.
 */
package com.yixia.videoeditor.cachevideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress of a cached video, drawn as a bar that fills the view from the left. The
 * progress is a percentage from 0 to 100.
 */
public class CacheViewProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress = 0f;

    public CacheViewProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CacheViewProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Translucent black, so the content under the view stays visible where the bar covers it.
        paint.setColor(Color.argb(0x66, 0, 0, 0));
        paint.setStyle(Paint.Style.FILL);
    }

    /** Sets the downloaded percentage (clamped to 0..100) and redraws. */
    public void setDowningProgress(float progress) {
        if (progress < 0f) {
            progress = 0f;
        } else if (progress > 100f) {
            progress = 100f;
        }
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At 0, nothing is drawn at all.
        if (progress <= 0f) {
            return;
        }
        // Example: a width of 300 at 40 percent gives right = 120; at 100 the bar reaches the full
        // width.
        float right = getWidth() * progress / 100f;
        canvas.drawRect(0, 0, right, getHeight(), paint);
    }
}
