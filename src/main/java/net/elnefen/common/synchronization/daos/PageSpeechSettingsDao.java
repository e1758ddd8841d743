/*
 * Ties the generic local store contract to page speech settings and adds no methods of its own.
 */
package net.elnefen.common.synchronization.daos;

import net.elnefen.common.synchronization.model.SynchronizablePageSpeechSettings;

public interface PageSpeechSettingsDao extends SynchronizableDao<SynchronizablePageSpeechSettings> {
}
