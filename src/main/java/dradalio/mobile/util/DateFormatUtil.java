/*
 * Formats a Date as year-month-day hour:minute text, with a new SimpleDateFormat on each call so
 * callers on different threads never share one.
 */
package dradalio.mobile.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {

	/** 文件列表中的修改时间，如 2017-03-01 09:30 */
	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}
}
