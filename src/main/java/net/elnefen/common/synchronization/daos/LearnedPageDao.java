/*
 * SynchronizableDao fixed to SynchronizableLearnedPage; adds no methods of its own.
 */
package net.elnefen.common.synchronization.daos;

import net.elnefen.common.synchronization.model.SynchronizableLearnedPage;

public interface LearnedPageDao extends SynchronizableDao<SynchronizableLearnedPage> {
}
