/*
 * Builds a UserNotification from the attributes of each user-notification element and returns it
 * when that element closes; element text is ignored.
 */
package net.elnefen.common.synchronization.parsers;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.Synchronizable;
import net.elnefen.common.synchronization.model.UserNotification;

import org.xml.sax.Attributes;

public class UserNotificationParser extends SynchronizationCourseParser {

	private UserNotification userNotification;

	public UserNotificationParser(SynchronizationContext context) {
		super(context);
	}

	@Override
	protected void startElement(String qName, Attributes attributes) {
		if ("user-notification".equals(qName)) {
			userNotification = new UserNotification();
			// A missing disabled gives false and a missing modified gives null, but
			// notification-id must be a valid integer or toInt throws.
			userNotification.setDisabled(toBoolean(attributes
					.getValue("disabled")));
			userNotification
					.setModified(dateTime(attributes.getValue("modified")));
			userNotification.setNotificationId(toInt(attributes
					.getValue("notification-id")));
		}
	}

	@Override
	protected void content(char[] ch, int start, int length) {
	}

	@Override
	protected Synchronizable endElement(String qName) {
		if ("user-notification".equals(qName)) {
			return userNotification;
		}
		return null;
	}

}
