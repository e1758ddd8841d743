/*
 * Tells whether the moment this checker was created lies strictly after a fixed cut-off day,
 * parsed as yyyy-MM-dd at midnight in the default time zone.
 */
package pl.elnefen.migration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MigrationDateChecker {
    //format of provided date "yyyy-MM-dd"
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private final Date currentDate = new Date();
    Date cutOffPoint;

    /**
     * Returns false if the string fails to parse; each call overwrites cutOffPoint, and after() is
     * false when both times are equal.
     */
    public boolean isAfter28June2019() {
        try {
            cutOffPoint = sdf.parse("2019-06-27");
        } catch (ParseException e) {
            return false;
        }

        return currentDate.after(cutOffPoint);
    }

    public boolean isAfter28July2019() {
        try {
            cutOffPoint = sdf.parse("2019-07-27");
        } catch (ParseException e) {
            return false;
        }

        return currentDate.after(cutOffPoint);
    }
}
