/*
 * Holds one int per day of a calendar month, starting at the month's first day, plus seven weekday
 * flags. firstDay and lastDay give the inclusive range of day numbers the array covers.
 */
package learn;

import java.util.Calendar;
import java.util.Date;

public class RepsTable {
    // --------------------------------------
    // Data

    public Date date;
    public int[] days;
    public boolean[] freeWeekDays;

    // --------------------------------------
    // Day range

    public int firstDay() {
        return DateInDays.toDays(date);
    }

    public int lastDay() {
        return firstDay() + days.length - 1;
    }

    // --------------------------------------
    // Constructor

    public RepsTable(int year, int month)
    {
        Calendar dt = DateInDays.getCalendarUTC();
        // year is counted from 1900 and month is zero-based, as Calendar expects; time is midnight
        // UTC on the first.
        dt.set(year + 1900, month, 1, 0, 0, 0);

        int num = dt.getActualMaximum(Calendar.DAY_OF_MONTH);
        date = dt.getTime();
        days = new int[num];
        freeWeekDays = new boolean[7];
    }

    // --------------------------------------

    public void Clear()
    {
        for (int i = 0; i < days.length; i++)
        {
            days[i] = 0;
        }

        for (int i = 0; i < freeWeekDays.length; i++)
        {
            freeWeekDays[i] = false;
        }
    }
}
