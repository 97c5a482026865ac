/*
 * Draws a circular progress indicator. setProgress clamps the value into one field and
 * invalidates, and onDraw reads that field to draw a faint white ring, an orange arc whose sweep
 * follows the value, and the percentage in the centre. All sizes are fixed in dp at construction.
 */
package com.yixia.videoeditor.ui.home.downloadVideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.yixia.videoeditor.commom.utils.DeviceUtils;

/**
 * Round download progress: a grey ring with an arc sweeping clockwise from the top and the
 * percentage written in the middle. The progress runs from 0 to 100.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress = 0;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(DeviceUtils.dipToPX(context, 4));
        ringPaint.setColor(Color.argb(0x55, 0xff, 0xff, 0xff));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(DeviceUtils.dipToPX(context, 4));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.rgb(0xff, 0x8a, 0x00));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DeviceUtils.dipToPX(context, 16));
    }

    /** Sets the progress (clamped to 0..100) and redraws; callable from the UI thread. */
    public synchronized void setProgress(int progress) {
        // Out-of-range values are pinned: 130 draws a full arc with "100%", and -5 draws "0%".
        if (progress < 0) {
            progress = 0;
        } else if (progress > MAX) {
            progress = MAX;
        }
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting the stroke keeps the stroked ring inside the view; a 100x80 px view with an
        // 8 px stroke gives radius 40 - 8 = 32.
        float radius = Math.min(cx, cy) - stroke;
        // A view too small for the stroke leaves a zero or negative radius, and then nothing is
        // drawn, not even the text.
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, ringPaint);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees is twelve o'clock in canvas angles and the sweep runs clockwise, so progress
        // 25 gives a 90 degree arc.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The ascent is negative and the descent positive, so subtracting their half-sum moves the
        // baseline down until the digits are centred on cy.
        canvas.drawText(progress + "%", cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
