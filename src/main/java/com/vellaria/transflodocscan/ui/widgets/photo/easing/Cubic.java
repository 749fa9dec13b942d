/*
 * Computes cubic ease-out: fast at first, slowing to rest at begin plus change.
 */
package com.vellaria.transflodocscan.ui.widgets.photo.easing;

/**
 * Cubic easing.
 */
public class Cubic {

	public static float easeOut(float time, final float begin, final float change,
			final float duration) {
		return change * (((time = time / duration - 1) * time * time) + 1) + begin;
	}
}
