/*
 * Turns one page into a single page element that carries its number, modified time, type, content
 * type, name, tag, level, keywords, lock holder and disabled flag as attributes. Any null field
 * simply produces no attribute.
 */
package net.elnefen.common.synchronization.generators;

import javax.xml.transform.sax.TransformerHandler;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SynchronizablePage;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes one page as an empty page element; null texts are left out.
 */
public class PageXmlGenerator extends AbstractSynchronizableXmlGenerator {

    private SynchronizablePage page;

    public PageXmlGenerator(SynchronizationContext context, SynchronizablePage page) {
        super(context);
        this.page = page;
    }

    @Override
    public void generate(TransformerHandler handler) throws SAXException {
        AttributesImpl attributes = new AttributesImpl();
        // Writes the page number as decimal text. If it is null, no number attribute appears.
        setAttribute(attributes, "number", page.getNumber());
        // Only the modified attribute is guaranteed, because getModified never yields null.
        setAttribute(attributes, "modified", getModified(page.getModified()));
        setAttribute(attributes, "type", page.getType());
        setAttribute(attributes, "content-type", page.getContentType());
        setAttribute(attributes, "name", page.getName());
        setAttribute(attributes, "tag", page.getTag());
        setAttribute(attributes, "level", page.getLevel());
        setAttribute(attributes, "keywords", page.getKeywords());
        setAttribute(attributes, "locked-by", page.getLockedBy());
        // The disabled flag is written through toString as true or false. A null value leaves it
        // out.
        setAttribute(attributes, "disabled", page.isDisabled());
        handler.startElement("", "", "page", attributes);
        handler.endElement("", "", "page");
    }

    /**
     * Shared by every attribute above. A null value is skipped, and any other value is turned into
     * text with toString.
     */
    private void setAttribute(AttributesImpl attributes, String name, Object value) {
        if (value != null) {
            attributes.addAttribute("", "", name, "", value.toString());
        }
    }
}
