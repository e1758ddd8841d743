/*
 * Turns one calendar day into a single calendar-day element with no children, written into
 * whatever document the handler is producing.
 */
package net.elnefen.common.synchronization.generators;

import javax.xml.transform.sax.TransformerHandler;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SynchronizableCalendarDay;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes an empty calendar-day element; the model carries nothing but its modified date.
 */
public class CalendarDayXmlGenerator extends AbstractSynchronizableXmlGenerator {

    private SynchronizableCalendarDay calendarDay;

    public CalendarDayXmlGenerator(SynchronizationContext context, SynchronizableCalendarDay calendarDay) {
        super(context);
        this.calendarDay = calendarDay;
    }

    @Override
    public void generate(TransformerHandler handler) throws SAXException {
        AttributesImpl attributes = new AttributesImpl();
        // getModified stands in the current time for a null date, so this attribute is never
        // skipped. For example, 12:00:05 UTC with an offset of 5000 is written as 12:00:00Z.
        setAttribute(attributes, "modified", getModified(calendarDay.getModified()));
        handler.startElement("", "", "calendar-day", attributes);
        handler.endElement("", "", "calendar-day");
    }

    /**
     * Null values are dropped rather than written as empty strings. Any other value goes through
     * toString, so a Boolean becomes true or false and a number its decimal text.
     */
    private void setAttribute(AttributesImpl attributes, String name, Object value) {
        if (value != null) {
            attributes.addAttribute("", "", name, "", value.toString());
        }
    }
}
