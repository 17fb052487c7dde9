/*
 * Cubic ease-in-out timing curve, slow at both ends and fast in the middle, mapping 0 to 0, 0.5 to
 * 0.5 and 1 to 1.
 */
package com.tencent.mtt.external.celltick.ui.loading;

import android.animation.TimeInterpolator;

public class CubicInOutInterpolator implements TimeInterpolator {

	@Override
	public float getInterpolation(float progress) {
		float modifiedProgress = progress * 2;
		// The first half rises as 4p³, so p 0.25 gives 0.0625; the second half mirrors it, so p
		// 0.75 gives 1 + 0.5·(−0.5)³ = 0.9375.
		if (modifiedProgress < 1) {
			return 0.5f * modifiedProgress * modifiedProgress
					* modifiedProgress;
		} else {// modifiedProgress >= 1:
			modifiedProgress -= 2;
			return 1 + 0.5f * modifiedProgress * modifiedProgress
					* modifiedProgress;
		}
	}
}
