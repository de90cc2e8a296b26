/*
 * Formats epoch milliseconds with a SimpleDateFormat pattern in the default time zone and locale,
 * and gives an empty string if the pattern is rejected.
 */
package com.galnovik.android.melridex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	public static String formateDate(long val, String formatString){
		String dateString = "";
		try {
			Date d = new Date(val);
			SimpleDateFormat sdf = new SimpleDateFormat(formatString);
			dateString = sdf.format(d);
		} catch (Exception error) {
			error.printStackTrace();
			MLog.e(Utils.class.getSimpleName(), " toDate error "
					+ error.getMessage());
		}
		return dateString;
	}
}
