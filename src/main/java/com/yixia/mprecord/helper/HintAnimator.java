/*
 * Makes a hint view visible and starts an endless fade in and out on its alpha. A null context or
 * view does nothing.
 */
package com.yixia.mprecord.helper;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

public class HintAnimator {

  public static void animateHint(Context context, View hintView){
    if(context == null || hintView == null)return;
    hintView.setVisibility(View.VISIBLE);
    PropertyValuesHolder scaleXHolder = PropertyValuesHolder
        .ofFloat("scaleX", 0.80f, 1f);
    PropertyValuesHolder scaleYHolder = PropertyValuesHolder
        .ofFloat("scaleY", 0.80f, 1f);
    // Alpha stays 0 for the first 40% of each 450 ms pass, rises to 1 by 60% and holds there. With
    // REVERSE the next pass runs backwards, so the view fades out again.
    Keyframe k0 = Keyframe.ofFloat(0, 0.0f);
    Keyframe k1 = Keyframe.ofFloat(0.4f, 0.0f);
    Keyframe k2 = Keyframe.ofFloat(0.6f, 1.0f);
    Keyframe k3 = Keyframe.ofFloat(1f, 1f);
    PropertyValuesHolder alpha = PropertyValuesHolder.ofKeyframe("alpha", k0, k1, k2, k3);
    ObjectAnimator hintViewAnimator = ObjectAnimator.ofPropertyValuesHolder(hintView,
        alpha).setDuration(
        450);
    // The animator repeats without end and is not returned, so nothing in this method can cancel
    // it.
    hintViewAnimator.setRepeatCount(ValueAnimator.INFINITE);
    hintViewAnimator.setRepeatMode(ValueAnimator.REVERSE);
    hintViewAnimator.start();
  }
}
