/*
 * Mutable holder for one drill record passed through the SynchronizableDrill interface. Each
 * getter returns what its setter last stored, with no checks or conversion. DrillsSubDao creates
 * these and fills course, page, date, counter and done, so modified stays null for drills it
 * builds.
 */
package data.items;

import java.util.Date;

import net.elnefen.common.synchronization.model.SynchronizableDrill;

/**
 * A plain old Java class (POJO) defining an entity within the SynchronizableCourse module (Drill).
 */
public class DrillEntity implements SynchronizableDrill {

    /**
     * Holds the course GUID string given by callers, not the numeric CourseId used in the Items
     * table.
     */
    private String courseId;
    private int pageNumber;
    private Date date;
    private int counter;
    private boolean done;
    private Date modified;

    @Override
    public String getCourseId() {
        return courseId;
    }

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

    @Override
    public int getCounter() {
        return counter;
    }

    @Override
    public void setCounter(int counter) {
        this.counter = counter;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public void setDone(boolean done) {
        this.done = done;
    }

    @Override
    public Date getModified() {
        return modified;
    }

    @Override
    public void setModified(Date modified) {
        this.modified = modified;
    }
}
