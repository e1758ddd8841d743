/*
 * Ties the generic local store contract to notes and adds no methods of its own.
 */
package net.elnefen.common.synchronization.daos;

import net.elnefen.common.synchronization.model.SynchronizableNote;

public interface NoteDao extends SynchronizableDao<SynchronizableNote> {
}
