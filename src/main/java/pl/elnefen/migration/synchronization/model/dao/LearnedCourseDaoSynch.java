/*
 * Supplies learned-course records for the course in the synchronization context. It turns the
 * course id into a guid through CoursesDao and then queries LearnedCourseSubDao with that guid.
 * Add and update are empty, so data only goes outward.
 */
package pl.elnefen.migration.synchronization.model.dao;

import data.course.CoursesDao;
import data.course.LearnedCourseSubDao;

import java.util.Date;
import java.util.List;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.daos.LearnedCourseDao;
import net.elnefen.common.synchronization.model.SynchronizableLearnedCourse;

public class LearnedCourseDaoSynch implements LearnedCourseDao {

    @Override
    public void add(SynchronizableLearnedCourse e, SynchronizationContext synchronizationContext) {

    }

    @Override
    public SynchronizableLearnedCourse getLocal(SynchronizableLearnedCourse e, SynchronizationContext context) {
        String rightGuid = new CoursesDao().getCourseGuid(context.getCourseId());
        // The incoming object is never read; the learned course is chosen by the context's course
        // alone.
        return new LearnedCourseSubDao().getLearnedCourse(rightGuid);
    }

    @Override
    public List<SynchronizableLearnedCourse> getSynchronizables(Date modified, SynchronizationContext synchronizationContext) {
        String rightGuid = new CoursesDao().getCourseGuid(synchronizationContext.getCourseId());
        // Returns all learned courses for the guid; the modified date is ignored.
        return new LearnedCourseSubDao().getAllLearnedCourses(rightGuid);
    }

    @Override
    public void update(SynchronizableLearnedCourse synchronizableLearnedCourse, SynchronizationContext synchronizationContext) {

    }
}
