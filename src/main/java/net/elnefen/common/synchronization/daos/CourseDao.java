/*
 * SynchronizableDao fixed to SynchronizableCourse; adds no methods of its own.
 */
package net.elnefen.common.synchronization.daos;

import net.elnefen.common.synchronization.model.SynchronizableCourse;

public interface CourseDao extends SynchronizableDao<SynchronizableCourse> {
}
