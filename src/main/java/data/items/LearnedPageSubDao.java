/*
 * Treats any course item whose status differs from UNTOUCHED as a learned page and maps such Items
 * rows to LearnedPageEntity objects. Both public methods resolve the course GUID to its numeric id
 * through CoursesDao, query Items, and convert rows through cursorToSyncLearnedPage. The class is
 * package-private, so ItemsDao in the same package calls it.
 */
package data.items;

import android.database.Cursor;

import data.course.CoursesDao;
import data.database.SQLite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import learn.DateInDays;
import learn.items.ItemStatus;

import net.elnefen.common.synchronization.model.SynchronizableLearnedPage;

/**
 * A DAO for the SynchronizableCourse learned page module.
 */
class LearnedPageSubDao {

    public SynchronizableLearnedPage getLearnedPage(String courseGuid, int pageNumber) {
        // This is returned unchanged when no row matches, so callers get an empty entity rather
        // than null.
        SynchronizableLearnedPage response = new LearnedPageEntity();

        int id = new CoursesDao().getCourseId(courseGuid);
        Cursor c = SQLite.getInstance().getDb().query(
                "Items", null, "CourseId = ? AND PageNum = ? AND Status <> ?", new String[]{id + "", pageNumber + "", ItemStatus.UNTOUCHED.toInt() + ""}, null, null, null);
        if(c != null && c.moveToFirst()) {
            response = cursorToSyncLearnedPage(courseGuid, c);
        }
        if(c != null) {
            c.close();
        }
        return response;
    }

    private SynchronizableLearnedPage cursorToSyncLearnedPage(String courseGuid, Cursor c) {
        SynchronizableLearnedPage row = new LearnedPageEntity();
        row.setCourseId(courseGuid);
        row.setPageNumber(c.getInt(c.getColumnIndex("PageNum")));
        // LastRepetition is stored as an int and converted with DateInDays, while Modified is a
        // long that new Date reads as milliseconds since the epoch.
        int date = c.getInt(c.getColumnIndex("LastRepetition"));
        row.setDate(DateInDays.fromDays(date));
        long millis = c.getLong(c.getColumnIndex("Modified"));
        row.setModified(new Date(millis));
        return row;
    }

    public List<SynchronizableLearnedPage> getAllLearnedPages(String courseGuid) {
        List<SynchronizableLearnedPage> response = new ArrayList<>();
        int id = new CoursesDao().getCourseId(courseGuid);

        // No sort order is given, so the list follows the order of the query result.
        Cursor c = SQLite.getInstance().getDb().query("Items", null, "CourseId = ? AND Status <> ?", new String[]{id + "", ItemStatus.UNTOUCHED.toInt() + ""}, null, null, null);
        if(c != null) {
            while(c.moveToNext()) {
                SynchronizableLearnedPage row = cursorToSyncLearnedPage(courseGuid, c);
                response.add(row);
            }
            c.close();
        }

        return response;
    }
}
