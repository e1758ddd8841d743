/*
 * Turns one page interaction into a single page-interaction element with no children. Its only
 * attribute is the modified timestamp.
 */
package net.elnefen.common.synchronization.generators;

import javax.xml.transform.sax.TransformerHandler;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SynchronizablePageInteraction;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes an empty page-interaction element; the model carries nothing but its modified date.
 */
public class PageInteractionXmlGenerator extends AbstractSynchronizableXmlGenerator {

    private SynchronizablePageInteraction pageInteraction;

    public PageInteractionXmlGenerator(SynchronizationContext context, SynchronizablePageInteraction pageInteraction) {
        super(context);
        this.pageInteraction = pageInteraction;
    }

    @Override
    public void generate(TransformerHandler handler) throws SAXException {
        AttributesImpl attributes = new AttributesImpl();
        // The modified attribute is never missing, because getModified falls back to the current
        // time for a null date.
        setAttribute(attributes, "modified", getModified(pageInteraction.getModified()));
        handler.startElement("", "", "page-interaction", attributes);
        handler.endElement("", "", "page-interaction");
    }

    /**
     * Adds the attribute only for a non-null value. For example, a null value adds nothing, while
     * the Integer 3 adds "3".
     */
    private void setAttribute(AttributesImpl attributes, String name, Object value) {
        if (value != null) {
            attributes.addAttribute("", "", name, "", value.toString());
        }
    }
}
