/*
 * Ties the generic local store contract to page interactions and adds no methods of its own.
 */
package net.elnefen.common.synchronization.daos;

import net.elnefen.common.synchronization.model.SynchronizablePageInteraction;

public interface PageInteractionDao extends SynchronizableDao<SynchronizablePageInteraction> {
}
