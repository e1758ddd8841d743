/*
 * Fetches the current course's drills from ItemsDao, first turning the context's course id into
 * the course guid through CoursesDao, because every item query here is keyed by that guid. Add and
 * update are empty.
 */
package pl.elnefen.migration.synchronization.model.dao;

import data.course.CoursesDao;
import data.items.ItemsDao;

import java.util.Date;
import java.util.List;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.daos.DrillDao;
import net.elnefen.common.synchronization.model.SynchronizableDrill;

public class DrillDaoSynch implements DrillDao {

    @Override
    public void add(SynchronizableDrill drill, SynchronizationContext synchronizationContext) {

    }

    @Override
    public SynchronizableDrill getLocal(SynchronizableDrill e, SynchronizationContext context) {
        String rightGuid = new CoursesDao().getCourseGuid(context.getCourseId());
        // Pairs the incoming drill with the local one by page number within the course.
        return new ItemsDao().getDrill(rightGuid, e.getPageNumber());
    }

    @Override
    public List<SynchronizableDrill> getSynchronizables(Date modified, SynchronizationContext synchronizationContext) {
        String rightGuid = new CoursesDao().getCourseGuid(synchronizationContext.getCourseId());
        // The modified date is not applied, so all drills of the course are returned.
        return new ItemsDao().getAllDrills(rightGuid);
    }

    @Override
    public void update(SynchronizableDrill drill, SynchronizationContext synchronizationContext) {

    }}
