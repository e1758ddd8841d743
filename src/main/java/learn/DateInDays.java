/*
 * Converts between Dates and day counts on UTC day boundaries, whatever the device's time zone,
 * since Date.getTime is epoch milliseconds.
 */
package learn;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates counted in whole days since 1970-01-01 UTC.
 */
public final class DateInDays {

    public static final Date ZERO_DATE = new Date(0);

    private static final long DAY = 24L * 60 * 60 * 1000;

    public static Calendar getCalendarUTC() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    public static int toDays(Date date) {
        // Floors rather than truncates, so a time before the epoch lands on the earlier day: -1 ms
        // gives -1, where integer division would give 0.
        return (int) Math.floor((double) date.getTime() / DAY);
    }

    public static Date fromDays(int days) {
        // DAY is long, so days * DAY is computed in long without int overflow.
        return new Date(days * DAY);
    }

    public static int today() {
        return toDays(new Date());
    }

    public static Date todayDate() {
        return fromDays(today());
    }

    public static boolean isSame(Date a, Date b) {
        return toDays(a) == toDays(b);
    }

    /** Days passed from the date until today. */
    public static int getPeriod(Date date) {
        return today() - toDays(date);
    }

    public static int getPeriod(long ms) {
        return getPeriod(new Date(ms));
    }

    /** True when the date's day is before today. */
    public static boolean expired(Date date) {
        return toDays(date) < today();
    }
}
