/*
 * Runs short property animations on a view: a 500 ms dismiss that slides, fades and grows a
 * TextView, and a 300 ms horizontal shake of a ViewGroup. Neither method resets the view
 * afterward, so a dismissed view stays moved, transparent and scaled.
 */
package app.helpers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class Animations {

	public static void animateDismiss(TextView view) {
		AnimatorSet animatorSet = new AnimatorSet();
		// The view slides 300 px right while it fades out, and it grows by 30%. All four run
		// together for 500 ms.
		ObjectAnimator slideRight = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, 300);
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.3f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.3f);

		// The interpolator set on the AnimatorSet is passed to all four child animators, so they
		// slow down together.
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.setDuration(500);
		animatorSet.playTogether(slideRight, fadeOut, scaleX, scaleY);
		animatorSet.start();
	}

	/**
	 * The seven keyframes take the view 30 px right, back, 30 px left, back, and right once more
	 * before ending at 0, spread evenly across 300 ms.
	 */
	public static void shake(ViewGroup view) {
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator move = ObjectAnimator.ofFloat(view, LinearLayout.TRANSLATION_X, 0f, 30f, 0f, -30f, 0f, 30f, 0f);
		animatorSet.setDuration(300);
		animatorSet.play(move);
		animatorSet.start();
	}
}
