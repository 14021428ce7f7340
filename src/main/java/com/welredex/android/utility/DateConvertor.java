/*
 * Formats dates with a pattern. A new SimpleDateFormat is made on each call, so no instance of
 * that non-thread-safe class is shared between callers.
 */
package com.welredex.android.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateConvertor {

	/**
	 * Formats the date in the device's zone and language, e.g. "MMM d, yyyy" gives "Mar 5, 2014".
	 */
	public static String dateToString(Date date, String pattern) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
		return dateFormat.format(date);
	}
}
