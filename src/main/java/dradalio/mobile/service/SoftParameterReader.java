/*
 * Resolves a drawable resource id by name through reflection on DrawableIds, preferring a variant
 * for the active theme.
 */
package dradalio.mobile.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.reflect.Field;

import dradalio.mobile.main.R;
import dradalio.mobile.main.ResourceIds.DrawableIds;

public class SoftParameterReader {

	public static int getThemeParameter(String resName, Context context) {
		int result = 0;
		try {
			final Field field = DrawableIds.class.getField(resName);
			result = field.getInt(null);
			SharedPreferences spf = context.getSharedPreferences(
					"custom_soft_parameter", Context.MODE_PRIVATE);
			// Try reading soft_theme
			String themeId = spf.getString("soft_theme",
					context.getString(R.string.soft_theme));
			// A non-empty soft_theme_default takes precedence
			String defaultThemeId = spf.getString("soft_theme_default", "");
			// The theme name is lowercased and prefixed to resName. With resName "logo" and theme
			// Mobile_blue, the lookup is mobile_blue_logo. If that field is missing, the catch
			// keeps the plain logo id; if that is missing too, 0 is returned.
			String themeName = TextUtils.isEmpty(defaultThemeId) ? themeId
					: defaultThemeId;
			final Field themeIdField = DrawableIds.class.getField(themeName
					.toLowerCase()+"_"+resName);
			result = themeIdField.getInt(null);
		} catch (Exception e) {
			// the last value found is returned
		}
		return result;
	}
}
