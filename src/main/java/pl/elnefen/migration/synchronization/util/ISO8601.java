/*
 * Parses ISO 8601 date-time text into Joda DateTime objects. One method takes text without
 * fractional seconds and the other expects a fractional part, and Joda throws
 * IllegalArgumentException on text that does not match.
 */
package pl.elnefen.migration.synchronization.util;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class ISO8601 {

	public static DateTime convertISO8601ToDate(String dateISO8601)
	{
		DateTimeFormatter fmt = ISODateTimeFormat.dateTimeNoMillis();
		return fmt.parseDateTime(dateISO8601);
	}
	
	public static DateTime convertISO8601WithMilisToDate(String dateISO8601)
	{
		DateTimeFormatter fmt = ISODateTimeFormat.dateTime();
		return fmt.parseDateTime(dateISO8601);
	}
	
}
