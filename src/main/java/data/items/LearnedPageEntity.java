package data.items;

import java.util.Date;

import net.elnefen.common.synchronization.model.SynchronizableData;
import net.elnefen.common.synchronization.model.SynchronizableLearnedPage;

/**
 * An entity of the SynchronizableCourse module (LearnedPage).
 */
public class LearnedPageEntity extends SynchronizableData implements SynchronizableLearnedPage {

    /**
     * Holds the course GUID, not the integer course id used in the Items table.
     */
    private String courseId;
    /**
     * Until set, pageNumber is 0 and date null; the setters store values unchecked, the Date by
     * reference.
     */
    private int pageNumber;
    private Date date;

    @Override
    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    @Override
    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public void setDate(Date date) {
        this.date = date;
    }
}
