/*
 * Plays short scale animations on a view with AnimatorSet. playPopAnimation shows the view, grows
 * it, bounces it, then enlarges and fades it before hiding it again; playBounceAnimation springs a
 * view from half size back to full.
 */
package com.yixia.videoeditor.ui.helper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

public class PopAnimator {

	public static void playPopAnimation(Context context, final View view) {
		view.setVisibility(View.VISIBLE);
		ObjectAnimator s7x = ObjectAnimator.ofFloat(view, "scaleX", 0, 1);// 放大
		ObjectAnimator s7y = ObjectAnimator.ofFloat(view, "scaleY", 0, 1);
		s7x.setDuration(300);
		s7y.setDuration(300);
		ObjectAnimator s8x = ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1.0f, 0.9f);// 缩一下
		ObjectAnimator s8y = ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1.0f, 0.9f);
		s8x.setDuration(300);
		s8y.setDuration(300);
		ObjectAnimator s9x = ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 2f);// 放变大且渐隐
		ObjectAnimator s9y = ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 2f);
		ObjectAnimator aa = ObjectAnimator.ofFloat(view, "alpha", 0.5f, 0.0f);
		s9x.setDuration(500);
		s9y.setDuration(500);
		aa.setDuration(500);
		AnimatorSet animSet = new AnimatorSet();
		animSet.play(s7x).with(s7y);
		// Each phase starts when the previous one ends: grow 0 to 1 (300 ms), snap to 0.8 and
		// bounce to 0.9 (300 ms), then 0.8 to 2 while fading from 0.5 alpha (500 ms), 1100 ms in
		// all.
		animSet.play(s8x).with(s8y).after(s7x);
		animSet.play(s9x).with(s9y).with(aa).after(s8x);
		animSet.start();
		animSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Restores scale and alpha so the next call starts from a normal state, and hides
				// the view once the pop ends.
				view.setScaleX(1);
				view.setScaleY(1);
				view.setAlpha(1);
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}

	public static void playBounceAnimation(View view) {
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY",
				0.5f, 1.0f, 1.0f);
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX",
				0.5f, 1.0f, 1.0f);
		AnimatorSet scaleAnimatorSet = new AnimatorSet();
		scaleAnimatorSet.play(scaleYAnimator).with(scaleXAnimator);
		// The set's duration applies to both child animators, which end at full size.
		scaleAnimatorSet.setDuration(300);
		scaleAnimatorSet.start();
	}

}
