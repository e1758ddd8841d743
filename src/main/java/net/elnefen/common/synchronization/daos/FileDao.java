/*
 * SynchronizableDao fixed to SynchronizableFile; adds no methods of its own.
 */
package net.elnefen.common.synchronization.daos;

import net.elnefen.common.synchronization.model.SynchronizableFile;

public interface FileDao extends SynchronizableDao<SynchronizableFile> {
}
