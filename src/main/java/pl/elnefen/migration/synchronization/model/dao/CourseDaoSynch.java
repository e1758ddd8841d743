/*
 * Reads local courses through CoursesDao and maps each CourseEntity into the synchronization
 * library's Course model. Add and update are empty, so course data flows only outward from local
 * storage. getLocal finds one course by the base course id of the incoming object.
 * getSynchronizables ignores the modified date and returns every local course.
 */
package pl.elnefen.migration.synchronization.model.dao;

import data.course.CourseLanguageConverter;
import data.course.CourseType;
import data.course.CoursesDao;
import data.model.CourseEntity;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.daos.CourseDao;
import net.elnefen.common.synchronization.model.Course;
import net.elnefen.common.synchronization.model.SynchronizableCourse;

public class CourseDaoSynch implements CourseDao {

    @Override
    public void add(SynchronizableCourse s, SynchronizationContext synchronizationContext) {

    }

    @Override
    public SynchronizableCourse getLocal(SynchronizableCourse synchronizableCourse, SynchronizationContext synchronizationContext) {
        // The lookup uses the incoming course's base course id, not its id field; if no entity is
        // found, null is returned.
        CourseEntity course = new CoursesDao().select(synchronizableCourse.getBaseCourseId());
        SynchronizableCourse ret = null;
        if (course != null) {
            ret = androidToSmnetCourse(course);
        }
        return ret;
    }

    @Override
    public void update(SynchronizableCourse s, SynchronizationContext synchronizationContext) {

    }

    @Override
    public List<SynchronizableCourse> getSynchronizables(Date modified, SynchronizationContext synchronizationContext) {
        List<CourseEntity> coursesList = new CoursesDao().getAllCourses();
        List<SynchronizableCourse> courses = new LinkedList<>();
        // An empty course table yields null instead of an empty list.
        if (coursesList.isEmpty()) {
            courses = null;
        } else {
            for (CourseEntity courseEntity : coursesList) {
                courses.add(androidToSmnetCourse(courseEntity));
            }
        }
        return courses;
    }

    private SynchronizableCourse androidToSmnetCourse(CourseEntity courseEntity) {
        SynchronizableCourse result = new Course();

        result.setAuthor(courseEntity.author);
        // The created and modified values are read as epoch milliseconds by the Date constructor.
        result.setCreateDate(new Date(courseEntity.created));
        // The numeric local id becomes its decimal string; for example, 42 becomes "42".
        result.setId(Long.toString(courseEntity.id));
        result.setLanguageSource(CourseLanguageConverter.getComString(courseEntity.langSource));
        result.setLanguageTaught(CourseLanguageConverter.getComString(courseEntity.langTaught));
        result.setModified(new Date(courseEntity.modified));
        result.setRightsOwner(courseEntity.rightsOwner);
        // Subtitle, title prefix and pages configuration have no local source, so they are set to
        // empty strings rather than left unset.
        result.setSubtitle("");
        result.setTitle(courseEntity.title);
        result.setTitlePrefix("");
        result.setTranslator(courseEntity.translators);
        // The stored type number is first converted to the CourseType value and then to its string
        // form.
        result.setType(CourseType.toString(CourseType.fromInt(courseEntity.type)));
        result.setPagesConfiguration("");

        return result;
    }

}
