/*
 * Mutable holder for whether the user switched one notification off, keyed by its id. Its getter
 * is getDisabled, not isDisabled, to match SynchronizableUserNotification.
 */
package net.elnefen.common.synchronization.model;

/**
 * A notification state, as read from a user-notification element.
 */
public class UserNotification extends SynchronizableData implements SynchronizableUserNotification {

	private int notificationId;
	private boolean disabled;

	public int getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}
	public boolean getDisabled() {
		return disabled;
	}
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
}
