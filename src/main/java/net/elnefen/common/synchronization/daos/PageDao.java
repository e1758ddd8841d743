/*
 * Ties the generic local store contract to pages and adds no methods of its own.
 */
package net.elnefen.common.synchronization.daos;

import net.elnefen.common.synchronization.model.SynchronizablePage;

public interface PageDao extends SynchronizableDao<SynchronizablePage> {
}
