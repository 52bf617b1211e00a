package com.jalrovel.android.animations;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listener aidant à la conception de l'animation et du changement de visibilité
 * du contrôle
 */
public class AnimationInOutHelperListener implements
		Animation.AnimationListener {
	private View v;
	private AnimationInOutHelperListenerType type;

	/**
	 * Construction
	 * 
	 * @param v
	 *            Le contrôle à animer
	 * @param type
	 *            Le type d'animation à réaliser
	 */
	public AnimationInOutHelperListener(View v,
			AnimationInOutHelperListenerType type) {
		this.v = v;
		this.type = type;
	}

	/**
	 * Types d'animations possibles
	 * 
	 */
	public enum AnimationInOutHelperListenerType {
		In, Out
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (v != null) {
			// An Out view is hidden only once the animation ends, so it stays visible while
			// animating out. GONE also frees its layout space.
			if (type == AnimationInOutHelperListenerType.Out) {
				v.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (v != null) {
			// An In view is shown as the animation starts, so the whole animation is visible. A
			// null view is ignored.
			if (type == AnimationInOutHelperListenerType.In) {
				v.setVisibility(View.VISIBLE);
			}
		}
	}
	

}
