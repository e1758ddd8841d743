/*
 * SynchronizableDao fixed to SynchronizableLearnedCourse; adds no methods of its own.
 */
package net.elnefen.common.synchronization.daos;

import net.elnefen.common.synchronization.model.SynchronizableLearnedCourse;

public interface LearnedCourseDao extends SynchronizableDao<SynchronizableLearnedCourse> {
}
