/*
 * Gives two separate kinds of feedback. applyRipple, reached also through apply and addRipple,
 * swaps a view's background for a ripple or a pressed-state list that wraps the old background.
 * createRipple lays an animated RippleCompatDrawable on the view's overlay and keeps one per view
 * in a weak map. Each checks for its own earlier result, so repeated calls replace or keep instead
 * of stacking.
 */
package com.yixia.widget.ripple;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Adds touch feedback to clickable rows and buttons: a ripple over the view's own background on
 * Lollipop and later, a pressed-state tint on older versions. The calls are made from bind
 * methods, so applying twice to the same view keeps the first feedback instead of stacking.
 */
public class RippleUtils {

    /** Colour of the ripple / pressed tint (10% black). */
    private static final int PRESSED_COLOR = 0x1A000000;

    private RippleUtils() {
    }

    public static void apply(View view) {
        applyRipple(view);
    }

    public static void addRipple(View view) {
        applyRipple(view);
    }


    /** The wave drawable each view currently shows through createRipple. */
    private static final Map<View, RippleCompatDrawable> OVERLAY_RIPPLES =
            new WeakHashMap<View, RippleCompatDrawable>();

    /**
     * Lays a {@link RippleCompatDrawable} of the given shape over the view (its overlay), in place
     * of one an earlier call laid there, and returns it for the caller to size and start. Null
     * when there is no view, or before Android 4.3, which has no view overlays.
     */
    public static RippleCompatDrawable createRipple(View view, RippleConfigHolder config) {
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return null;
        }
        // Weak keys let a discarded view and its entry be collected; the previous drawable is
        // stopped before removal so its animator stops invalidating.
        RippleCompatDrawable old = OVERLAY_RIPPLES.remove(view);
        if (old != null) {
            old.stopRipple();
            view.getOverlay().remove(old);
        }
        RippleCompatDrawable drawable = new RippleCompatDrawable(config);
        // A new drawable has empty bounds and draws nothing until started, so callers still need
        // setSize and startRipple.
        view.getOverlay().add(drawable);
        OVERLAY_RIPPLES.put(view, drawable);
        return drawable;
    }

    /** Wraps the view's current background with touch feedback; null views are ignored. */
    public static void applyRipple(View view) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An existing RippleDrawable, whether from this method or from the layout, is left as
            // is. The pre-Lollipop branch below does the same with its own wrapper.
            if (background instanceof RippleDrawable) {
                return;
            }
            setBackground(view, createRippleDrawable(background));
        } else {
            if (background instanceof PressedStateDrawable) {
                return;
            }
            setBackground(view, new PressedStateDrawable(background));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable createRippleDrawable(Drawable content) {
        // Without a background the ripple needs a mask to know where it may draw.
        Drawable mask = content == null ? new ColorDrawable(0xFFFFFFFF) : null;
        // The ripple draws over the content, so the old background still shows beneath it; the
        // mask only limits where the ripple may draw and is not itself drawn.
        return new RippleDrawable(ColorStateList.valueOf(PRESSED_COLOR), content, mask);
    }

    @SuppressWarnings("deprecation")
    private static void setBackground(View view, Drawable drawable) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        // The deprecated call exists on every API level, unlike setBackground, which needs API 16.
        view.setBackgroundDrawable(drawable);
        // Some backgrounds carry their own padding; keep the padding the view had.
        view.setPadding(left, top, right, bottom);
    }

    /** Pre-Lollipop feedback: the original background, tinted while pressed. */
    private static class PressedStateDrawable extends StateListDrawable {
        PressedStateDrawable(Drawable content) {
            Drawable tint = new ColorDrawable(PRESSED_COLOR);
            // With a background, the tint is layered over it so the background stays visible while
            // pressed; without one, the tint alone shows.
            Drawable pressed = content == null ? tint : new LayerDrawable(new Drawable[]{content, tint});
            addState(new int[]{android.R.attr.state_pressed}, pressed);
            // The empty state set matches every state, so it must come after the pressed entry; a
            // transparent colour is used when there was no background.
            addState(new int[]{}, content == null ? new ColorDrawable(0) : content);
        }
    }
}
