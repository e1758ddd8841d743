/*
 * SynchronizableDao fixed to SynchronizableCourseConfig; adds no methods of its own.
 */
package net.elnefen.common.synchronization.daos;

import net.elnefen.common.synchronization.model.SynchronizableCourseConfig;

public interface LearnedCourseConfigDao extends SynchronizableDao<SynchronizableCourseConfig> {
}
