/*
 * Formats dates as day, full month name, year, then 24-hour time, in the device's default locale.
 */
package com.ixtator.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show them.
 */
public final class DateUtil {
	private DateUtil() {
	}

	public static Date now() {
		return new Date();
	}

	public static String toDisplay(Date date) {
		return new SimpleDateFormat("d MMMM yyyy, HH:mm", Locale.getDefault()).format(date);
	}
}
