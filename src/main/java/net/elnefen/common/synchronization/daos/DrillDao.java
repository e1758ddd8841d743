/*
 * SynchronizableDao fixed to SynchronizableDrill; adds no methods of its own.
 */
package net.elnefen.common.synchronization.daos;

import net.elnefen.common.synchronization.model.SynchronizableDrill;

public interface DrillDao extends SynchronizableDao<SynchronizableDrill> {
}
