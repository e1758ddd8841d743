/*
 * Reads the current course's repetitions from ItemsDao, using the course guid that CoursesDao
 * resolves from the context's course id. Add and update are empty.
 */
package pl.elnefen.migration.synchronization.model.dao;

import data.course.CoursesDao;
import data.items.ItemsDao;

import java.util.Date;
import java.util.List;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.daos.RepetitionDao;
import net.elnefen.common.synchronization.model.SynchronizableRepetition;

public class RepetitionDaoSynch implements RepetitionDao {

    @Override
    public void add(SynchronizableRepetition e, SynchronizationContext synchronizationContext) {

    }

    @Override
    public SynchronizableRepetition getLocal(SynchronizableRepetition e, SynchronizationContext context) {
        String rightGuid = new CoursesDao().getCourseGuid(context.getCourseId());
        // Finds the single local repetition whose page number matches the incoming one in this
        // course.
        return new ItemsDao().getSingleRepetition(rightGuid, e.getPageNumber());
    }

    @Override
    public List<SynchronizableRepetition> getSynchronizables(Date modified, SynchronizationContext synchronizationContext) {
        String rightGuid = new CoursesDao().getCourseGuid(synchronizationContext.getCourseId());
        // Returns all repetitions for the course; the modified date does not narrow the list.
        return new ItemsDao().getAllRepetitions(rightGuid);
    }

    @Override
    public void update(SynchronizableRepetition repetition, SynchronizationContext synchronizationContext) {

    }}
