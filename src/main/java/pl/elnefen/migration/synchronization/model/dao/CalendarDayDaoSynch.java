/*
 * Implements the calendar-day DAO with no behaviour: both lookups return null and add and update
 * change nothing, so no calendar days are read or written.
 */
package pl.elnefen.migration.synchronization.model.dao;

import java.util.Date;
import java.util.List;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.daos.CalendarDayDao;
import net.elnefen.common.synchronization.model.SynchronizableCalendarDay;

public class CalendarDayDaoSynch implements CalendarDayDao {

    /**
     * Log tag constant; no method in this class writes to a log.
     */
    private static String TAG = "CalendarDayDaoSynch";

    @Override
    public SynchronizableCalendarDay getLocal(SynchronizableCalendarDay synchronizableCalendarDay, SynchronizationContext synchronizationContext) {
        return null;
    }

    @Override
    public void update(SynchronizableCalendarDay synchronizableCalendarDay, SynchronizationContext synchronizationContext) {

    }

    @Override
    public void add(SynchronizableCalendarDay synchronizableCalendarDay, SynchronizationContext synchronizationContext) {

    }

    @Override
    public List<SynchronizableCalendarDay> getSynchronizables(Date modified, SynchronizationContext synchronizationContext) {
        // Returns null rather than an empty list, so a caller that iterates the result must treat
        // null as meaning no days.
        return null;
    }
}
