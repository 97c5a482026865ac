/*
 * Draws a set of expanding, fading arcs driven by one ValueAnimator running from 0 to 1. Each
 * frame stores the animated value in progress and invalidates; draw then spreads the waves evenly
 * behind it, growing each radius and lowering each alpha as its phase nears 1. Nothing appears
 * until startRipple runs, because draw returns early while running is false. A one-shot run clears
 * running when its animator ends; a looping run lasts until stopRipple or the next start.
 */
package com.yixia.widget.ripple;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import com.yixia.videoeditor.commom.utils.ConvertUtils;

/**
 * Waves that grow from a point and fade out ("breath lights"), drawn by hand so they look the same
 * on every Android version. The shape comes from a {@link RippleConfigHolder}; {@link #startRipple}
 * sets the centre and colour and starts the waves, {@link #stopRipple} ends them. The drawable is
 * meant to lie over a view (see {@link RippleUtils#createRipple}), which redraws it while it runs.
 */
public class RippleCompatDrawable extends Drawable {

    private final RippleConfigHolder config;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private float centerX;
    private float centerY;
    private int color;
    /** Progress of the first wave, 0 to 1; the others follow at equal distances. */
    private float progress;
    private boolean running;
    private ValueAnimator animator;
    /** The drawable's own alpha (setAlpha), applied on top of the waves' fading. */
    private int baseAlpha = 255;

    public RippleCompatDrawable(RippleConfigHolder config) {
        // A null config gets RippleConfigHolder's defaults, whose radius is 0, so nothing visible
        // grows until a radius is set.
        this.config = config != null ? config : new RippleConfigHolder();
        // The 2 dp stroke matters only for outline style; filled sectors ignore it.
        paint.setStrokeWidth(ConvertUtils.dpToPx(2f));
    }

    /** The area the waves may be drawn in, from the top left corner of the view they lie over. */
    public void setSize(int width, int height) {
        // draw itself never reads the bounds; the waves are placed by the centre and radius alone.
        setBounds(0, 0, width, height);
    }

    /** Starts the waves at (x, y) in the given colour, replacing any that run. */
    public void startRipple(float x, float y, int color) {
        // The old animator is cancelled first, so its updates cannot overwrite progress for the
        // new run.
        stopAnimator();
        centerX = x;
        centerY = y;
        this.color = color;
        progress = 0f;
        running = true;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(config.getDuration());
        animator.setInterpolator(new LinearInterpolator());
        if (config.isLoop()) {
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel also fires onAnimationEnd; the identity check ignores an animator that
                // has already been replaced or stopped. A looping animator never ends by itself,
                // while a one-shot one clears running so its last frame disappears.
                if (animation == animator && !config.isLoop()) {
                    running = false;
                    invalidateSelf();
                }
            }
        });
        animator.start();
        invalidateSelf();
    }

    /** Ends the waves; nothing is drawn until the next start. */
    public void stopRipple() {
        stopAnimator();
        running = false;
        invalidateSelf();
    }

    private void stopAnimator() {
        if (animator != null) {
            ValueAnimator old = animator;
            // The field is nulled before cancel, so the end callback that cancel triggers sees a
            // different animator and leaves running alone.
            animator = null;
            old.cancel();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!running) {
            return;
        }
        int count = config.getRippleCount();
        float maxRadius = config.getRadius();
        paint.setStyle(config.isFill() ? Paint.Style.FILL : Paint.Style.STROKE);
        for (int i = 0; i < count; i++) {
            // Wave i leads by i/count of a cycle: with 3 waves and progress 0.5, the phases are
            // 0.5, 0.833 and 0.167, the last being 1.167 wrapped.
            float waveProgress = (progress + (float) i / count) % 1f;
            float radius = waveProgress * maxRadius;
            // A phase of exactly 0 is skipped, and with a zero config radius every wave is
            // skipped.
            if (radius <= 0f) {
                continue;
            }
            // Fades linearly to 0 at full radius, scaled by the colour's own alpha and by
            // setAlpha: phase 0.25 of an opaque colour at base alpha 255 gives round(0.75 * 255) =
            // 191.
            int alpha = Math.round((1f - waveProgress) * Color.alpha(color) * baseAlpha / 255f);
            // setColor also resets the paint's alpha, so setAlpha has to follow it.
            paint.setColor(color);
            paint.setAlpha(alpha);
            arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            float start = config.getStartAngle();
            float sweep = config.getSweepAngle();
            // useCenter follows fill, so filled waves are pie sectors and outlines are bare arcs.
            canvas.drawArc(arcBounds, start, sweep, config.isFill(), paint);
            if (config.getStyle() == RippleConfigHolder.STYLE_MIRRORED) {
                // Mirror across the vertical axis through the centre: angle a becomes 180 - a.
                canvas.drawArc(arcBounds, 180f - start - sweep, sweep, config.isFill(), paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        baseAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, since the waves fade and leave the rest of the area
        // uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
