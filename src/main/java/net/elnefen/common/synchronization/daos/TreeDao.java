/*
 * Ties the generic local store contract to trees and adds no methods of its own.
 */
package net.elnefen.common.synchronization.daos;

import net.elnefen.common.synchronization.model.SynchronizableTree;

public interface TreeDao extends SynchronizableDao<SynchronizableTree> {
}
