/*
 * Lists the page contents of the course in the synchronization context, but only when CoursesDao
 * reports that course as private; for any other course it returns null. getLocal returns null and
 * add and update are empty. Each step is traced with debug logs under the "snx2" tag.
 */
package pl.elnefen.migration.synchronization.model.dao;

import android.util.Log;

import data.course.CoursesDao;
import data.items.ItemsDao;

import java.util.Date;
import java.util.List;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.daos.PageContentDao;
import net.elnefen.common.synchronization.model.SynchronizablePageContent;

public class PageContentDaoSynch implements PageContentDao {

    @Override
    public void add(SynchronizablePageContent s, SynchronizationContext synchronizationContext) {

    }

    @Override
    public List<SynchronizablePageContent> getSynchronizables(Date modified, SynchronizationContext synchronizationContext) {
        List<SynchronizablePageContent> pagesContent;
        Log.d("snx2", "PageContentDaoSynch getSynchronizables");
        String rightGuid = new CoursesDao().getCourseGuid(synchronizationContext.getCourseId());
        Log.d("snx2", "PageContentDaoSynch isthisGuidPrivate: " + rightGuid);
        // The guid resolved above is checked for privacy; a course that is not private yields
        // null, so no page content is sent for it.
        boolean isPrivate = new CoursesDao().isCoursePrivate(rightGuid);
        Log.d("snx2", "PageContentDaoSynch isPrivate: " + isPrivate);
        if (!isPrivate) {
            pagesContent = null;
        } else {
            // Fetches all content for the guid; the modified date is not used.
            pagesContent = new ItemsDao().getAllPagesContent(rightGuid);
        }
        return pagesContent;
    }

    @Override
    public SynchronizablePageContent getLocal(SynchronizablePageContent s, SynchronizationContext synchronizationContext) {
        return null;
    }

    @Override
    public void update(SynchronizablePageContent pageContent, SynchronizationContext synchronizationContext) {

    }
}
