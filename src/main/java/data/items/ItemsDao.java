/*
 * Entry point for synchronization reads of a course's items. Each method builds a new sub-DAO and
 * returns its result unchanged, so no state is kept between calls. Every method takes the course
 * GUID, which the sub-DAOs resolve to the numeric course id before they query the Items table.
 */
package data.items;

import java.util.List;

import net.elnefen.common.synchronization.model.SynchronizableDrill;
import net.elnefen.common.synchronization.model.SynchronizableLearnedPage;
import net.elnefen.common.synchronization.model.SynchronizablePage;
import net.elnefen.common.synchronization.model.SynchronizablePageContent;
import net.elnefen.common.synchronization.model.SynchronizableRepetition;

/**
 * A DAO class of the SynchronizableCourse module backed by SQLite database.
 */
public class ItemsDao {

    public List<SynchronizableRepetition> getAllRepetitions(String guid) {
        return new RepetitionsSubDao().getAllRepetitions(guid);
    }

    /**
     * Returns an empty RepetitionEntity, not null, when the page has no repetition.
     */
    public SynchronizableRepetition getSingleRepetition(String guid, int pageNumber) {
        return new RepetitionsSubDao().getSingleRepetition(guid, pageNumber);
    }

    public List<SynchronizableDrill> getAllDrills(String guid) {
        return new DrillsSubDao().getAllDrills(guid);
    }

    public SynchronizableDrill getDrill(String guid, int pageNumber) {
        return new DrillsSubDao().getDrill(guid, pageNumber);
    }

    public SynchronizableLearnedPage getLearnedPage(String courseGuid, int pageNumber) {
        return new LearnedPageSubDao().getLearnedPage(courseGuid, pageNumber);
    }

    public List<SynchronizableLearnedPage> getAllLearnedPages(String courseGuid) {
        return new LearnedPageSubDao().getAllLearnedPages(courseGuid);
    }

    /**
     * The page list comes in whatever order SQLite returns, since PagesDao sets no sort order,
     * unlike getAllPagesContent.
     */
    public List<SynchronizablePage> getAllPages(String courseGuid) {
        return new PagesDao().getAllPages(courseGuid);
    }

    /**
     * Content entries come back sorted by page number.
     */
    public List<SynchronizablePageContent> getAllPagesContent(String courseGuid) {
        return new PageContentSubDao().getAllPagesContent(courseGuid);
    }
}
