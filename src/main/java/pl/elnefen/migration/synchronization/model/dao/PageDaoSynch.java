/*
 * Builds the page list for a private course in the synchronization context. Two synthetic pages, a
 * chapter and then a section, come first, followed by every page ItemsDao holds for the course
 * guid. A course that is not private yields null. getLocal always returns null and add and update
 * are empty, so pages only flow outward.
 */
package pl.elnefen.migration.synchronization.model.dao;

import android.support.annotation.NonNull;

import data.course.CoursesDao;
import data.items.ItemsDao;
import data.items.PageEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.daos.PageDao;
import net.elnefen.common.synchronization.model.SynchronizablePage;

public class PageDaoSynch implements PageDao {

    @Override
    public void add(SynchronizablePage page, SynchronizationContext synchronizationContext) {

    }

    @Override
    public SynchronizablePage getLocal(SynchronizablePage e, SynchronizationContext context) {
        return null;
    }

    @Override
    public List<SynchronizablePage> getSynchronizables(Date modified, SynchronizationContext synchronizationContext) {
        List<SynchronizablePage> pages;
        String rightGuid = new CoursesDao().getCourseGuid(synchronizationContext.getCourseId());
        // Uses the same privacy check as PageContentDaoSynch, keyed by the same resolved guid.
        boolean isPrivate = new CoursesDao().isCoursePrivate(rightGuid);
        if (!isPrivate) {
            pages = null;
        } else {
            pages = new ArrayList<>();
            // The result holds the chapter page, then the section page, then the course's own
            // pages, so its size is the course's page count plus two; the modified date does not
            // filter the stored pages.
            pages.add(createChapterPage());
            pages.add(createSectionPage());

            List<SynchronizablePage> androidPages = new ItemsDao().getAllPages(rightGuid);
            pages.addAll(androidPages);
        }
        return pages;
    }

    @NonNull
    private PageEntity createChapterPage() {
        PageEntity page = new PageEntity();
        page.setNumber(AndroidDaoProvider.CUSTOM_CHAPTER_PAGE_NUMBER);
        page.setName("Chapter");
        return addCommonPropertiesForChapterAndSection(page);
    }

    private PageEntity createSectionPage() {
        PageEntity page = new PageEntity();
        page.setNumber(AndroidDaoProvider.CUSTOM_SECTION_PAGE_NUMBER);
        page.setName("Section");
        return addCommonPropertiesForChapterAndSection(page);
    }

    @NonNull
    private PageEntity addCommonPropertiesForChapterAndSection(PageEntity s) {
        s.setType("pres");
        s.setContentType("smxml");
        s.setTag("");
        s.setLockedBy(0);
        s.setLevel("");
        s.setKeywords("");
        s.setDisabled(true);
        s.setModified(new Date());
        return s;
    }

    @Override
    public void update(SynchronizablePage page, SynchronizationContext synchronizationContext) {

    }
}
