/*
 * Collects the repetition state of a course's memorized items and maps each Items row to a
 * RepetitionEntity for synchronization. getAllRepetitions resolves the course GUID through
 * CoursesDao, queries Items, and converts each row through cursorToSyncRepetition, which logs one
 * debug line per row under the repsDebug tag.
 */
package data.items;

import android.database.Cursor;
import android.util.Log;

import data.course.CoursesDao;
import data.database.SQLite;

import java.util.ArrayList;
import java.util.List;

import learn.DateInDays;
import learn.items.ItemStatus;

import net.elnefen.common.synchronization.model.SynchronizableRepetition;

/**
 * A DAO for the SynchronizableCourse repetitions module.
 */
public class RepetitionsSubDao {

    public List<SynchronizableRepetition> getAllRepetitions(String courseGuid) {
        List<SynchronizableRepetition> result = new ArrayList<>();
        int id = new CoursesDao().getCourseId(courseGuid);

        // Only MEMORIZED items with NewInterval above 0 are read: an item with interval 5 is sent,
        // while one with interval 0 is skipped. All three arguments are bound as strings, the 0
        // included.
        Cursor c = SQLite.getInstance().getDb().query(
                "Items", null, "CourseId = ? AND Status = ? AND NewInterval > ?", new String[]{id + "", ItemStatus.MEMORIZED.toInt() + "", "0"}, null, null, null);
        if(c != null) {
            while(c.moveToNext()) {
                SynchronizableRepetition row = cursorToSyncRepetition(courseGuid, c);
                result.add(row);
            }
            c.close();
        }
        // Empty list when nothing matches or the cursor is null; otherwise the order follows the
        // query result.
        return result;
    }

    public SynchronizableRepetition getSingleRepetition(String courseGuid, int pageNumber) {
        throw new RuntimeException();
    }

    private SynchronizableRepetition cursorToSyncRepetition(String courseGuid, Cursor c) {
        SynchronizableRepetition row = new RepetitionEntity();
        row.setCourseId(courseGuid);
        row.setPageNumber(c.getInt(c.getColumnIndex("PageNum")));
        // LastRepetition holds an integer that DateInDays.fromDays turns into the Date.
        row.setLastRepetition(DateInDays.fromDays(c.getInt(c.getColumnIndex("LastRepetition"))));
        row.setInterval(c.getInt(c.getColumnIndex("NewInterval")));
        row.setDismissed(c.getShort(c.getColumnIndex("Status")) == ItemStatus.DISMISSED.toInt());
        row.setAFactor(c.getFloat(c.getColumnIndex("AFactor")));
        row.setUFactor(c.getFloat(c.getColumnIndex("UFactor")));
        row.setEstimatedFi(c.getFloat(c.getColumnIndex("EstimatedFI")));
        row.setExpectedFi(c.getFloat(c.getColumnIndex("ExpectedFI")));
        row.setNormalizedGrade(c.getFloat(c.getColumnIndex("NormalizedGrade")));
        row.setRepetitionCategory(c.getInt(c.getColumnIndex("RepetitionsCategory")));
        row.setFirstGrade(c.getInt(c.getColumnIndex("FirstGrade")));
        // Each remaining value is copied from the column of the same name without conversion.
        row.setLapses(c.getInt(c.getColumnIndex("Lapses")));
        row.setRepetitions(c.getInt(c.getColumnIndex("Repetitions")));
        Log.d("repsDebug", "Sending pageNumber: " + row.getPageNumber() + ", interval: " + row.getInterval() + ", lastRep: " + row.getLastRepetition());
        return row;
    }
}
