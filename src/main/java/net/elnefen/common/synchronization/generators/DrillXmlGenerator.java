/*
 * Turns one drill into a single drill element whose attributes carry its page number, modified
 * time, day, counter and done flag. The element is opened and closed at once, so it has no
 * children.
 */
package net.elnefen.common.synchronization.generators;

import javax.xml.transform.sax.TransformerHandler;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SynchronizableDrill;
import net.elnefen.common.synchronization.utils.SynchronizationDateUtils;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes one drill as an empty drill element; date is the drill day.
 */
public class DrillXmlGenerator extends AbstractSynchronizableXmlGenerator {

    private SynchronizableDrill drill;

    public DrillXmlGenerator(SynchronizationContext context, SynchronizableDrill drill) {
        super(context);
        this.drill = drill;
    }

    @Override
    public void generate(TransformerHandler handler) throws SAXException {
        AttributesImpl attributes = new AttributesImpl();
        // Attributes are kept in the order they are added, and the serialized element lists them
        // in that order.
        setAttribute(attributes, "page-number", drill.getPageNumber());
        setAttribute(attributes, "modified", getModified(drill.getModified()));
        // The drill day is formatted by SynchronizationDateUtils.dateToString, a separate path
        // from getModified. If that call returns null, setAttribute leaves the attribute out.
        setAttribute(attributes, "date", SynchronizationDateUtils.dateToString(drill.getDate()));
        setAttribute(attributes, "counter", drill.getCounter());
        // The done value is written through toString as true or false. A null value drops the
        // attribute.
        setAttribute(attributes, "done", drill.isDone());
        handler.startElement("", "", "drill", attributes);
        handler.endElement("", "", "drill");
    }

    /**
     * Skips null values so that absent data produces no attribute at all. Everything else is
     * turned into text with toString.
     */
    private void setAttribute(AttributesImpl attributes, String name, Object value) {
        if (value != null) {
            attributes.addAttribute("", "", name, "", value.toString());
        }
    }
}
