/*
 * Ties the generic local store contract to page contents and adds no methods of its own.
 */
package net.elnefen.common.synchronization.daos;

import net.elnefen.common.synchronization.model.SynchronizablePageContent;

public interface PageContentDao extends SynchronizableDao<SynchronizablePageContent> {
}
