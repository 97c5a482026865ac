/*
 * Draws a full translucent ring, then an opaque white arc over it whose sweep is the progress
 * share of 360 degrees, starting at 12 o'clock.
 */
package com.yixia.mprecord.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.yixia.videoeditor.commom.utils.DeviceUtils;

/**
 * Small circular progress used over a filter thumbnail while the filter downloads: a faint ring
 * with an arc growing clockwise from the top. The progress is a percentage from 0 to 100.
 */
public class MpRecordCommonCircularProgressBar extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Always within 0..100, because setProgress clamps before storing.
     */
    private int progress = 0;

    public MpRecordCommonCircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MpRecordCommonCircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(DeviceUtils.dipToPX(context, 3));
        // Alpha 0x4d is 77 of 255, about 30% opaque white.
        backgroundPaint.setColor(Color.argb(0x4d, 0xff, 0xff, 0xff));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(DeviceUtils.dipToPX(context, 3));
        progressPaint.setColor(Color.WHITE);
    }

    /** Sets the percentage (clamped to 0..100) and redraws. */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = progressPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the stroke is taken off so that the stroke stays inside the view. A 40-pixel square
        // with a 6-pixel stroke gives radius 17, and the stroke spans 0 to 40.
        float radius = Math.min(cx, cy) - stroke / 2f;
        // A view too small for the stroke draws nothing.
        if (radius <= 0) {
            return;
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, 0, 360, false, backgroundPaint);
        // -90 degrees is the top in the canvas's clockwise angles, so progress 25 sweeps 90
        // degrees to 3 o'clock. useCenter false draws an arc, not a wedge.
        canvas.drawArc(oval, -90, 360f * progress / 100f, false, progressPaint);
    }
}
