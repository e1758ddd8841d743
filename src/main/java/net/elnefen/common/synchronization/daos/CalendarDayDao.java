/*
 * SynchronizableDao fixed to SynchronizableCalendarDay; adds no methods of its own.
 */
package net.elnefen.common.synchronization.daos;

import net.elnefen.common.synchronization.model.SynchronizableCalendarDay;

public interface CalendarDayDao extends SynchronizableDao<SynchronizableCalendarDay> {
}
