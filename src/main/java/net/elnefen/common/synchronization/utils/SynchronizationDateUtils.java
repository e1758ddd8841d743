package net.elnefen.common.synchronization.utils;

import java.util.Date;

import org.joda.time.format.ISODateTimeFormat;

/**
 * Day dates in the form the parsers read back with SynchronizationParser.date.
 */
public class SynchronizationDateUtils {

	/**
	 * "yyyy-MM-dd" of the date in UTC, as the parser reads the day as UTC; null for null.
	 */
	public static String dateToString(Date date) {
		// UTC keeps the printed day the same whatever the device's time zone; only the day is
		// printed, no time.
		return date == null ? null : ISODateTimeFormat.date().withZoneUTC().print(date.getTime());
	}

	private SynchronizationDateUtils() {
	}
}
