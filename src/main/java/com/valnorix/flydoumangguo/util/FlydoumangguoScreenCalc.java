package com.valnorix.flydoumangguo.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen density and size from the activity's DisplayMetrics.
 */
public class FlydoumangguoScreenCalc {

	public static double getDensity(Activity activity) {
		return activity.getResources().getDisplayMetrics().density;
	}

	/** dip to pixels, rounded. */
	public static int convertToScreenPixels(int dip, double density) {
		// Adding 0.5 before the cast rounds to nearest for non-negative values: 11 dip at density
		// 1.5 is 16.5, plus 0.5 gives 17.
		return (int) (dip * density + 0.5);
	}

	/** [0] = width, [1] = height in pixels. */
	public static int[] getWidthAndHeight(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
