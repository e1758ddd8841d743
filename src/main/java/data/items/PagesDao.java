/*
 * Lists every item of a course as a page record for synchronization. getAllPages resolves the
 * course GUID to a numeric id, queries all Items rows for it with no filter or sort, and maps each
 * row through cursorToSyncPage.
 */
package data.items;

import android.database.Cursor;

import data.course.CoursesDao;
import data.course.items.ItemType;
import data.database.SQLite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.elnefen.common.synchronization.model.SynchronizablePage;

/**
 * A DAO of the Pages for synchronization.
 */
class PagesDao {

    public List<SynchronizablePage> getAllPages(String courseGuid) {
        List<SynchronizablePage> response = new ArrayList<>();
        int id = new CoursesDao().getCourseId(courseGuid);

        Cursor c = SQLite.getInstance().getDb().query("Items", null, "CourseId = ?", new String[]{id + ""}, null, null, null);
        if(c != null) {
            while(c.moveToNext()) {
                SynchronizablePage row = cursorToSyncPage(courseGuid, c);
                response.add(row);
            }
            c.close();
        }
        return response;
    }

    private SynchronizablePage cursorToSyncPage(String courseGuid, Cursor c) {
        SynchronizablePage row = new PageEntity();
        row.setNumber(c.getInt(c.getColumnIndex("PageNum")));
        // The stored Type integer goes through ItemType.fromInt and comes back out in ItemType's
        // string form.
        row.setType(ItemType.toString(ItemType.fromInt(c.getInt(c.getColumnIndex("Type")))));
        row.setContentType("json");
        row.setName("");
        row.setTag("");
        row.setLockedBy(0);
        row.setLevel("");
        row.setKeywords("");
        row.setDisabled(false);
        // Modified is the time of this call, so it changes on every listing.
        row.setModified(new Date());
        return row;
    }
}
