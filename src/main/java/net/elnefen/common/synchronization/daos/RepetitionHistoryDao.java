/*
 * Declares the DAO for SM17Repetition records; it adds nothing beyond the generic
 * SynchronizableDao contract.
 */
package net.elnefen.common.synchronization.daos;

import net.elnefen.common.synchronization.model.SM17Repetition;

public interface RepetitionHistoryDao extends SynchronizableDao<SM17Repetition> {
}
