/*
 * Converts a dp length to whole pixels using the display density of the application's resources.
 */
package dradalio.mobile.util;

import dradalio.mobile.main.common.LZApplication;

public class DensityUtil {

	/** dp转为像素，按应用的屏幕密度 */
	public static int dpToPx(float dp) {
		float density = LZApplication.getInstance().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel instead of truncating: 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
		return (int) (dp * density + 0.5f);
	}
}
