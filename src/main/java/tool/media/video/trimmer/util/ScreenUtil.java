/*
 * Reads the screen height in pixels and converts dp to pixels by display density, rounding to the
 * nearest pixel: 10dp at density 2 gives 20.
 */
package tool.media.video.trimmer.util;

import android.content.Context;

public class ScreenUtil {

	public static int getWindowsH(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
