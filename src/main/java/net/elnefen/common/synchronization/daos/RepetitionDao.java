/*
 * Ties the generic local store contract to repetitions and adds no methods of its own.
 */
package net.elnefen.common.synchronization.daos;

import net.elnefen.common.synchronization.model.SynchronizableRepetition;

public interface RepetitionDao extends SynchronizableDao<SynchronizableRepetition> {
}
