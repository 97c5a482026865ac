/*
 * A settings object that RippleCompatDrawable reads in two places. Angles, radius, style, fill and
 * count are read on every draw, so changing them shows on the next frame. Duration and loop are
 * read only in startRipple, when the animator is built, so they take effect at the next start.
 */
package com.yixia.widget.ripple;

/**
 * How a {@link RippleCompatDrawable} draws its waves: which part of the circle (start angle and
 * sweep in degrees, clockwise from three o'clock as on a Canvas), how far the waves grow (radius in
 * pixels), the style (0: the one arc; 1: the arc and its mirror image across the vertical axis, a
 * pair of waves on both sides), filled sectors or outlines, how many waves run at once, how long one
 * wave takes to grow (milliseconds) and whether the waves keep coming.
 */
public class RippleConfigHolder {

    public static final int STYLE_SINGLE = 0;
    public static final int STYLE_MIRRORED = 1;

    private float startAngle = 0f;
    /**
     * The defaults draw a full circle starting at three o'clock; the radius starts at 0, so one
     * must be set before anything shows.
     */
    private float sweepAngle = 360f;
    private float radius;
    private int style = STYLE_SINGLE;
    private boolean fill = false;
    private boolean loop = false;
    /**
     * The setters clamp count and duration to at least 1, which keeps the division by count in
     * draw and the animator duration valid.
     */
    private int rippleCount = 1;
    private int duration = 1000;

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public boolean isFill() {
        return fill;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public int getRippleCount() {
        return rippleCount;
    }

    /** At least one wave is drawn. */
    public void setRippleCount(int rippleCount) {
        this.rippleCount = Math.max(1, rippleCount);
    }

    public int getDuration() {
        return duration;
    }

    /** At least one millisecond. */
    public void setDuration(int duration) {
        this.duration = Math.max(1, duration);
    }
}
