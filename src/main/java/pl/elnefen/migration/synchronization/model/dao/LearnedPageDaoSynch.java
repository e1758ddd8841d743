/*
 * Reads the current course's learned pages from ItemsDao, keyed by the course guid that CoursesDao
 * derives from the context's course id. Add and update leave local data unchanged.
 */
package pl.elnefen.migration.synchronization.model.dao;

import data.course.CoursesDao;
import data.items.ItemsDao;

import java.util.Date;
import java.util.List;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.daos.LearnedPageDao;
import net.elnefen.common.synchronization.model.SynchronizableLearnedPage;

public class LearnedPageDaoSynch implements LearnedPageDao {

    @Override
    public void add(SynchronizableLearnedPage s, SynchronizationContext synchronizationContext) {

    }

    @Override
    public SynchronizableLearnedPage getLocal(SynchronizableLearnedPage e, SynchronizationContext context) {
        String rightGuid = new CoursesDao().getCourseGuid(context.getCourseId());
        // Pairs the incoming learned page with the local one by page number within the course.
        return new ItemsDao().getLearnedPage(rightGuid, e.getPageNumber());
    }

    @Override
    public List<SynchronizableLearnedPage> getSynchronizables(Date modified, SynchronizationContext synchronizationContext) {
        String rightGuid = new CoursesDao().getCourseGuid(synchronizationContext.getCourseId());
        // Returns every learned page of the course; the modified date does not filter the result.
        return new ItemsDao().getAllLearnedPages(rightGuid);
    }

    @Override
    public void update(SynchronizableLearnedPage learnedPage, SynchronizationContext synchronizationContext) {

    }
}
