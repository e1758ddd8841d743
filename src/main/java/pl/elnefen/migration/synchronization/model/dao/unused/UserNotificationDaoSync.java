/*
 * Supplies a UserNotificationDao that holds nothing. getLocal and getSynchronizables return null,
 * while update and add accept a notification and drop it.
 */
package pl.elnefen.migration.synchronization.model.dao.unused;

import java.util.Date;
import java.util.List;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.daos.UserNotificationDao;
import net.elnefen.common.synchronization.model.SynchronizableUserNotification;

/**
 * NOT IMPLEMENTED
 *
 */
public class UserNotificationDaoSync implements UserNotificationDao {

	/**
	 * Returns null for every notification, so no local counterpart is ever reported.
	 */
	@Override
	public SynchronizableUserNotification getLocal(
			SynchronizableUserNotification notification,
			SynchronizationContext context) {
		return null;
	}

	@Override
	public void update(SynchronizableUserNotification notification,
			SynchronizationContext context) {
		
	}

	@Override
	public void add(SynchronizableUserNotification notification,
			SynchronizationContext context) {
		
	}

	/**
	 * Null rather than a list, regardless of the date passed.
	 */
	@Override
	public List<SynchronizableUserNotification> getSynchronizables(Date date,
			SynchronizationContext context) {
		return null;
	}

	

}
