/*
 * Converts dp and sp sizes to pixels with the display metrics of the system Resources, so it works
 * without a Context.
 */
package com.cyvalia.common.view.paintduck;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * 尺寸转化
 */
public class DimenUtils {

	private static final Resources sResource = Resources.getSystem();

	/**
	 * dp to px
	 */
	public static float dp2px(final float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, sResource.getDisplayMetrics());
	}

	public static int dp2pxInt(final float dp) {
		// The cast truncates toward zero: 1.5 dp at density 1.5 gives 2.25 px, then 2.
		return (int) dp2px(dp);
	}

	/**
	 * sp to px
	 */
	public static float sp2px(final float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				sResource.getDisplayMetrics());
	}

	public static int sp2pxInt(final float sp) {
		return (int) sp2px(sp);
	}

}
