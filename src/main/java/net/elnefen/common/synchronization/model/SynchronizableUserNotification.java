package net.elnefen.common.synchronization.model;

/**
 * Whether the user switched a notification off.
 */
public interface SynchronizableUserNotification extends Synchronizable {

	int getNotificationId();

	/**
	 * Primitive boolean, so the state is never null.
	 */
	boolean getDisabled();
}
