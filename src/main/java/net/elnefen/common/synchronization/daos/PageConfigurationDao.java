/*
 * Ties the generic local store contract to page configurations and adds no methods of its own.
 */
package net.elnefen.common.synchronization.daos;

import net.elnefen.common.synchronization.model.SynchronizablePageConfiguration;

public interface PageConfigurationDao extends SynchronizableDao<SynchronizablePageConfiguration> {
}
