/*
 * The two fields showPercent and expandPercent fully decide the shape. Every change to them goes
 * through setShowPercent or setExpandPercent, which redraw and notify the matching listener, and
 * onDraw rebuilds the path from them on each frame. Both animations and the settle after a pull
 * share one ValueAnimator, so starting one cancels the other. Touches start a pull only after
 * startShowAnim has run and while no other animation is playing. A released pull either calls
 * expand or animates back to the peek.
 */
package com.yixia.videoeditor.guide.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * A wall that comes down from the top of the screen with a curved lower edge.
 * <p>
 * The edge is a quadratic Bezier curve from the left side to the right side, pulled down in the
 * middle by its control point ({@link #getBezierControlY()}). {@link #startShowAnim()} lets the
 * wall hang down a little from the top (a "peek"); the user can then pull the curve down, and
 * {@link #expand()} (or a pull long enough) lets the wall cover the whole view. The progress of
 * each of the two animations goes to its {@link AnimUpdateListener}, from 0 to 1; a pull reports
 * to the expand listener as well.
 */
public class PullToShowPhotoWallView extends View {

    /** Depth of the peek, as a part of the view's height. */
    private static final float PEEK_PART = 0.2f;
    /** A pull that reaches this part of the expansion completes it when released. */
    private static final float PULL_THRESHOLD = 0.15f;
    /**
     * The show animation takes 600 ms and the expansion 800 ms. The slide back to the peek after a
     * short pull reuses the 600 ms.
     */
    private static final long SHOW_DURATION = 600;
    private static final long EXPAND_DURATION = 800;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private AnimUpdateListener startAnimUpdateListener;
    private AnimUpdateListener expandAnimUpdateListener;
    /**
     * The one running animation, or null; onAnimationEnd clears it.
     */
    private ValueAnimator animator;

    /** Progress of the show animation, 0 (nothing) to 1 (peek). */
    private float showPercent;
    /** Progress of the expansion, 0 (peek) to 1 (the view covered). */
    private float expandPercent;
    /**
     * Once set, shown and expanded are never cleared.
     */
    private boolean shown;
    private boolean expanded;

    private float downY;
    private boolean pulling;

    public PullToShowPhotoWallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToShowPhotoWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setStartAnimUpdateListener(AnimUpdateListener listener) {
        this.startAnimUpdateListener = listener;
    }

    public void setExpandAnimUpdateListener(AnimUpdateListener listener) {
        this.expandAnimUpdateListener = listener;
    }

    /** Y of the curve's control point, in this view's coordinates. */
    public float getBezierControlY() {
        // Example with height 1000 and showPercent 1: expandPercent 0 gives a control Y of 200,
        // and expandPercent 1 gives 200 + 1800 = 2000. The curve's lowest point, at the middle,
        // lies halfway between edge Y and control Y: 100 at the peek, and (1000 + 2000) / 2 = 1500
        // when expanded, which is below the view, so the whole view is covered.
        float height = getHeight();
        float peek = height * PEEK_PART * showPercent;
        return peek + (2 * height - peek) * expandPercent;
    }

    /** Y of the two ends of the curve, at the sides of the view. */
    private float getEdgeY() {
        return getHeight() * expandPercent;
    }

    /** True once the expansion has started, by a call or by a released pull. */
    public boolean isExpanded() {
        return expanded;
    }

    /** Lets the wall hang down to its peek; does nothing once it has been shown. */
    public void startShowAnim() {
        if (shown) {
            return;
        }
        shown = true;
        // Only showPercent animates here, from 0 to 1.
        animate(0, 1, SHOW_DURATION, true);
    }

    /** Lets the wall cover the whole view; does nothing once the expansion has started. */
    public void expand() {
        if (expanded) {
            return;
        }
        expanded = true;
        // Expanding before the show sets the peek at once, with no show animation and no call to
        // the start listener.
        if (!shown) {
            shown = true;
            showPercent = 1;
        }
        // Starts from the current expandPercent, so a released pull carries on from where the
        // finger left the curve.
        animate(expandPercent, 1, EXPAND_DURATION, false);
    }

    private void animate(float from, float to, long duration, final boolean show) {
        if (animator != null) {
            // Cancelling also ends the old animator, and its end listener clears the field now,
            // before the new animator is stored.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (show) {
                    setShowPercent(value);
                } else {
                    setExpandPercent(value);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }
        });
        animator.start();
    }

    private void setShowPercent(float percent) {
        showPercent = percent;
        invalidate();
        if (startAnimUpdateListener != null) {
            startAnimUpdateListener.onAnimUpdate(percent);
        }
    }

    private void setExpandPercent(float percent) {
        // Clamped to 0..1: a pull upward (negative) gives 0, and one past the full distance gives
        // 1.
        expandPercent = Math.max(0, Math.min(1, percent));
        invalidate();
        if (expandAnimUpdateListener != null) {
            expandAnimUpdateListener.onAnimUpdate(expandPercent);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float edgeY = getEdgeY();
        float controlY = getBezierControlY();
        // Nothing is drawn before the show starts: with showPercent 0 and expandPercent 0 the
        // control Y is 0.
        if (width <= 0 || controlY <= 0) {
            return;
        }
        path.reset();
        // The path goes from the top left down to the edge, curves over to the right edge, goes up
        // to the top right and closes along the top.
        path.moveTo(0, 0);
        path.lineTo(0, edgeY);
        path.quadTo(width / 2, controlY, width, edgeY);
        path.lineTo(width, 0);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Once the peek is shown, a touch inside the wall's area starts a pull: the curve follows the
     * finger down, and on release it either expands (past the threshold) or goes back to the peek.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored before the show, once the expansion has started, and while a
        // non-pull animation runs, such as the show itself or the slide back to the peek.
        if (!shown || expanded || (animator != null && !pulling)) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The test uses the control Y, not the drawn curve. At the peek the control Y is
                // 200 and the curve's low point 100 (height 1000), so a touch at y 150 starts a
                // pull just below the visible wall.
                if (event.getY() > getBezierControlY()) {
                    return false;
                }
                downY = event.getY();
                pulling = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling) {
                    float height = getHeight();
                    float peek = height * PEEK_PART;
                    float distance = event.getY() - downY;
                    // With height 1000 and a 200 peek the divisor is 1800, so the control point
                    // moves exactly as far as the finger. A 270 px drag gives 0.15, the release
                    // threshold.
                    setExpandPercent(distance / (2 * height - peek));
                }
                return pulling;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // A release at 0.15 or more expands fully. Below that, the curve slides back
                    // to 0 over 600 ms, and the expand listener sees falling values.
                    if (expandPercent >= PULL_THRESHOLD) {
                        expand();
                    } else {
                        animate(expandPercent, 0, SHOW_DURATION, false);
                    }
                    return true;
                }
                return false;
            default:
                // Other actions, such as a second finger, are consumed only during a pull.
                return pulling;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A running animation is stopped so it no longer updates a detached view.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    /** Progress of one of the wall's animations. */
    public interface AnimUpdateListener {
        /** @param percentage 0 at the start of the animation, 1 at its end */
        void onAnimUpdate(float percentage);
    }
}
