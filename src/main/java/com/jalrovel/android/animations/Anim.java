package com.jalrovel.android.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.jalrovel.android.animations.AnimationInOutHelperListener.AnimationInOutHelperListenerType;

/**
 * Animations montrant ou cachant un contrôle en faisant varier sa hauteur.
 */
public final class Anim {

	/**
	 * Shows the view by growing its height from 0 to its wrapped height. A view already visible
	 * is left as it is.
	 * 
	 * @param v
	 *            Le contrôle à montrer
	 */
	public static void expand(final View v) {
		if (v.getVisibility() == View.VISIBLE) {
			return;
		}

		// The target height is the wrapped height at the parent's width.
		final int parentWidth = ((View) v.getParent()).getWidth();
		v.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int targetHeight = v.getMeasuredHeight();

		// Starts at 1 pixel rather than 0, as a view with no height may never run its animation.
		v.getLayoutParams().height = 1;
		final Animation animation = new HeightAnimation(v, 1, targetHeight, true);
		animation.setAnimationListener(new AnimationInOutHelperListener(v, AnimationInOutHelperListenerType.In));
		v.setVisibility(View.VISIBLE);
		v.startAnimation(animation);
	}

	/**
	 * Hides the view by shrinking its height to 0, then makes it GONE. A view already gone is
	 * left as it is.
	 * 
	 * @param v
	 *            Le contrôle à cacher
	 */
	public static void collapse(final View v) {
		if (v.getVisibility() == View.GONE) {
			return;
		}

		final Animation animation = new HeightAnimation(v, v.getMeasuredHeight(), 0, false);
		animation.setAnimationListener(new AnimationInOutHelperListener(v, AnimationInOutHelperListenerType.Out));
		v.startAnimation(animation);
	}

	/**
	 * Sets the view's layout height between two values as the animation runs, in the platform's
	 * short animation time.
	 */
	private static class HeightAnimation extends Animation {
		private final View v;
		private final int startHeight;
		private final int endHeight;
		private final boolean wrapAtEnd;

		HeightAnimation(View v, int startHeight, int endHeight, boolean wrapAtEnd) {
			this.v = v;
			this.startHeight = startHeight;
			this.endHeight = endHeight;
			this.wrapAtEnd = wrapAtEnd;
			setDuration(v.getResources().getInteger(android.R.integer.config_shortAnimTime));
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// The expanded view ends on WRAP_CONTENT, so it follows later changes of its content.
			if (interpolatedTime == 1 && wrapAtEnd) {
				v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				v.getLayoutParams().height = startHeight + (int) ((endHeight - startHeight) * interpolatedTime);
			}
			v.requestLayout();
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}
}
