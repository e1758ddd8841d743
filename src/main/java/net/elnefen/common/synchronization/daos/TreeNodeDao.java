/*
 * Ties the generic local store contract to tree nodes and adds no methods of its own.
 */
package net.elnefen.common.synchronization.daos;

import net.elnefen.common.synchronization.model.SynchronizableTreeNode;

public interface TreeNodeDao extends SynchronizableDao<SynchronizableTreeNode> {
}
