/*
 * Writes one empty user-notification element as SAX events for a SynchronizableUserNotification.
 * Notification id, modified time and disabled flag are all carried as attributes, built before the
 * start event.
 */
package net.elnefen.common.synchronization.generators;

import javax.xml.transform.sax.TransformerHandler;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SynchronizableUserNotification;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class UserNotificationXmlGenerator extends AbstractSynchronizableXmlGenerator {
    private SynchronizableUserNotification userNotification;

    public UserNotificationXmlGenerator(SynchronizationContext context, SynchronizableUserNotification userNotification) {
        super(context);
        this.userNotification = userNotification;
    }

    @Override
    public void generate(TransformerHandler handler) throws SAXException {
        AttributesImpl userNotificationAttributes = generateAttributesList(userNotification);

        // The end event follows the start directly, so the element has attributes but no content.
        handler.startElement("", "", "user-notification", userNotificationAttributes);
        handler.endElement("", "", "user-notification");
    }

    /**
     * Each value is turned into text by concatenating an empty string. A null value, including a
     * null result from getModified, is therefore written as the text "null" rather than being left
     * out.
     */
    private AttributesImpl generateAttributesList(SynchronizableUserNotification userNotification) {
        AttributesImpl userNotificationAttributes = new AttributesImpl();
        userNotificationAttributes.addAttribute("", "", "notification-id", "", userNotification.getNotificationId() + "");
        userNotificationAttributes.addAttribute("", "", "modified", "", getModified(userNotification.getModified()) + "");
        userNotificationAttributes.addAttribute("", "", "disabled", "", userNotification.getDisabled() + "");

        return userNotificationAttributes;
    }
}
