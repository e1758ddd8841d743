/*
 * Reads a course's items in the final drill status from the Items table and maps each row to a
 * DrillEntity for synchronization. Both lookups first turn the course GUID into the numeric course
 * id through CoursesDao, then query Items and pass each row through cursorToSyncDrill.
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

import net.elnefen.common.synchronization.model.SynchronizableDrill;

/**
 * A DAO supplying data for the drills module.
 * <p>
 * Drills are emulated by items with the final drill status, each reported as 1 drill with a counter.
 */
public class DrillsSubDao {

    /**
     * Returns one entry per matching row, or an empty list when the query yields none or the
     * cursor is null.
     */
    public List<SynchronizableDrill> getAllDrills(String guid) {
        List<SynchronizableDrill> result = new ArrayList<>();
        int id = new CoursesDao().getCourseId(guid);

        String where = "CourseId = ? AND Status = ?";
        Cursor c = SQLite.getInstance().getDb().query(
                "Items", null, where, new String[]{id + "", ItemStatus.FINAL_DRILL.toInt() + ""}, null, null, null);
        if(c != null) {
            while(c.moveToNext()) {
                SynchronizableDrill row = cursorToSyncDrill(guid, c);
                result.add(row);
            }
            c.close();
        }

        return result;
    }

    public SynchronizableDrill getDrill(String guid, int pageNumber) {
        // When no row matches, the caller gets this fresh entity: null course and date, page 0,
        // counter 0.
        SynchronizableDrill result = new DrillEntity();
        int id = new CoursesDao().getCourseId(guid);

        // For course id 7 and page 12, the bound arguments are "7", "12" and the final drill
        // status value as text.
        String where = "CourseId = ? AND PageNum = ? AND Status = ?";
        Cursor c = SQLite.getInstance().getDb().query(
                "Items", null, where, new String[]{id + "", pageNumber + "", ItemStatus.FINAL_DRILL.toInt() + ""}, null, null, null);
        if(c != null && c.moveToFirst()) {
            result = cursorToSyncDrill(guid, c);
        }
        if(c != null) {
            c.close();
        }

        return result;
    }

    private SynchronizableDrill cursorToSyncDrill(String guid, Cursor c) {
        SynchronizableDrill row = new DrillEntity();
        row.setCourseId(guid);
        row.setPageNumber(c.getInt(c.getColumnIndex("PageNum")));
        row.setDate(DateInDays.fromDays(c.getInt(c.getColumnIndex("LastRepetition"))));
        // Counter and done are constants rather than values read from the row, so every drill
        // built here reports 1 and false.
        row.setCounter(1);
        row.setDone(false);
        Log.d("repsDebug", "Sending pageNumber: " + row.getPageNumber() + " (drill)");
        return row;
    }
}
