/*
 * Eases out with f(t) = (t-1)^5 + 1, so t = 0.5 gives 0.96875 and t = 1 gives 1.
 */
package com.obvavo.app;

import android.view.animation.Interpolator;

public class InterpoladorDeceleratePlus implements Interpolator {

	@Override
	public float getInterpolation(float input) {
		input = input - 1;
		return (float) Math.pow(input, 5) + 1;
	}

}
