/*
 * Ties the generic local store contract to user notifications and adds no methods of its own.
 */
package net.elnefen.common.synchronization.daos;

import net.elnefen.common.synchronization.model.SynchronizableUserNotification;

public interface UserNotificationDao extends SynchronizableDao<SynchronizableUserNotification> {
}
