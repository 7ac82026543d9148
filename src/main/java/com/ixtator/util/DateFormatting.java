package com.ixtator.util;

/**
 * Dates in the forms that the web services read.
 */
public class DateFormatting {
	private static final DateFormatting instance = new DateFormatting();

	public static DateFormatting getInstance() {
		return instance;
	}

	/** The JSON date form of a WCF service, \/Date(milliseconds)\/, escaped for a JSON string. */
	public String getMicrosoftTime(long millis) {
		return "\\/Date(" + millis + ")\\/";
	}
}
