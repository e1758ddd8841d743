/*
 * Holds a course's parsed date, its signed millisecond offset from the moment of construction, and
 * a map of guids to Boolean flags filled through addGuid.
 */
package pl.elnefen.migration.synchronization.model;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.Duration;

import pl.elnefen.migration.synchronization.util.ISO8601;

public class CourseInfo {

    /**
     * Keyed by guid, so adding a guid again replaces its flag; the getter hands out this same map,
     * so changes made through it show here.
     */
    private final HashMap<String, Boolean> guidsMembershipMap= new HashMap<>();
    private final DateTime date;
    private int offset;

    public CourseInfo(String dateString) {
        date = ISO8601.convertISO8601ToDate(dateString);
        DateTime now = new DateTime();
        // Runs from now to the parsed date, so the offset is positive when the date lies in the
        // future and negative when it has passed.
        Duration duration = new Duration(now, date);
        offset = (int) duration.getMillis();
    }

    public void addGuid(String guid, Boolean own) {
        guidsMembershipMap.put(guid, own);
    }


    public HashMap<String, Boolean> getGuidsMap() {
        return guidsMembershipMap;
    }

    public DateTime getDate() {
        return date;
    }

    public int getOffset() {
        return offset;
    }
}
